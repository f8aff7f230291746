/*
 * Reads a subject JSON object field by field through JsonFieldReader. It builds a "douban"
 * RecordIdentity from the trimmed subject_id and subject_type, turns a blank ip_info into null,
 * and picks the rating from star_count first, then rating_value, else 0.0.
 */
package app.metadata;

import com.google.gson.JsonObject;
import com.dalvalor.indexrecord.data.model.RecordIdentity;

import app.stats.JsonFieldReader;
import app.strings.StringUtils;

public final class DoubanSubject {

    public final String ipInfo;
    public final RecordIdentity identity;
    public final String cardSubtitle;
    public final String intro;
    public final String groupName;
    public final String subjectTitle;
    public final String subjectId;
    public final String subjectType;
    public final double rating;

    public DoubanSubject(JsonObject jsonObj) {
        String str;
        this.intro = JsonFieldReader.readString(jsonObj, "intro");
        this.cardSubtitle = JsonFieldReader.readString(jsonObj, "card_subtitle");
        JsonFieldReader.readString(jsonObj, "title_image");
        this.groupName = JsonFieldReader.readString(jsonObj, "group_name");
        this.subjectId = JsonFieldReader.readString(jsonObj, "subject_id");
        this.subjectType = StringUtils.trim(JsonFieldReader.readString(jsonObj, "subject_type")).toString();
        // The identity uses the trimmed id, while the subjectId field keeps the value as read.
        String trimmedId = StringUtils.trim(this.subjectId).toString();
        if (StringUtils.isBlank(trimmedId)) {
            trimmedId = null;
        }
        if (trimmedId != null) {
            RecordIdentity.Companion companion = RecordIdentity.Companion;
            // Example: id " 123 " with type "movie" gives "douban_movie_123"; with a blank type it
            // gives "douban_123".
            if (StringUtils.isBlank(subjectType)) {
                str = "douban_".concat(trimmedId);
            } else {
                str = "douban_" + this.subjectType + "_" + trimmedId;
            }
            this.identity = companion.of("douban", str);
        } else {
            this.identity = null;
        }
        this.subjectTitle = JsonFieldReader.readString(jsonObj, "subject_title");
        String ipInfoValue = JsonFieldReader.readString(jsonObj, "ip_info");
        this.ipInfo = StringUtils.isBlank(ipInfoValue) ? null : ipInfoValue;
        // A star count in (0, 5] wins; otherwise fall back to a rating value in [0, 5].
        Double jsonDouble = JsonFieldReader.readDouble(jsonObj, "star_count");
        double dr = 0.0;
        if (jsonDouble != null) {
            double dr2 = jsonDouble.doubleValue();
            // The negated comparisons also reject NaN. A star_count of 0 fails the open lower
            // bound and falls back to rating_value.
            if (!(dr2 > 0.0) || !(dr2 <= 5.0)) {
                jsonDouble = null;
            }
            if (jsonDouble != null) {
                this.rating = jsonDouble.doubleValue();
                // Returning early skips rating_value entirely once a valid star_count is found.
                return;
            }
        }
        Double jsonDouble2 = JsonFieldReader.readDouble(jsonObj, "rating_value");
        if (jsonDouble2 != null) {
            double dr3 = jsonDouble2.doubleValue();
            // rating_value accepts the closed range [0, 5], so 7.8 is dropped and the rating stays
            // 0.0.
            if (!(0.0 <= dr3 && dr3 <= 5.0)) {
                jsonDouble2 = null;
            }
            if (jsonDouble2 != null) {
                dr = jsonDouble2.doubleValue();
            }
        }
        // 0.0 covers both missing and out-of-range values, so it cannot be told apart from an
        // explicit rating_value of 0.
        this.rating = dr;
    }
}
