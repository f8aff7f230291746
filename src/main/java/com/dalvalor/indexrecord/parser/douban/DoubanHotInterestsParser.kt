/*
 * Turns a captured Douban hot_interests or interests API response into one record per short review
 * of a subject. The URL decides whether the response is handled and supplies the subject type and
 * numeric id, and the JSON body supplies the reviews. canHandle and parse share matchUrl, so a URL
 * that canHandle accepts always yields a matcher in parseWithTitleEvidence. parse keeps only the
 * records and drops the title lookup that comes back with them.
 */
package com.dalvalor.indexrecord.parser.douban

import app.labels.LabelResolver
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Parses Douban subject short reviews from the hot_interests and interests APIs.
 */
object DoubanHotInterestsParser {

    private val PATTERN_HOT_INTERESTS = Pattern.compile(
        "^https?://[^/]*douban\\.com/api/v2/([^/]+)/(\\d+)/hot_interests/?$"
    )
    /**
     * Captures the same two groups as the hot_interests pattern, for the plain interests endpoint.
     */
    private val PATTERN_INTERESTS = Pattern.compile(
        "^https?://[^/]*douban\\.com/api/v2/([^/]+)/(\\d+)/interests/?$"
    )
    private val gson = Gson()

    /**
     * Builds matchers lazily, trying hot_interests first and then interests, and returns the first
     * one whose matches() succeeded. The returned matcher is already matched, so callers can read
     * its groups directly.
     */
    private fun matchUrl(cleanUrl: String): Matcher? =
        listOf(PATTERN_HOT_INTERESTS, PATTERN_INTERESTS).asSequence().map { it.matcher(cleanUrl) }.firstOrNull { it.matches() }

    fun canHandle(cleanUrl: String): Boolean =
        matchUrl(cleanUrl) != null

    fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> =
        parseWithTitleEvidence(raw, cleanUrl).records

    /**
     * Returns an empty result with no title lookup when the URL doesn't match, the body isn't a
     * JSON object, or there is no "interests" array. Otherwise it returns the records with a
     * DoubanTitleLookup for the subject, even when no entry produced a record.
     */
    internal fun parseWithTitleEvidence(
        raw: RawData,
        cleanUrl: String
    ): DoubanInterestsResult {
        val m = matchUrl(cleanUrl) ?: return DoubanInterestsResult(emptyList())
        val subjectType = m.group(1) ?: "item"
        val subjectId = m.group(2) ?: ""

        // asJsonObject throws for a non-object root, so malformed JSON and non-object JSON both
        // end as an empty result here instead of an exception.
        val root = try {
            JsonParser.parseString(raw.json).asJsonObject
        } catch (_: Exception) {
            return DoubanInterestsResult(emptyList())
        }

        val interests = root.getAsJsonArray("interests") ?: return DoubanInterestsResult(
            emptyList()
        )

        val results = mutableListOf<UniversalRecord>()

        // The subject type from the URL selects the label prefix, and any type not listed gets the
        // generic label.
        val fallbackMedia = when (subjectType) {
            "movie" -> "电影短评"
            "tv" -> "剧集短评"
            "book" -> "图书短评"
            "music" -> "音乐短评"
            "drama" -> "舞台剧短评"
            "game" -> "游戏短评"
            else -> "豆瓣短评"
        }

        val subjectTitle = DoubanRelations.sampleSubjectTitle(subjectId)
        // Every record from one response shares this title. It is the label plus the subject
        // title, or the label plus the raw id when no title is known: type "book" with id "42" and
        // no title gives the book label followed by "：42".
        val contextTitle = if (subjectTitle.isNotBlank()) {
            fallbackMedia + "：" + subjectTitle
        } else {
            fallbackMedia + "：" + subjectId
        }

        // An exception raised while building any record is rethrown as DoubanTitleParseException
        // carrying the subject id and type, so a partial list is never returned.
        try {
        for (el in interests) {
            // Entries that are not objects or have a blank id are skipped, because the id is
            // needed to build platformId.
            if (!el.isJsonObject) continue
            val obj = el.asJsonObject
            val interestId = DoubanUtils.safeString(obj, "id")
            if (interestId.isBlank()) continue

            val user = DoubanUtils.extractUser(obj)
            val comment = DoubanUtils.safeString(obj, "comment")
            val voteCount = DoubanUtils.safeLong(obj, "vote_count")
            val ipLocation = DoubanUtils.safeString(obj, "ip_location")
            val status = DoubanUtils.safeString(obj, "status")
            val createTimeStr = DoubanUtils.safeString(obj, "create_time")
            val ts = DoubanUtils.parseDoubanDate(createTimeStr, raw.timestamp)

            // Rating
            var ratingValue = 0L
            var starCount = 0L
            if (obj.has("rating") && obj["rating"].isJsonObject) {
                val rating = obj.getAsJsonObject("rating")
                ratingValue = DoubanUtils.safeLong(rating, "value")
                starCount = DoubanUtils.safeLong(rating, "star_count")
            }

            val payload = JsonObject().apply {
                DoubanUtils.addDoubanLinks(this, obj)
                addProperty("subject_type", subjectType)
                addProperty("subject_id", subjectId)
                if (subjectTitle.isNotBlank()) addProperty(
                    "subject_title",
                    subjectTitle
                )
                // The single vote count is written under three keys, so a reader of any of them
                // gets the same number.
                addProperty("voteup_count", voteCount)
                addProperty("like_count", voteCount)
                addProperty("vote_count", voteCount)
                if (status.isNotBlank()) addProperty("status", status)
                if (ipLocation.isNotBlank()) addProperty(
                    "ip_info",
                    ipLocation
                )
                if (ratingValue > 0) addProperty("rating_value", ratingValue)
                if (starCount > 0) addProperty("star_count", starCount)
            }

            results.add(
                UniversalRecord(
                    platform = "douban",
                    recordType = "interest",
                    sourceApp = raw.hostApp.ifBlank { LabelResolver.resolve("douban") },
                    platformId = "douban_interest_$interestId",
                    title = contextTitle,
                    content = comment,
                    authorId = user.id,
                    authorName = user.name,
                    authorAvatar = user.avatar,
                    sourceUrl = raw.url,
                    parentId = if (subjectId.isBlank()) "" else "douban_${subjectType}_${subjectId}",
                    publishTime = ts,
                    captureTime = raw.timestamp,
                    extraMetadata = gson.toJson(payload),
                    contentFormat = RecordBodyFormat.PLAIN_TEXT.storageValue
                )
            )
        }
            // The title lookup is returned only when every entry was processed without an
            // exception.
            return DoubanInterestsResult(results, DoubanTitleLookup(subjectId, subjectType))
        } catch (e: Exception) {
            throw DoubanTitleParseException(subjectId, subjectType, null, e)
        }
    }
}
