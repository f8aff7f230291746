/*
 * Converts a single Zhihu card object (an answer, article or pin) into a `UniversalRecord`.
 * `parse` reads the body, author, end-of-content times and statistics, then branches on the card
 * type to choose the record type, title, id prefix and canonical URL. The null-tolerant JSON
 * readers and `parseZhihuDate` at the end are also used by the comment parser.
 */
package com.dalvalor.indexrecord.parser.zhihu

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.zhihu.markdown.zhihuStructuredContentToMarkdown
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object ZhihuItemV2Parser {

    private val gson = Gson()

    /**
     * Returns null only when the card has no id.
     */
    fun parse(itemObj: JsonObject, raw: RawData, defaultType: String? = null): UniversalRecord? {
        var type = itemObj.safeString("type")
        if (type.isBlank()) {
            // Without a `type`, `defaultType` wins; otherwise a card holding a `question` key
            // counts as an answer and any other as an article.
            type = defaultType ?: if (itemObj.has("question")) "answer" else "article"
        }

        val externalId = itemObj.safeString("id")
        if (externalId.isBlank()) return null

        // Structured content is preferred, and `excerpt` is the fallback when it renders blank.
        var bodyText = zhihuStructuredContentToMarkdown(itemObj.safeObject("structured_content"))
        if (bodyText.isBlank()) {
            bodyText = itemObj.safeString("excerpt")
        }

        val imgList = itemObj.safeObject("image_list")
        val images = imgList?.safeArray("images")
        if (images != null && images.size() > 0) {
            val imageMarkdowns = mutableListOf<String>()
            for (element in images) {
                if (element.isJsonObject) {
                    val imgObj = element.asJsonObject
                    // `original_url` is preferred, with `url` as the fallback, and images lacking
                    // both are skipped.
                    var url = imgObj.safeString("original_url")
                    if (url.isNullOrBlank()) {
                        url = imgObj.safeString("url")
                    }
                    
                    if (!url.isNullOrBlank()) {
                        imageMarkdowns.add("![]($url)")
                    }
                }
            }
            val gallery = imageMarkdowns.joinToString("\n\n")
            if (gallery.isNotBlank()) {
                // For body "hi" and two images this gives "hi\n\n![](u1)\n\n![](u2)"; a blank body
                // or the bare bracketed image placeholder is replaced by the gallery.
                bodyText = if (bodyText.isBlank() || bodyText == "[图片]") gallery else "$bodyText\n\n$gallery"
            }
        }

        val header = itemObj.safeObject("header")

        // These defaults survive when the card has no `author` object.
        var authorNameVal = "知乎用户"
        var authorIdVal = ""
        var authorAvatarVal = ""
        var authorHeadline = ""
        var ipInfoRaw = ""
        var createTimeRaw = ""
        var updateTimeRaw = ""
        val authorObj = itemObj.safeObject("author")
        if (authorObj != null) {
            // `fullname` is preferred over `name`; if both are absent, the name is empty rather
            // than the default.
            authorNameVal = authorObj.safeString("fullname").let { if (it.isNullOrBlank()) authorObj.safeString("name") else it }
            authorIdVal = authorObj.safeString("id")
            // The avatar is taken from the first non-blank of `avatar_url`, `avatarUrl`, then
            // `avatar.avatar_image.day`, otherwise empty.
            authorAvatarVal = authorObj.safeString("avatar_url").let { if (it.isNullOrBlank()) authorObj.safeString("avatarUrl") else it }.let { if (it.isNullOrBlank()) authorObj.safeObject("avatar")?.safeObject("avatar_image")?.safeString("day") else it } ?: ""
            authorHeadline = authorObj.safeString("headline").let { if (it.isNullOrBlank()) authorObj.safeString("description") else it }
        }

        // Time texts and IP info come only from `content_end_info`, so cards without it fall back
        // to capture time.
        val contentEnd = itemObj.safeObject("content_end_info")
        if (contentEnd != null) {
            createTimeRaw = contentEnd.safeString("create_time_text")
            updateTimeRaw = contentEnd.safeString("update_time_text")
            ipInfoRaw = contentEnd.safeString("ip_info")
        }

        val createMillis = parseZhihuDate(createTimeRaw)
        val updateMillis = parseZhihuDate(updateTimeRaw)
        // Edit time wins over creation time, which wins over capture time; if only the creation
        // text parses, it becomes the publish time.
        val publishTime = updateMillis ?: createMillis ?: raw.timestamp

        var finalOriginalUrl = ""
        var finalTitle = ""
        var questionId = ""

        // The answer branch adds `question_id` to this object after it is built, so it is
        // serialized only when each record is constructed.
        val extraJson = JsonObject().apply {
            addProperty("parse_mode", "card_mode_v2")
            if (ipInfoRaw.isNotBlank()) addProperty("ip_info", ipInfoRaw)
            if (createTimeRaw.isNotBlank()) addProperty("create_time_text", createTimeRaw)
            if (updateTimeRaw.isNotBlank()) addProperty("update_time_text", updateTimeRaw)
            if (authorHeadline.isNotBlank()) addProperty("author_headline", authorHeadline)
            
            if (itemObj.has("topics") && !itemObj.get("topics").isJsonNull) {
                add("topics", itemObj.get("topics"))
            }

            val reaction = itemObj.safeObject("reaction")
            val stats = reaction?.safeObject("statistics")
            if (stats != null) {
                // Statistic keys are renamed: `up_vote_count` becomes `voteup_count` and
                // `favorites` becomes `favlists_count`, and JSON nulls are skipped.
                if (stats.has("up_vote_count") && !stats.get("up_vote_count").isJsonNull) add("voteup_count", stats.get("up_vote_count"))
                if (stats.has("comment_count") && !stats.get("comment_count").isJsonNull) add("comment_count", stats.get("comment_count"))
                if (stats.has("favorites") && !stats.get("favorites").isJsonNull) add("favlists_count", stats.get("favorites"))
            }
        }

        // Any type other than "pin" or "article" is emitted as an answer.
        return when (type) {
            "pin" -> {
                // A missing header yields "", and so does a blank header text; both fall through
                // to the card's `title`.
                finalTitle = header?.safeString("text") ?: ""
                if (finalTitle.isBlank()) finalTitle = itemObj.safeString("title")
                finalOriginalUrl = "https://www.zhihu.com/pin/$externalId"
                // Pins leave the parent id at its default
                UniversalRecord(
                    platform = "zhihu",
                    recordType = "pin",
                    sourceApp = raw.hostApp,
                    platformId = "zhihu_pin_$externalId",
                    title = finalTitle,
                    content = bodyText,
                    authorId = authorIdVal,
                    authorName = authorNameVal,
                    authorAvatar = authorAvatarVal,
                    sourceUrl = finalOriginalUrl,
                    publishTime = publishTime,
                    captureTime = raw.timestamp,
                    extraMetadata = gson.toJson(extraJson),
                    contentFormat = RecordBodyFormat.MARKDOWN_MATH.storageValue
                )
            }
            "article" -> {
                // The default label is used only when `header` is absent; a header with blank text
                // and no `title` gives an empty title.
                finalTitle = header?.safeString("text")?.let { if (it.isBlank()) itemObj.safeString("title") else it }
                    ?: "知乎文章 $externalId"
                // Feed captures get the canonical column URL, and other captures keep the URL they
                // were captured from.
                finalOriginalUrl = if (raw.url.contains("next-render")) {
                    "https://zhuanlan.zhihu.com/p/$externalId"
                } else raw.url
                UniversalRecord(
                    platform = "zhihu",
                    recordType = "article",
                    sourceApp = raw.hostApp,
                    platformId = "zhihu_article_$externalId",
                    title = finalTitle,
                    content = bodyText,
                    authorId = authorIdVal,
                    authorName = authorNameVal,
                    authorAvatar = authorAvatarVal,
                    sourceUrl = finalOriginalUrl,
                    parentId = "",
                    publishTime = publishTime,
                    captureTime = raw.timestamp,
                    extraMetadata = gson.toJson(extraJson),
                    contentFormat = RecordBodyFormat.MARKDOWN_MATH.storageValue
                )
            }
            else -> {
                val questionObj = itemObj.safeObject("question")
                questionId = questionObj?.safeString("id") ?: ""

                // The order is question title, then header text, then a default label with the id;
                // a blank question title with no header yields null and falls to the later
                // options.
                finalTitle = questionObj?.safeString("title")?.let { if (it.isBlank()) header?.safeString("text") else it }
                    ?: header?.safeString("text")
                    ?: "知乎回答 $externalId"

                if (questionId.isNotBlank()) {
                    extraJson.addProperty("question_id", questionId)
                }

                // Without a question id, a feed answer keeps the feed URL, since the canonical
                // answer URL needs both ids.
                finalOriginalUrl = if (raw.url.contains("next-render") && questionId.isNotBlank()) {
                    "https://www.zhihu.com/question/$questionId/answer/$externalId"
                } else raw.url

                UniversalRecord(
                    platform = "zhihu",
                    recordType = "answer",
                    sourceApp = raw.hostApp,
                    platformId = "zhihu_answer_$externalId",
                    title = finalTitle,
                    content = bodyText,
                    authorId = authorIdVal,
                    authorName = authorNameVal,
                    authorAvatar = authorAvatarVal,
                    sourceUrl = finalOriginalUrl,
                    parentId = "",
                    publishTime = publishTime,
                    captureTime = raw.timestamp,
                    extraMetadata = gson.toJson(extraJson),
                    contentFormat = RecordBodyFormat.MARKDOWN_MATH.storageValue
                )
            }
        }
    }

    // Plain forms of the JSON readers below, as the other Zhihu parsers call them.
    @JvmName("safeStringOf") internal fun safeString(obj: JsonObject, key: String): String = obj.safeString(key)
    @JvmName("safeObjectOf") internal fun safeObject(obj: JsonObject, key: String): JsonObject? = obj.safeObject(key)
    @JvmName("safeArrayOf") internal fun safeArray(obj: JsonObject, key: String): JsonArray? = obj.safeArray(key)

    /**
     * An absent key or a JSON null gives ""; numbers and booleans come back as text, so an id of
     * 123 reads as "123".
     */
    internal fun JsonObject.safeString(key: String): String {
        return if (has(key) && !get(key).isJsonNull) get(key).asString else ""
    }

    /**
     * Anything that is not a JSON object, including null, is reported as absent.
     */
    internal fun JsonObject.safeObject(key: String): JsonObject? {
        val element = get(key)
        return if (element != null && element.isJsonObject) element.asJsonObject else null
    }

    internal fun JsonObject.safeArray(key: String): JsonArray? {
        val element = get(key)
        return if (element != null && element.isJsonArray) element.asJsonArray else null
    }

    /**
     * Parses text such as the edit label followed by `yyyy-MM-dd HH:mm` into epoch milliseconds in
     * UTC+8, returning null for blank or unmatched text.
     */
    fun parseZhihuDate(dateStr: String): Long? {
        if (dateStr.isBlank()) return null
        // The edit label is removed first, so edited and original times parse alike.
        val cleanStr = dateStr.replace("编辑于", "")
            .trim()
        if (cleanStr.isBlank()) return null
        
        return try {
            // A formatter is built per call because `SimpleDateFormat` is not thread-safe, so a
            // shared instance would need synchronization.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).apply {
                timeZone = TimeZone.getTimeZone("GMT+8")
            }
            // `parse` reads from the start of the string, so trailing text after the minutes is
            // ignored, and text without a leading date throws into the null branch.
            sdf.parse(cleanStr)?.time
        } catch (e: Exception) {
            null
        }
    }
}
