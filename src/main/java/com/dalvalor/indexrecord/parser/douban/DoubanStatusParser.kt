/*
 * Turns a captured JSON payload from a Douban status API URL into one Markdown feed record.
 * canHandle checks the URL shape. parse reads the JSON and builds the body from three parts: the
 * main text, an optional card quote and an optional reshared quote. It gathers photos from three
 * places and passes them with the joined text to DoubanUtils.appendMissingPhotos. Counts, rating
 * and a subject reference go into extra metadata. The subject reference also becomes the record's
 * parent id. An empty list comes back when the JSON is unparseable or no status id can be found.
 */
package com.dalvalor.indexrecord.parser.douban

import app.labels.LabelResolver
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.zhihu.markdown.MarkdownEscape
import text.AbstractFormatter
import java.util.regex.Pattern

object DoubanStatusParser {
    private val PATTERN_STATUS = Pattern.compile("^https?://[^/]*douban\\.com/api/v2/status/(\\d+)/?$")
    private val PATTERN_SUBJECT_URI = Pattern.compile("^douban://douban\\.com/(movie|book|music|game|tv|drama)/(\\d+)")

    private val gson = Gson()

    fun canHandle(cleanUrl: String): Boolean {
        return PATTERN_STATUS.matcher(cleanUrl).matches()
    }

    fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        val statusMatcher = PATTERN_STATUS.matcher(cleanUrl)
        // The URL id is only a fallback and is empty when the URL does not match, since parse does
        // not require canHandle to have been called first.
        val statusId = if (statusMatcher.find()) statusMatcher.group(1) ?: "" else ""

        // Gson throws on malformed text and asJsonObject throws on a non-object root; both cases
        // return no records instead of propagating.
        val root = try {
            JsonParser.parseString(raw.json).asJsonObject
        } catch (e: Exception) {
            return emptyList()
        }
        // The JSON "id" wins over the URL id, and when both are blank no record is produced.
        val resolvedStatusId = DoubanUtils.safeString(root, "id").ifBlank { statusId }
        if (resolvedStatusId.isBlank()) return emptyList()

        val author = DoubanUtils.extractUser(root)
        val createdAt = DoubanUtils.parseDoubanDate(
            DoubanUtils.safeString(root, "create_time"),
            raw.timestamp
        )

        val textParts = mutableListOf<String>()
        val photos = mutableListOf<DoubanUtils.DoubanPhoto>()

        val title = DoubanUtils.safeString(root, "title").trim()
        val activity = DoubanUtils.safeString(root, "activity").trim()
        val mainText = DoubanUtils.safeString(root, "text").trim()

        photos.addAll(DoubanUtils.extractDoubanPhotos(root.getAsJsonArray("images")))

        // takeIf skips JSON null and non-object values, so asJsonObject is never called on them.
        val card = root.get("card")?.takeIf { it.isJsonObject }?.asJsonObject
        val reshared = root.get("reshared_status")?.takeIf { it.isJsonObject }?.asJsonObject

        // 先放正文文本，图片会被收集进 photos 列表，最后统一追加
        if (mainText.isNotBlank()) {
            textParts.add(formatPlainText(mainText))
        }

        // Activity text becomes the quote heading when a card exists; without a card it is added
        // alone only when there is no main text.
        if (card != null) {
            val quote = formatCardQuote(activity, card)
            if (quote != null) textParts.add(quote)

            val blockImages = card.get("images_block")
                ?.takeIf { it.isJsonObject }?.asJsonObject
                ?.getAsJsonArray("images")
            photos.addAll(DoubanUtils.extractDoubanPhotos(blockImages))
        } else if (activity.isNotBlank() && mainText.isBlank()) {
            textParts.add(MarkdownEscape.escape(activity))
        }

        if (reshared != null) {
            // reshared 内的图片也收集进 photos 列表
            textParts.add(formatResharedQuote(reshared))
            photos.addAll(DoubanUtils.extractDoubanPhotos(reshared.getAsJsonArray("images")))
        }

        // Parts are separated by a blank line in the order main text, card quote, reshared quote;
        // photos were collected in the order top-level, card block, reshared.
        val content = DoubanUtils.appendMissingPhotos(textParts.joinToString("\n\n"), photos)

        val recordId = "douban_status_$resolvedStatusId"

        var subjectKey = ""
        // subjectKey is assigned inside this apply block as a side effect, so it holds its final
        // value only after the block has run.
        val rawExtra = JsonObject().apply {
            DoubanUtils.addDoubanLinks(this, root)
            addProperty("status_id", resolvedStatusId)

            val likeCount = DoubanUtils.statCount(root, "like_count", "reactions_count", "likers_count")
            val commentCount = DoubanUtils.statCount(root, "comments_count")
            val resharesCount = DoubanUtils.statCount(root, "reshares_count")
            val ipLocation = DoubanUtils.safeString(root, "ip_location")

            // The same like count is stored under both keys, taken from the first of the three
            // field names that DoubanUtils.statCount resolves.
            likeCount?.let {
                addProperty("voteup_count", it)
                addProperty("like_count", it)
            }
            commentCount?.let { addProperty("comment_count", it) }
            resharesCount?.let { addProperty("reshares_count", it) }
            if (ipLocation.isNotBlank()) addProperty("ip_info", ipLocation)

            val rating = root.get("rating")?.takeIf { it.isJsonObject }?.asJsonObject
            // A missing rating object or a non-positive value leaves the key out of the metadata.
            val ratingValue = rating?.let { DoubanUtils.safeLong(it, "value") } ?: 0L
            val ratingStarCount = rating?.let { DoubanUtils.safeLong(it, "star_count") } ?: 0L
            if (ratingValue > 0L) addProperty("rating_value", ratingValue)
            if (ratingStarCount > 0L) addProperty("star_count", ratingStarCount)

            val (subjectType, subjectId, subjectTitle) = extractSubjectRef(card)
            if (subjectType.isNotBlank() && subjectId.isNotBlank()) {
                addProperty("subject_id", subjectId)
                addProperty("subject_type", subjectType)
                if (subjectTitle.isNotBlank()) {
                    addProperty("subject_title", subjectTitle)
                }
                // For example, type movie with id 42 gives "douban_movie_42"; it stays empty when
                // no subject was found and becomes the record's parentId.
                subjectKey = "douban_${subjectType}_$subjectId"
            }
        }

