/*
 * Converts captured Zhihu answer data into UniversalRecord lists, picking a decoding path from the
 * shape of the cleaned URL. canHandle and parse test the same patterns in the same order, so a v2
 * API URL goes to ZhihuItemV2Parser, a v4 API URL is read field by field from JSON, and any other
 * URL is treated as an HTML page whose embedded initialData script holds the answer. The v4 and
 * HTML paths build the same record shape: the body is converted from HTML to Markdown, author and
 * question fields get fallbacks, metadata keys are renamed to one snake_case set, and second
 * timestamps are scaled to milliseconds.
 */
package com.dalvalor.indexrecord.parser.zhihu

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.zhihu.markdown.zhihuHtmlToMarkdown
import org.jsoup.Jsoup
import java.util.regex.Pattern

object ZhihuAnswerParser {
    /**
     * matches() must cover the whole URL, so a trailing query string or extra path segment makes
     * every pattern here miss; the captured group is one path segment.
     */
    private val PATTERN_ZHIHU_ANSWER_V2 = Pattern.compile("https?://api\\.zhihu\\.com/answers/v2/([^/]+)/?")
    /**
     * Only all-digit ids match, with or without the www host.
     */
    private val PATTERN_ZHIHU_ANSWER_V4 = Pattern.compile("https?://(?:www\\.)?zhihu\\.com/api/v4/answers/(\\d+)/?")
    /**
     * No group is captured; the HTML path takes the id from the last URL segment instead.
     */
    private val PATTERN_HTML_ANSWER = Pattern.compile("https?://www\\.zhihu\\.com/appview/v2/answer/[^/]+/?")
    private val gson = Gson()

    fun canHandle(cleanUrl: String): Boolean {
        return PATTERN_ZHIHU_ANSWER_V2.matcher(cleanUrl).matches() ||
                PATTERN_ZHIHU_ANSWER_V4.matcher(cleanUrl).matches() ||
                isHtmlAnswerUrl(cleanUrl)
    }

    /** 判断是否为 HTML 页面形式的回答链接。 */
    internal fun isHtmlAnswerUrl(cleanUrl: String): Boolean =
        PATTERN_HTML_ANSWER.matcher(cleanUrl).matches()

