/*
 * Reads a question JSON object through JsonFieldReader. The identity comes from the trimmed
 * question_id under the "zhihu" source and is null when that id is blank. excerpt, title_image and
 * author_headline are kept as read, and a blank ip_info becomes null.
 */
package app.metadata;

import com.google.gson.JsonObject;
import com.dalvalor.indexrecord.data.model.RecordIdentity;

import app.stats.JsonFieldReader;
import app.strings.StringUtils;

public final class ZhihuQuestion {

    public final String authorHeadline;
    public final String excerpt;
    public final String ipInfo;
    public final RecordIdentity identity;
    public final String titleImage;

    public ZhihuQuestion(JsonObject obj) {
        String str = null;
        String questionId = StringUtils.trim(JsonFieldReader.readString(obj, "question_id")).toString();
        if (StringUtils.isBlank(questionId)) {
            questionId = null;
        }
        if (questionId != null) {
            // Example: question_id " 42 " gives "zhihu_question_42".
            identity = RecordIdentity.Companion.of("zhihu", "zhihu_question_".concat(questionId));
        } else
            identity = null;
        this.excerpt = JsonFieldReader.readString(obj, "excerpt");
        this.titleImage = JsonFieldReader.readString(obj, "title_image");
        this.authorHeadline = JsonFieldReader.readString(obj, "author_headline");
        String ipInfoValue = JsonFieldReader.readString(obj, "ip_info");
        // str starts as null, so a blank ip_info leaves ipInfo null.
        if (!StringUtils.isBlank(ipInfoValue)) {
            str = ipInfoValue;
        }
        this.ipInfo = str;
    }
}
