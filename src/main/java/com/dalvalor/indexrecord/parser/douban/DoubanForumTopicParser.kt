/*
 * Turns a Douban forum topic detail response into one topic record. When the response embeds a
 * subject object, a second record for that subject is added from DoubanSubjectParser. The topic id
 * comes from the JSON, or from the URL when the JSON has none; without either, no records are
 * produced. Counts, links and subject details go into a metadata object. The topic is parented to
 * the subject's record id when the subject's type and id are both known.
 */
package com.dalvalor.indexrecord.parser.douban

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import java.util.regex.Pattern
import app.labels.LabelResolver

object DoubanForumTopicParser {
    private val PATTERN_FORUM_TOPIC = Pattern.compile(
        "^https?://[^/]*douban\\.com/api/v2/forum_topic/(\\d+)/?$",
    )
    /**
     * Used only to serialise the metadata object.
     */
    private val gson: Gson = Gson()

    fun canHandle(cleanUrl: String): Boolean {
        return PATTERN_FORUM_TOPIC.matcher(cleanUrl).matches()
    }

    fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        val matcher = PATTERN_FORUM_TOPIC.matcher(cleanUrl)
        val topicId = if (matcher.find()) matcher.group(1).orEmpty() else ""
        val json = try {
            JsonParser.parseString(raw.json).asJsonObject
        } catch (_: Exception) {
            return emptyList()
        }

        val extractedId = DoubanUtils.safeString(json, "id")
        // An id in the body wins over the one taken from the URL.
        val finalTopicId = if (extractedId.isNotBlank()) extractedId else topicId
        if (finalTopicId.isBlank()) return emptyList()

        // A subject that is missing or not an object leaves every subject field empty, and no
        // subject record is produced.
        val subject = if (json.has("subject") && json.get("subject").isJsonObject) {
            json.getAsJsonObject("subject")
        } else {
            null
        }
        val subjectTitle = subject?.let { DoubanUtils.safeString(it, "title") }.orEmpty()
        val subjectId = subject?.let { DoubanUtils.safeString(it, "id") }.orEmpty()
        val subjectType = subject?.let { DoubanUtils.safeString(it, "type") }.orEmpty()

        var title = DoubanUtils.safeString(json, "title")
        // With no title, the subject title plus a fixed suffix is used, and without a subject
        // title a fixed default is used.
        if (title.isBlank()) {
            title = if (subjectTitle.isNotBlank()) "$subjectTitle 讨论" else "豆瓣话题贴"
        }

        val contentHtml = DoubanUtils.safeString(json, "content")
        val content = DoubanUtils.doubanHtmlToMarkdown(contentHtml)

        val user = DoubanUtils.extractUser(json)
        val publishTime = DoubanUtils.parseDoubanDate(DoubanUtils.safeString(json, "create_time"), raw.timestamp)
        val coverUrl = DoubanUtils.safeString(json, "cover_url")
        // Only the presence of a key decides which one is read, not its value. If likers_count is
        // 0 and like_count is 5, the result is 0.
        val likeCount = when {
            json.has("likers_count") -> DoubanUtils.safeLong(json, "likers_count")
            json.has("like_count") -> DoubanUtils.safeLong(json, "like_count")
            json.has("reactions_count") -> DoubanUtils.safeLong(json, "reactions_count")
            else -> 0L
        }
        val commentCount = DoubanUtils.safeLong(json, "comments_count")
        val collectCount = DoubanUtils.safeLong(json, "collections_count")
        val ipLocation = DoubanUtils.safeString(json, "ip_location")

        val meta = JsonObject().apply {
            DoubanUtils.addDoubanLinks(this, json)
            addProperty("topic_id", finalTopicId)
            if (subjectId.isNotBlank()) addProperty("subject_id", subjectId)
            if (subjectTitle.isNotBlank()) addProperty("subject_title", subjectTitle)
            if (subjectType.isNotBlank()) addProperty("subject_type", subjectType)
            // The same count is written under both keys, and the counts are always written, even
            // as 0.
            addProperty("voteup_count", likeCount)
            addProperty("like_count", likeCount)
            addProperty("comment_count", commentCount)
            addProperty("favlists_count", collectCount)
            if (ipLocation.isNotBlank()) addProperty("ip_info", ipLocation)
            if (coverUrl.isNotBlank()) addProperty("cover_url", coverUrl)
        }

        // Built only when both parts are present; for example, type "movie" with id "42" gives
        // "douban_movie_42".
        val parentId = if (subjectId.isNotBlank() && subjectType.isNotBlank()) {
            "douban_${subjectType}_$subjectId"
        } else {
            ""
        }

        val topicRecord = UniversalRecord(
            platform = "douban",
            recordType = "topic",
            sourceApp = raw.hostApp.ifBlank { LabelResolver.defaultHostApp("douban") },
            platformId = "douban_forum_topic_$finalTopicId",
            title = title,
            content = content,
            contentFormat = RecordBodyFormat.MARKDOWN.storageValue,
            authorName = user.name,
            authorId = user.id,
            authorAvatar = user.avatar,
            sourceUrl = raw.url,
            parentId = parentId,
            publishTime = publishTime,
            captureTime = raw.timestamp,
            extraMetadata = gson.toJson(meta),
        )

        // The topic record always comes first. The subject record is appended only when the
        // subject parser returns one.
        val records = mutableListOf(topicRecord)
        if (subject != null) {
            DoubanSubjectParser.parseSubjectFromObject(subject, raw, cleanUrl)?.let { records.add(it) }
        }
        return records
    }
}