    /**
     * Callers should pass only URLs accepted by canHandle, because the else branch treats every
     * other URL as HTML and throws when the script tag is missing. The v2 branch can return an
     * empty list when ZhihuItemV2Parser.parse yields null, while the other two branches return
     * exactly one record or throw; asJsonObject throws if the payload is not a JSON object.
     */
    fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        return when {
            PATTERN_ZHIHU_ANSWER_V2.matcher(cleanUrl).matches() -> {
                val jsonObject = JsonParser.parseString(raw.json).asJsonObject
                listOfNotNull(ZhihuItemV2Parser.parse(jsonObject, raw, "answer"))
            }
            PATTERN_ZHIHU_ANSWER_V4.matcher(cleanUrl).matches() -> {
                listOf(parseJsonAnswerV4(raw, cleanUrl))
            }
            else -> {
                listOf(parseHtmlAnswerV1(raw, cleanUrl))
            }
        }
    }

    // === v4 API 回答 JSON 的解析 ===
    private fun parseJsonAnswerV4(raw: RawData, cleanUrl: String): UniversalRecord {
        val jsonObject = JsonParser.parseString(raw.json).asJsonObject
        val v2 = ZhihuItemV2Parser

        // When the JSON has no usable id, the last URL segment is used, e.g.
        // ".../api/v4/answers/123/" is trimmed to ".../answers/123" and gives "123".
        val idStr = v2.safeString(jsonObject, "id").let {
            if (it.isNotBlank()) it else cleanUrl.trimEnd('/').let { u -> u.substring(u.lastIndexOf('/') + 1) }
        }
        // Paid answers can carry their body under paid_info.content; if neither field has text the
        // body becomes an empty string.
        val rawContent = v2.safeString(jsonObject, "content").let {
            if (it.isNotBlank()) it else v2.safeObject(jsonObject, "paid_info")?.let { p -> v2.safeString(p, "content") } ?: ""
        }
        val content = zhihuHtmlToMarkdown(rawContent)

        // getAsJsonObject gives null when the key is absent, and the ?. chains below turn that
        // into defaults.
        val authorObj = jsonObject.getAsJsonObject("author")
        val author = authorObj?.let { v2.safeString(it, "name") }.let { if (it.isNullOrBlank()) "知乎用户" else it }
        val authorId = authorObj?.let { v2.safeString(it, "id") } ?: ""
        val authorAvatar = authorObj?.let { v2.safeString(it, "avatar_url") } ?: ""
        val authorHeadline = authorObj?.let { v2.safeString(it, "headline") } ?: ""

        val questionObj = jsonObject.getAsJsonObject("question")
        // A missing or blank question title becomes "知乎回答 " followed by the id.
        val title = questionObj?.let { v2.safeString(it, "title") }.let {if (it.isNullOrBlank()) "知乎回答 $idStr" else it}
        val questionId = questionObj?.let { v2.safeString(it, "id") } ?: ""

        // Present, non-null fields are copied as JSON elements, keeping their type; the two time
        // keys are renamed so the output matches the HTML path's metadata.
        val metaJson = JsonObject()
        val metaKeys = listOf("voteup_count", "comment_count", "updated_time", "created_time", "ip_info")
        metaKeys.forEach { key ->
            if (jsonObject.has(key) && !jsonObject.get(key).isJsonNull) {
                val newKey = when (key) {
                    "updated_time" -> "updated"
                    "created_time" -> "created"
                    else -> key
                }
                metaJson.add(newKey, jsonObject.get(key))
            }
        }
        if (authorHeadline.isNotBlank()) metaJson.addProperty("author_headline", authorHeadline)
        if (questionId.isNotBlank()) metaJson.addProperty("question_id", questionId)

        // Times are in seconds and scaled to milliseconds, e.g. 1600000000 becomes 1600000000000;
        // a missing or null creation time falls back to the capture time, and a missing update
        // time falls back to the creation time.
        val publishTime = jsonObject.get("created_time")?.let { if(it.isJsonNull) null else it }?.asLong?.times(1000) ?: raw.timestamp
        val updateTime = jsonObject.get("updated_time")?.let { if(it.isJsonNull) null else it }?.asLong?.times(1000) ?: publishTime

        // The record's publishTime receives updateTime, so the last edit time wins over the
        // creation time whenever both exist.
        return UniversalRecord(
            platform = "zhihu",
            recordType = "answer",
            sourceApp = raw.hostApp,
            platformId = "zhihu_answer_$idStr",
            title = title,
            content = content,
            authorId = authorId,
            authorName = author,
            authorAvatar = authorAvatar,
            sourceUrl = raw.url,
            parentId = if (questionId.isNotBlank()) "zhihu_question_$questionId" else "",
            publishTime = updateTime,
            extraMetadata = gson.toJson(metaJson),
            contentFormat = RecordBodyFormat.MARKDOWN_MATH.storageValue,
            captureTime = raw.timestamp
        )
    }

    // === HTML 页面中内嵌 initialData 的解析 ===
    private fun parseHtmlAnswerV1(raw: RawData, cleanUrl: String): UniversalRecord {
        // The id is the last URL segment and is the key used to find the answer inside
        // initialState.answers.
        val answerId = cleanUrl.trimEnd('/').let { it.substring(it.lastIndexOf('/') + 1) }
        val document = Jsoup.parse(raw.json)
        val scriptElement = document.select("script#js-initialData[type=\"text/json\"]").firstOrNull()
            ?: throw Exception("script#js-initialData tag NOT found in HTML!")
        // The script element's inner text is the JSON document itself.
        val jsonData = JsonParser.parseString(scriptElement.html()).asJsonObject
        // Any missing level of initialState.answers.<id> makes the whole parse throw.
        val answerData = jsonData.getAsJsonObject("initialState")?.getAsJsonObject("answers")?.getAsJsonObject(answerId)
            ?: throw Exception("Answer data not found for id: $answerId")

        val v2 = ZhihuItemV2Parser
        // The HTML state uses camelCase, so the paid body sits under paidInfo rather than
        // paid_info.
        val rawContent = v2.safeString(answerData, "content").let { if(it.isNotBlank()) it else v2.safeObject(answerData, "paidInfo")?.let { p -> v2.safeString(p, "content") }?:"" }
        val content = zhihuHtmlToMarkdown(rawContent)

        val initialState = jsonData.getAsJsonObject("initialState")
        // The author is either an embedded object or a string key into initialState.user; the
        // four-string array is destructured in order name, id, avatar, headline, and both
        // avatarUrl and avatar_url are tried.
        val (author, authorId, authorAvatar, authorHeadline) = if (answerData.has("author") && answerData.get("author").isJsonObject) {
            val a = answerData.getAsJsonObject("author")
            arrayOf(v2.safeString(a, "name"), v2.safeString(a, "id"), v2.safeString(a, "avatarUrl").ifBlank { v2.safeString(a, "avatar_url") }, v2.safeString(a, "headline"))
        } else {
            val authorNameRef = v2.safeString(answerData, "author")
            if (authorNameRef.isNotBlank()) {
                val users = initialState?.getAsJsonObject("user")
                val u = users?.getAsJsonObject(authorNameRef)
                if (u != null) {
                    // If the user entry has no name, the reference key itself is used as the
                    // display name.
                    arrayOf(v2.safeString(u, "name").ifBlank { authorNameRef }, v2.safeString(u, "id"), v2.safeString(u, "avatarUrl").ifBlank{v2.safeString(u, "avatar_url")}, v2.safeString(u, "headline"))
                }else {
                    arrayOf(authorNameRef, "", "", "")
                }
            }else {
                arrayOf("知乎用户", "", "", "")
            }
        }

        val questionData = answerData.getAsJsonObject("question")
        // Only a missing question object triggers the fallback title; a present question with a
        // blank title keeps the blank.
        val title = questionData?.let { v2.safeString(it, "title") } ?: "知乎回答 $answerId"
        val questionId = questionData?.let { v2.safeString(it, "id") } ?: ""

        // parse_mode records that this record came from the embedded page script.
        val metaJson = JsonObject().apply {
            addProperty("parse_mode", "html_script")
            val metaKeys = listOf("voteupCount", "commentCount", "updatedTime", "createdTime", "ipInfo")
            metaKeys.forEach{ key ->
                if(answerData.has(key)){
                    val valueElem = answerData.get(key)
                    // camelCase keys are mapped to the same snake_case names the v4 path writes.
                    val newKey = when(key){
                        "updatedTime" -> "updated"
                        "createdTime" -> "created"
                        "commentCount" -> "comment_count"
                        "voteupCount" -> "voteup_count"
                        "ipInfo" -> "ip_info"
                        else -> key
                    }
                    add(newKey, valueElem)
                }
            }
            if(authorHeadline.isNotBlank()) addProperty("author_headline", authorHeadline)
            if(questionId.isNotBlank()) addProperty("question_id", questionId)
        }
        // Same seconds-to-milliseconds rule and fallbacks as the v4 path.
        val publishTime = answerData.get("createdTime")?.let { if(it.isJsonNull) null else it }?.asLong?.times(1000) ?: raw.timestamp
        val updateTime = answerData.get("updatedTime")?.let { if(it.isJsonNull) null else it }?.asLong?.times(1000) ?: publishTime

        return UniversalRecord(
            platform = "zhihu",
            recordType = "answer",
            sourceApp = raw.hostApp,
            platformId = "zhihu_answer_${answerId}",
            title = title,
            content = content,
            authorId = authorId,
            authorName = author,
            authorAvatar = authorAvatar,
            sourceUrl = raw.url,
            parentId = if (questionId.isNotBlank()) "zhihu_question_$questionId" else "",
            publishTime = updateTime,
            extraMetadata = gson.toJson(metaJson),
            contentFormat = RecordBodyFormat.MARKDOWN_MATH.storageValue,
            captureTime = raw.timestamp
        )
    }
}