        // sourceApp falls back to the resolved "douban" label when the host app is blank.
        return listOf(
            UniversalRecord(
                sourceApp = raw.hostApp.ifBlank { LabelResolver.resolve("douban") },
                platform = "douban",
                recordType = "feed",
                contentFormat = RecordBodyFormat.MARKDOWN.storageValue,
                platformId = recordId,
                sourceUrl = raw.url,
                parentId = subjectKey,
                title = title,
                content = content,
                authorId = author.id,
                authorName = author.name,
                authorAvatar = author.avatar,
                captureTime = raw.timestamp,
                publishTime = createdAt,
                extraMetadata = gson.toJson(rawExtra)
            )
        )
    }

    /** Returns (subject type, subject id, card title); all empty when no subject is found. */
    private fun extractSubjectRef(card: JsonObject?): Triple<String, String, String> {
        if (card == null) return Triple("", "", "")

        val title = DoubanUtils.safeString(card, "title").trim()
        val interestInfo = card.get("interest_info")
            ?.takeIf { it.isJsonObject }
            ?.asJsonObject

        // interest_info is preferred but needs both id and type; if either is blank, the card uri
        // is tried instead.
        val subjectId = interestInfo?.let { DoubanUtils.safeString(it, "subject_id") }.orEmpty()
        val subjectType = interestInfo?.let { DoubanUtils.safeString(it, "subject_type") }.orEmpty()
        if (subjectId.isNotBlank() && subjectType.isNotBlank()) {
            return Triple(subjectType, subjectId, title)
        }

        val uri = DoubanUtils.safeString(card, "uri")
        val matcher = PATTERN_SUBJECT_URI.matcher(uri)
        if (matcher.find()) {
            return Triple(matcher.group(1).orEmpty(), matcher.group(2).orEmpty(), title)
        }
        return Triple("", "", "")
    }

    /**
     * Returns a blockquote whose heading is the activity plus the linked or plain card title, or
     * only one of them when the other is blank. For example, activity "看过" with title X and url u
     * gives "> **看过**：[X](u)". Returns null when there is no heading, owner or subtitle.
     */
    private fun formatCardQuote(activity: String, card: JsonObject): String? {
        val cardTitle = DoubanUtils.safeString(card, "title").trim()
        val cardUrl = DoubanUtils.safeString(card, "url").trim()
        val ownerName = DoubanUtils.safeString(card, "owner_name").trim()
        val subtitle = DoubanUtils.safeString(card, "subtitle").trim()
        val lines = mutableListOf<String>()

        val label = if (cardTitle.isNotBlank() && cardUrl.isNotBlank()) {
            "[${MarkdownEscape.escape(cardTitle)}]($cardUrl)"
        } else if (cardTitle.isNotBlank()) {
            MarkdownEscape.escape(cardTitle)
        } else {
            ""
        }

        if (activity.isNotBlank() && label.isNotBlank()) {
            lines.add("> **${MarkdownEscape.escape(activity)}**：$label")
        } else if (label.isNotBlank()) {
            lines.add("> **$label**")
        } else if (activity.isNotBlank()) {
            lines.add("> **${MarkdownEscape.escape(activity)}**")
        }

        if (ownerName.isNotBlank()) lines.add("> 作者：${MarkdownEscape.escape(ownerName)}")
        if (subtitle.isNotBlank()) {
            // Splits on LF or CRLF, drops blank lines, and escapes and quotes each remaining line
            // separately.
            subtitle.split(Regex("\r?\n")).forEach { line ->
                if (line.isNotBlank()) lines.add("> ${MarkdownEscape.escape(line)}")
            }
        }

        // The "\n> \n" joiner puts an empty quoted line between entries, so each one renders as
        // its own paragraph inside a single blockquote.
        return lines.takeIf { it.isNotEmpty() }?.joinToString("\n> \n")
    }

    private fun formatPlainText(text: String): String {
        return AbstractFormatter.format(text)
    }

    private fun formatResharedQuote(reshared: JsonObject): String {
        val lines = mutableListOf<String>()
        val author = DoubanUtils.extractUser(reshared).name
        val text = DoubanUtils.safeString(reshared, "text").trim()

        // The heading is added unconditionally, so the reshared quote is never empty even when the
        // author name and text are blank.
        lines.add("> **转发 ${MarkdownEscape.escape(author)}**")
        if (text.isNotBlank()) {
            text.split(Regex("\r?\n")).forEach { line ->
                if (line.isNotBlank()) lines.add("> ${MarkdownEscape.escape(line)}")
            }
        }
        return lines.joinToString("\n> \n")
    }
}
