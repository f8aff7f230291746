/*
 * Converts Zhihu article JSON into UniversalRecord lists. parse reads the payload once, then sends
 * it to ZhihuItemV2Parser when the URL is the v2 form or the payload has structured_content, which
 * can yield an empty list; otherwise parseJsonArticleV1 reads title, body, author and selected
 * metadata field by field and always returns one record.
 */
package com.dalvalor.indexrecord.parser.zhihu

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.zhihu.markdown.zhihuHtmlToMarkdown
import java.util.regex.Pattern

object ZhihuArticleParser {
    private val PATTERN_ZHIHU_ARTICLE_V2 = Pattern.compile("https?://api\\.zhihu\\.com/articles/v2/([^/]+)/?")
    /**
     * Matches a single id segment under either the api host or the /api/v4 path, so a v2 URL with
     * its extra segment is not caught here.
     */
    private val PATTERN_JSON_ARTICLE = Pattern.compile("https?://(?:api\\.zhihu\\.com|(?:www\\.)?zhihu\\.com/api/v4)/articles/[^/]+/?")
    private val gson = Gson()

    fun canHandle(cleanUrl: String): Boolean {
        return PATTERN_ZHIHU_ARTICLE_V2.matcher(cleanUrl).matches() || PATTERN_JSON_ARTICLE.matcher(cleanUrl).matches()
    }

    fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        val jsonObject = JsonParser.parseString(raw.json).asJsonObject

        // The format is decided partly by the payload: a v4 URL whose JSON has structured_content
        // still goes to the v2 item parser.
        return if (PATTERN_ZHIHU_ARTICLE_V2.matcher(cleanUrl).matches() || jsonObject.has("structured_content")) {
            listOfNotNull(ZhihuItemV2Parser.parse(jsonObject, raw, "article"))
        } else {
            listOf(parseJsonArticleV1(jsonObject, raw, cleanUrl))
        }
    }

    // === v1 文章 JSON 的解析 ===
    private fun parseJsonArticleV1(jsonObject: JsonObject, raw: RawData, cleanUrl: String): UniversalRecord {
        // The article id is the last URL segment, e.g. ".../articles/98765/" gives "98765".
        val articleId = cleanUrl.trimEnd('/').let { it.substring(it.lastIndexOf('/') + 1) }
        val v2 = ZhihuItemV2Parser

        val title = v2.safeString(jsonObject, "title")
        val rawContent = v2.safeString(jsonObject, "content")
        val content = zhihuHtmlToMarkdown(rawContent)

        val authorObj = jsonObject.getAsJsonObject("author")
        // "Unknown" is used only when the author object is absent; a present author with a blank
        // name keeps the blank.
        val author = authorObj?.let { v2.safeString(it, "name") } ?: "Unknown"
        val authorId = authorObj?.let { v2.safeString(it, "id") } ?: ""
        val authorAvatar = authorObj?.let { v2.safeString(it, "avatar_url") } ?: ""
        val authorHeadline = authorObj?.let{ v2.safeString(it, "headline") } ?: ""

        val metaJson = JsonObject()
        // These keys are copied unchanged, with no renaming and no null filtering.
        val metaKeys = listOf("url", "created", "updated", "ip_info", "voteup_count", "comment_count", "favlists_count", "title_image")
        metaKeys.forEach{ key ->
            if(jsonObject.has(key)){
                metaJson.add(key, jsonObject.get(key))
            }
        }
        if(authorHeadline.isNotBlank()) metaJson.addProperty("author_headline", authorHeadline)

        // publishTime treats created as seconds and scales it to milliseconds, falling back to the
        // capture time when the key is absent; no parentId is set for articles.
        return UniversalRecord(
            platform = "zhihu",
            recordType = "article",
            sourceApp = raw.hostApp,
            platformId = "zhihu_article_$articleId",
            title = title,
            content = content,
            authorId = authorId,
            authorName = author,
            authorAvatar = authorAvatar,
            sourceUrl = raw.url,
            publishTime = jsonObject.get("created")?.asLong?.times(1000) ?: raw.timestamp,
            extraMetadata = gson.toJson(metaJson),
            contentFormat = RecordBodyFormat.MARKDOWN_MATH.storageValue,
            captureTime = raw.timestamp
        )
    }
}
