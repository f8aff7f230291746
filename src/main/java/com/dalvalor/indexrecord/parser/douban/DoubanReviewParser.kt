/*
 * Builds a review record from a Douban review API response, plus a record for the reviewed subject
 * when the response embeds one. The JSON root supplies the id, title, HTML body, author, times,
 * counts, rating and links. Scalar fields are read through DoubanUtils, and selected values are
 * packed into an extra-metadata JSON string. The review points at its subject through parentId,
 * and the subject record itself comes from DoubanSubjectParser.parseSubjectFromObject.
 */
package com.dalvalor.indexrecord.parser.douban

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import app.labels.LabelResolver
import java.util.regex.Pattern

object DoubanReviewParser {
    private val gson = Gson()
    private val PATTERN_REVIEW = Pattern.compile("^https?://[^/]*douban\\.com/api/v2/review/(\\d+)/?$")

    fun canHandle(cleanUrl: String): Boolean = PATTERN_REVIEW.matcher(cleanUrl).matches()

    fun parse(
        input: RawData,
        cleanUrl: String,
    ): List<UniversalRecord> {
        val m = PATTERN_REVIEW.matcher(cleanUrl)
        var urlReviewId = ""
        if (m.find()) {
            urlReviewId = m.group(1) ?: ""
        }

        // Malformed JSON or a non-object root gives an empty list.
        val rootEl =
            try {
                JsonParser.parseString(input.json).asJsonObject
            } catch (_: Exception) {
                return emptyList()
            }

        // The id in the body wins over the one in the URL; with neither, nothing is produced.
        val reviewId =
            DoubanUtils
                .safeString(rootEl, "id")
                .ifBlank { urlReviewId }
        if (reviewId.isBlank()) return emptyList()

        var subjectId = ""
        var subjectTitle = ""
        var relatedSubjectType = ""

        // A missing or non-object subject leaves all three subject fields blank, which later
        // blanks parentId and skips the subject record.
        if (rootEl.has("subject") && rootEl.get("subject").isJsonObject) {
            val subjectObj = rootEl.getAsJsonObject("subject")
            subjectId = DoubanUtils.safeString(subjectObj, "id")
            subjectTitle = DoubanUtils.safeString(subjectObj, "title")
            relatedSubjectType = DoubanUtils.safeString(subjectObj, "type")
        }

        var title = DoubanUtils.safeString(rootEl, "title")
        // When the review has no title, the subject title with a review suffix is used, or else a
        // generic label.
        if (title.isBlank()) {
            if (subjectTitle.isNotBlank()) {
                title = "$subjectTitle 影评/书评"
            } else {
                title = "豆瓣长评"
            }
        }

        val rawContent = DoubanUtils.safeString(rootEl, "content")
        // The body HTML is converted to Markdown, which is why contentFormat is set to MARKDOWN
        // below.
        val content = DoubanUtils.doubanHtmlToMarkdown(rawContent)

        val userInfo = DoubanUtils.extractUser(rootEl)

        val createTimeText = DoubanUtils.safeString(rootEl, "create_time")
        val createdAt = DoubanUtils.parseDoubanDate(createTimeText, input.timestamp)

        val coverUrl = DoubanUtils.safeString(rootEl, "cover_url")
        val usefulCount = DoubanUtils.safeLong(rootEl, "useful_count")
        val commentCount = DoubanUtils.safeLong(rootEl, "comments_count")
        val ipInfo = DoubanUtils.safeString(rootEl, "ip_location")

        var ratingValue = 0L
        var ratingStars = 0L
        // Rating values stay 0 unless a rating object is present, and zero values are later left
        // out of extra.
        if (rootEl.has("rating") && rootEl.get("rating").isJsonObject) {
            val ratingObj = rootEl.getAsJsonObject("rating")
            ratingValue = DoubanUtils.safeLong(ratingObj, "value")
            ratingStars = DoubanUtils.safeLong(ratingObj, "star_count")
        }

        val extra = JsonObject()
        DoubanUtils.addDoubanLinks(extra, rootEl)
        extra.addProperty("review_id", reviewId)

        if (subjectId.isNotBlank()) {
            extra.addProperty("subject_id", subjectId)
        }

        if (subjectTitle.isNotBlank()) {
            extra.addProperty("subject_title", subjectTitle)
        }

        if (relatedSubjectType.isNotBlank()) {
            extra.addProperty("subject_type", relatedSubjectType)
        }

        // The useful count is written under three keys, so a reader looking for any of
        // voteup_count, like_count or useful_count finds the same number. comment_count is always
        // written, even when it is 0.
        extra.addProperty("voteup_count", usefulCount)
        extra.addProperty("like_count", usefulCount)
        extra.addProperty("useful_count", usefulCount)
        extra.addProperty("comment_count", commentCount)

        if (ipInfo.isNotBlank()) {
            extra.addProperty("ip_info", ipInfo)
        }
        if (ratingValue > 0) {
            extra.addProperty("rating_value", ratingValue)
        }
        if (ratingStars > 0) {
            extra.addProperty("star_count", ratingStars)
        }
        if (coverUrl.isNotBlank()) {
            extra.addProperty("cover_url", coverUrl)
        }

        // Both the subject id and the subject type are needed. For example, type movie and id 42
        // give "douban_movie_42"; otherwise the parent stays blank.
        val parentSourceKey =
            if (subjectId.isNotBlank() &&
                relatedSubjectType.isNotBlank()
            ) {
                "douban_$relatedSubjectType" + "_$subjectId"
            } else {
                ""
            }

        // A blank host app from the capture is replaced by the label resolved for douban.
        val finalHostApp =
            if (input.hostApp.isBlank()) LabelResolver.resolve("douban") else input.hostApp

        val reviewRecord =
            UniversalRecord(
                platform = "douban",
                recordType = "review",
                sourceApp = finalHostApp,
                platformId = "douban_review_$reviewId",
                title = title,
                content = content,
                authorId = userInfo.id,
                authorName = userInfo.name,
                authorAvatar = userInfo.avatar,
                sourceUrl = input.url,
                parentId = parentSourceKey,
                publishTime = createdAt,
                captureTime = input.timestamp,
                extraMetadata = gson.toJson(extra),
                contentFormat = RecordBodyFormat.MARKDOWN.storageValue,
            )

        // The review record always comes first, and the subject record, when built, follows it.
        val results = mutableListOf<UniversalRecord>(reviewRecord)

        if (rootEl.has("subject") &&
            rootEl.get("subject").isJsonObject
        ) {
            val subjectRecord =
                DoubanSubjectParser.parseSubjectFromObject(
                    rootEl.getAsJsonObject("subject"),
                    input,
                    cleanUrl,
                )
            // parseSubjectFromObject can return null, in which case only the review is returned.
            if (subjectRecord != null) {
                results.add(subjectRecord)
            }
        }

        return results
    }
}
