/*
 * Turns Zhihu question API responses into question records and recognises the auxiliary records
 * that question feed pages produce. A detail URL yields one record with the question title,
 * Markdown body, author and selected counts. A feeds URL yields one record with an empty body and
 * empty author fields; its metadata lists the answers seen in the feed as answer_refs, plus
 * is_auxiliary and is_feed_response flags. isAuxiliaryQuestion later recognises such records by
 * the feeds URL pattern or by those metadata keys, so the keys written in parseZhihuQuestionFeeds
 * and read there must stay in step. Metadata is serialised with one shared Gson instance.
 */
package com.dalvalor.indexrecord.parser.zhihu

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.zhihu.markdown.zhihuHtmlToMarkdown
import java.util.regex.Pattern

/**
 * Zhihu Question Parser
 *
 * 支持 Zhihu question API 路由：
 * - https://www.zhihu.com/api/v4/questions/{id}
 * - https://www.zhihu.com/api/v4/questions/{id}/feeds
 * - https://api.zhihu.com/questions/{id}
 * - https://api.zhihu.com/questions/{id}/feeds
 */
object ZhihuQuestionParser {

    private val gson = Gson()

    /**
     * Group 1 captures the id for zhihu.com hosts and group 2 for api.zhihu.com, where an
     * "api/v4/" prefix is optional. Only one group is non-null per match. A "/feeds" suffix does
     * not match here because matches() needs the whole URL to fit.
     */
    private val PATTERN_ZHIHU_QUESTION_DETAIL: Pattern = Pattern.compile(
        """(?:https?://(?:www\.)?zhihu\.com/api/v4/questions/(\d+)/?)|(?:https?://api\.zhihu\.com/(?:api/v4/)?questions/(\d+)/?)"""
    )
    /**
     * This uses the same two-group layout as the detail pattern, but the api.zhihu.com form has no
     * optional "api/v4/" prefix here.
     */
    private val PATTERN_ZHIHU_QUESTION_FEEDS: Pattern = Pattern.compile(
        """(?:https?://(?:www\.)?zhihu\.com/api/v4/questions/(\d+)/feeds/?)|(?:https?://api\.zhihu\.com/questions/(\d+)/feeds/?)"""
    )

    fun canHandle(cleanUrl: String): Boolean {
        return PATTERN_ZHIHU_QUESTION_DETAIL.matcher(cleanUrl).matches() ||
            PATTERN_ZHIHU_QUESTION_FEEDS.matcher(cleanUrl).matches()
    }

    /**
     * This convenience overload unpacks the record's fields into the internal overload, which can
     * also be called without building a UniversalRecord.
     */
    fun isAuxiliaryQuestion(record: UniversalRecord): Boolean {
        return isAuxiliaryQuestion(
            record.platform,
            record.recordType,
            record.sourceUrl,
            record.extraMetadata,
            record.content,
            record.authorId,
            record.authorName
        )
    }

    /**
     * A Zhihu question record is auxiliary when it comes from a feeds URL, carries the
     * auxiliary / feed-response markers, or is an empty placeholder holding answer_refs.
     */
    internal fun isAuxiliaryQuestion(
        platform: String,
        recordType: String,
        sourceUrl: String,
        extraMetadata: String,
        content: String,
        authorId: String,
        authorName: String
    ): Boolean {
        // A record of any other platform or type is never auxiliary, whatever its URL or metadata.
        if (platform != "zhihu" || recordType != "question") {
            return false
        }

        // The query string is cut off first because the feeds pattern must match the whole URL.
        // For example, ".../questions/1/feeds?limit=5" is reduced to ".../questions/1/feeds"
        // before matching.
        if (isQuestionFeeds(sourceUrl.substringBefore("?"))) {
            return true
        }

        // Malformed or non-object metadata becomes null instead of throwing, so the checks below
        // just see no keys.
        val metaElement = runCatching { JsonParser.parseString(extraMetadata) }.getOrNull()
        val metaObject = if (metaElement?.isJsonObject == true) metaElement.asJsonObject else null
        if (metaObject?.has("is_auxiliary") == true || metaObject?.has("is_feed_response") == true) {
            return true
        }

        // This catches a feed-style placeholder that lacks the explicit flags: no body and no
        // author, but answer_refs present. All four conditions must hold.
        return content.isBlank() &&
            authorId.isBlank() &&
            authorName.isBlank() &&
            metaObject?.has("answer_refs") == true
    }

