/*
 * Turns a Douban group topic detail response into a single record, typed "feed" for personal posts
 * and "topic" otherwise. The body is converted to markdown with the post's photos, and the photos
 * are then passed again so that any still absent can be appended. Group details and counts go into
 * metadata, but a count is written only when statCount yields a value. Which like-count key is
 * read first depends on a query parameter of the captured URL. The record never has a parent id.
 */
package com.dalvalor.indexrecord.parser.douban

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import java.net.URI
import java.util.regex.Pattern
import app.labels.LabelResolver

object DoubanGroupTopicParser {
    private val PATTERN_GROUP_TOPIC = Pattern.compile(
        "^https?://[^/]*douban\\.com/api/v2/group/topic/(\\d+)/?$",
    )
    private val gson: Gson = Gson()

    fun canHandle(cleanUrl: String): Boolean {
        return PATTERN_GROUP_TOPIC.matcher(cleanUrl).matches()
    }

    fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        val matcher = PATTERN_GROUP_TOPIC.matcher(cleanUrl)
        var topicId = if (matcher.find()) matcher.group(1).orEmpty() else ""
        val json = try {
            JsonParser.parseString(raw.json).asJsonObject
        } catch (_: Exception) {
            return emptyList()
        }

        val extractedId = DoubanUtils.safeString(json, "id")
        // An id in the body overrides the one from the URL; without either, nothing is returned.
        if (extractedId.isNotBlank()) topicId = extractedId
        if (topicId.isBlank()) return emptyList()

        val title = DoubanUtils.safeString(json, "title")
        val rawContent = DoubanUtils.safeString(json, "content")
        val photos = DoubanUtils.extractDoubanPhotos(json.getAsJsonArray("photos"))
        // The same photo list feeds both steps, and appendMissingPhotos works on the trimmed
        // markdown.
        var content = DoubanUtils.doubanHtmlToMarkdown(rawContent, photos).trim()
        content = DoubanUtils.appendMissingPhotos(content, photos)

        val user = DoubanUtils.extractUser(json)
        val publishTime = DoubanUtils.parseDoubanDate(DoubanUtils.safeString(json, "create_time"), raw.timestamp)
        val coverUrl = DoubanUtils.safeString(json, "cover_url")
        val subtype = DoubanUtils.safeString(json, "subtype")
        // Only the exact subtype "personal" gives a feed, so a blank or unknown subtype gives a
        // topic.
        val isGroupFeed = subtype == "personal"
        val recordType = if (isGroupFeed) "feed" else "topic"

        val meta = JsonObject().apply {
            DoubanUtils.addDoubanLinks(this, json)
            addProperty("topic_id", topicId)

            // Gson returns null when "group" is absent, and the group block is then skipped.
            val group = json.getAsJsonObject("group")
            if (group != null) {
                val groupName = DoubanUtils.safeString(group, "name")
                val groupId = DoubanUtils.safeString(group, "id")
                if (groupName.isNotBlank()) addProperty("group_name", groupName)
                // A group id of "0" is treated as no group id.
                if (groupId.isNotBlank() && groupId != "0") addProperty("group_id", groupId)
            }

            // Reads the raw capture URL rather than cleanUrl. A malformed URI or a missing query
            // gives false.
            val isRexxarWanted = try {
                val query = URI(raw.url).query
                // A query parameter must equal s=rexxar_new exactly; "?s=rexxar_new&x=1" matches,
                // but "?s=rexxar_new2" does not.
                query?.split('&')?.any { it == "s=rexxar_new" } == true
            } catch (_: Throwable) {
                false
            }

            // The like-count keys tried, in order, depend on whether the request came from rexxar_new
            val statKeys = if (isRexxarWanted) listOf("likers_count", "reactions_count") else listOf("like_count", "likers_count", "reactions_count")
            // Takes the first key for which statCount gives a value. For rexxar_new requests,
            // like_count is never consulted even when present.
            val voteupCount = statKeys.firstNotNullOfOrNull { DoubanUtils.statCount(json, it) }
            val commentsCount = DoubanUtils.statCount(json, "comments_count")
            val collectionsCount = DoubanUtils.statCount(json, "collections_count")
            val resharesCount = DoubanUtils.statCount(json, "reshares_count")
            val ipInfo = DoubanUtils.safeString(json, "ip_location")

            // Unlike the forum topic parser, counts with no value are left out of the metadata
            // rather than stored as 0.
            if (voteupCount != null) {
                addProperty("voteup_count", voteupCount)
                addProperty("like_count", voteupCount)
            }
            if (commentsCount != null) addProperty("comment_count", commentsCount)
            if (collectionsCount != null) addProperty("favlists_count", collectionsCount)
            if (resharesCount != null) addProperty("reshares_count", resharesCount)
            if (ipInfo.isNotBlank()) addProperty("ip_info", ipInfo)
            if (coverUrl.isNotBlank()) addProperty("cover_url", coverUrl)
        }

        return listOf(
            UniversalRecord(
                platform = "douban",
                recordType = recordType,
                sourceApp = raw.hostApp.ifBlank { LabelResolver.defaultHostApp("douban") },
                platformId = "douban_group_topic_$topicId",
                title = title,
                content = content,
                contentFormat = RecordBodyFormat.MARKDOWN.storageValue,
                authorName = user.name,
                authorId = user.id,
                authorAvatar = user.avatar,
                sourceUrl = raw.url,
                parentId = "",
                publishTime = publishTime,
                captureTime = raw.timestamp,
                extraMetadata = gson.toJson(meta),
            ),
        )
    }
}
