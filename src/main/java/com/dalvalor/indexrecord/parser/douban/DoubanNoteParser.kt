/*
 * Turns one Douban note API response into a single Markdown record. The note id comes from the
 * URL, but the JSON "id" replaces it when present. The body is built from the HTML "content"
 * converted with the note's photos, or, when that is blank, from the formatted "abstract". Either
 * body is then passed through appendMissingPhotos. Counts, location, cover, tags and topic go into
 * a JSON metadata payload stored as extraMetadata.
 */
package com.dalvalor.indexrecord.parser.douban

import app.labels.LabelResolver
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import text.AbstractFormatter
import java.util.regex.Pattern

/**
 * Parses Douban notes from the note API.
 */
object DoubanNoteParser {

    /**
     * Matches only the note endpoint itself, with an optional trailing slash. Paths such as
     * /note/<id>/comments fail because $ follows the id.
     */
    private val PATTERN_NOTE = Pattern.compile(
        "^https?://[^/]*douban\\.com/api/v2/note/(\\d+)/?$"
    )
    private val gson = Gson()

    fun canHandle(cleanUrl: String): Boolean = PATTERN_NOTE.matcher(cleanUrl).matches()

    fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        // This yields "" when the URL doesn't match. The value is only a starting point, because
        // the JSON id below takes priority.
        var noteId = PATTERN_NOTE.matcher(cleanUrl).run { if (find()) group(1) ?: "" else "" }
        val obj = try {
            JsonParser.parseString(raw.json).asJsonObject
        } catch (_: Exception) {
            return emptyList()
        }

        val parsedNoteId = DoubanUtils.safeString(obj, "id")
        if (parsedNoteId.isNotBlank()) noteId = parsedNoteId
        // A record needs an id from either the JSON or the URL; with neither, nothing is produced.
        if (noteId.isBlank()) return emptyList()

        val title = DoubanUtils.safeString(obj, "title").trim()
        val photos = DoubanUtils.extractDoubanPhotos(obj.getAsJsonArray("photos"))
        var content = DoubanUtils.safeString(obj, "content")
        // Blank HTML content falls back to the plain "abstract", which goes through
        // AbstractFormatter rather than the HTML-to-Markdown conversion.
        if (content.isNotBlank()) {
            content = DoubanUtils.doubanHtmlToMarkdown(content, photos).trim()
        } else {
            content = DoubanUtils.safeString(obj, "abstract").trim()
            content = AbstractFormatter.format(content)
        }
        content = DoubanUtils.appendMissingPhotos(content, photos)
        val user = DoubanUtils.extractUser(obj)
        val ts = DoubanUtils.parseDoubanDate(DoubanUtils.safeString(obj, "create_time"), raw.timestamp)
        val coverUrl = DoubanUtils.safeString(obj, "cover_url")

        val payload = JsonObject().apply {
            DoubanUtils.addDoubanLinks(this, obj)
            addProperty("note_id", noteId)
            // Like counts may come from any of three keys. A null count from statCount is omitted
            // from the payload rather than written as zero.
            val likeCount = DoubanUtils.statCount(obj, "like_count", "likers_count", "reactions_count")
            val commentCount = DoubanUtils.statCount(obj, "comments_count")
            val collectionCount = DoubanUtils.statCount(obj, "collections_count")
            val resharesCount = DoubanUtils.statCount(obj, "reshares_count")
            var ipInfo = DoubanUtils.safeString(obj, "ip_location")
            // The current "ip_location" is preferred, and "updated_ip_location" is used only when
            // it is blank.
            if (ipInfo.isBlank()) ipInfo = DoubanUtils.safeString(obj, "updated_ip_location")
            likeCount?.let {
                addProperty("voteup_count", it)
                addProperty("like_count", it)
            }
            commentCount?.let { addProperty("comment_count", it) }
            collectionCount?.let { addProperty("favlists_count", it) }
            resharesCount?.let { addProperty("reshares_count", it) }
            if (ipInfo.isNotBlank()) addProperty("ip_info", ipInfo)
            if (coverUrl.isNotBlank()) addProperty("cover_url", coverUrl)
            val tags = DoubanUtils.safeStringList(obj, "tags")
            if (tags.isNotEmpty()) add("tags", gson.toJsonTree(tags))
            // The topic's "name" is used, falling back to its "title". The result is trimmed and
            // stored as a one-element "topics" list only when non-blank.
            var topicName = ""
            if (obj.has("topic") && obj["topic"].isJsonObject) {
                val topicObj = obj.getAsJsonObject("topic")
                topicName = DoubanUtils.safeString(topicObj, "name")
                if (topicName.isBlank()) topicName = DoubanUtils.safeString(topicObj, "title")
            }
            topicName = topicName.trim()
            if (topicName.isNotBlank()) add("topics", gson.toJsonTree(listOf(topicName)))
        }

        // parentId is empty because a note has no parent record. The format is MARKDOWN because
        // the body was built as Markdown above.
        return listOf(
            UniversalRecord(
                platform = "douban",
                recordType = "note",
                sourceApp = raw.hostApp.ifBlank { LabelResolver.resolve("douban") },
                platformId = "douban_note_$noteId",
                title = title,
                content = content,
                authorId = user.id,
                authorName = user.name,
                authorAvatar = user.avatar,
                sourceUrl = raw.url,
                parentId = "",
                publishTime = ts,
                captureTime = raw.timestamp,
                extraMetadata = gson.toJson(payload),
                contentFormat = RecordBodyFormat.MARKDOWN.storageValue
            )
        )
    }
}