    fun isQuestionFeeds(cleanUrl: String): Boolean {
        return PATTERN_ZHIHU_QUESTION_FEEDS.matcher(cleanUrl).matches()
    }

    /**
     * Each matching URL yields exactly one record. A URL that matches neither pattern yields an
     * empty list, and parsing failures propagate as exceptions.
     */
    fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        return when {
            PATTERN_ZHIHU_QUESTION_DETAIL.matcher(cleanUrl).matches() -> {
                listOf(parseZhihuQuestionDetail(raw, cleanUrl))
            }
            PATTERN_ZHIHU_QUESTION_FEEDS.matcher(cleanUrl).matches() -> {
                listOf(parseZhihuQuestionFeeds(raw, cleanUrl))
            }
            else -> emptyList()
        }
    }

    private fun parseZhihuQuestionDetail(raw: RawData, cleanUrl: String): UniversalRecord {
        val json = JsonParser.parseString(raw.json).asJsonObject
        var questionId = ZhihuItemV2Parser.safeString(json, "id")
        if (questionId.isBlank()) {
            val matcher = PATTERN_ZHIHU_QUESTION_DETAIL.matcher(cleanUrl)
            questionId = when {
                matcher.find() -> matcher.group(1).orEmpty().ifBlank { matcher.group(2).orEmpty() }
                else -> ""
            }
        }
        // With no id from either the JSON or the URL, the whole parse fails instead of producing a
        // record with a bare "zhihu_question_" id.
        if (questionId.isBlank()) throw Exception("Question id not found")

        val title = ZhihuItemV2Parser.safeString(json, "title")
        // editable_detail is used only when detail is blank. When both are blank, the body stays
        // empty and no HTML conversion runs.
        val detailHtml = ZhihuItemV2Parser.safeString(json, "detail")
            .ifBlank { ZhihuItemV2Parser.safeString(json, "editable_detail") }
        val finalContent = if (detailHtml.isBlank()) "" else zhihuHtmlToMarkdown(detailHtml)

        val author = json.getAsJsonObject("author")
        // The placeholder name is used only when the author object is absent. An author object
        // without a name gives whatever safeString returns.
        val authorName = author?.let { ZhihuItemV2Parser.safeString(it, "name") } ?: "知乎用户"
        val authorId = author?.let { ZhihuItemV2Parser.safeString(it, "id") }.orEmpty()
        val authorAvatar = author?.let { ZhihuItemV2Parser.safeString(it, "avatar_url") }.orEmpty()
        val authorHeadline = author?.let { ZhihuItemV2Parser.safeString(it, "headline") }.orEmpty()

        // question_id is always written. The listed keys, along with topics and the headline, are
        // copied only when present, so consumers must treat each of them as optional.
        val metaOut = JsonObject().apply {
            addProperty("question_id", questionId)
            listOf(
                "url",
                "created",
                "updated_time",
                "answer_count",
                "comment_count",
                "follower_count",
                "collapsed_answer_count",
                "excerpt",
            ).forEach { key ->
                if (json.has(key)) add(key, json.get(key))
            }
            if (json.has("topics")) add("topics", json.get("topics"))
            if (!authorHeadline.isBlank()) addProperty("author_headline", authorHeadline)
        }

        // Seconds are converted to milliseconds, and the value falls back to the capture time.
        // updated_time falls back to created, and publishTime takes the updated value.
        val createdTime = json.get("created")?.takeUnless { it.isJsonNull }?.asLong?.times(1000) ?: raw.timestamp
        val updatedTime = json.get("updated_time")?.takeUnless { it.isJsonNull }?.asLong?.times(1000) ?: createdTime

        return UniversalRecord(
            platform = "zhihu",
            recordType = "question",
            sourceApp = raw.hostApp,
            platformId = "zhihu_question_" + questionId,
            title = title,
            content = finalContent,
            authorId = authorId,
            authorName = authorName,
            authorAvatar = authorAvatar,
            sourceUrl = raw.url,
            publishTime = updatedTime,
            captureTime = raw.timestamp,
            extraMetadata = gson.toJson(metaOut),
            contentFormat = RecordBodyFormat.MARKDOWN_MATH.storageValue
        )
    }

    private fun parseZhihuQuestionFeeds(raw: RawData, cleanUrl: String): UniversalRecord {
        val matcher = PATTERN_ZHIHU_QUESTION_FEEDS.matcher(cleanUrl)
        // parse has already confirmed the match, but find() must still run on this new matcher
        // before its groups can be read.
        if (!matcher.find()) throw Exception("Question feed id not found")

        val questionId = matcher.group(1).orEmpty().ifBlank { matcher.group(2).orEmpty() }
        if (questionId.isBlank()) throw Exception("Question feed id not found")

        val json = JsonParser.parseString(raw.json).asJsonObject
        // When "data" is missing, dataArray is null, no refs are collected, and the record is
        // still produced with an empty answer_refs array.
        val dataArray = json.getAsJsonArray("data")
        var questionTitle = ""
        val answerRefs = JsonArray()

        // An item is skipped when it is not an object, has no target, is not of type "answer", or
        // has a blank id. Only answers become references.
        dataArray?.forEach { item ->
            if (!item.isJsonObject) return@forEach

            val target = item.asJsonObject.getAsJsonObject("target") ?: return@forEach
            if (ZhihuItemV2Parser.safeString(target, "type") != "answer") return@forEach
            val answerId = ZhihuItemV2Parser.safeString(target, "id")
            if (answerId.isBlank()) return@forEach

            val question = target.getAsJsonObject("question")
            // The title comes from the first kept answer whose embedded question has a non-blank
            // title. Later answers do not overwrite it.
            if (questionTitle.isBlank()) {
                questionTitle = question?.let { ZhihuItemV2Parser.safeString(it, "title") }.orEmpty()
            }

            answerRefs.add(
                JsonObject().apply {
                    addProperty("id", answerId)
                    // big_card_summary is preferred over excerpt for the stored preview text.
                    addProperty(
                        "excerpt",
                        ZhihuItemV2Parser.safeString(target, "big_card_summary")
                            .ifBlank { ZhihuItemV2Parser.safeString(target, "excerpt") }
                    )
                    // These four counters and timestamps are copied unchanged and only when
                    // present.
                    if (target.has("created_time")) add("created_time", target.get("created_time"))
                    if (target.has("updated_time")) add("updated_time", target.get("updated_time"))
                    if (target.has("voteup_count")) add("voteup_count", target.get("voteup_count"))
                    if (target.has("comment_count")) add("comment_count", target.get("comment_count"))
                    // The feed author is reduced to the same four fields that detail records
                    // expose (id, name, avatar, headline), nested under "author" within each ref.
                    target.getAsJsonObject("author")?.let { feedAuthor ->
                        add(
                            "author",
                            JsonObject().apply {
                                addProperty("id", ZhihuItemV2Parser.safeString(feedAuthor, "id"))
                                addProperty("name", ZhihuItemV2Parser.safeString(feedAuthor, "name"))
                                addProperty(
                                    "avatar_url",
                                    ZhihuItemV2Parser.safeString(feedAuthor, "avatar_url")
                                )
                                addProperty(
                                    "headline",
                                    ZhihuItemV2Parser.safeString(feedAuthor, "headline")
                                )
                            }
                        )
                    }
                }
            )
        }

        val metaOut = JsonObject().apply {
            addProperty("question_id", questionId)
            add("answer_refs", answerRefs)
            // These flags and answer_refs are exactly what isAuxiliaryQuestion looks for, so
            // renaming them here breaks that detection.
            addProperty("is_auxiliary", true)
            addProperty("is_feed_response", true)
        }

        // This record uses the same platformId form as the detail record for the question. Its
        // body and author stay empty, and publishTime is the capture time because feeds carry no
        // question timestamps here.
        return UniversalRecord(
            platform = "zhihu",
            recordType = "question",
            sourceApp = raw.hostApp,
            platformId = "zhihu_question_" + questionId,
            title = questionTitle,
            content = "",
            authorId = "",
            authorName = "",
            authorAvatar = "",
            sourceUrl = raw.url,
            publishTime = raw.timestamp,
            captureTime = raw.timestamp,
            extraMetadata = gson.toJson(metaOut),
            contentFormat = RecordBodyFormat.MARKDOWN_MATH.storageValue
        )
    }
}
