/*
 * Turns captured Zhihu comment API responses into flat comment records. `canHandle` accepts
 * root-comment and child-comment URLs. `parse` first builds a parent id from the URL: the
 * commented document for root lists, or the parent comment for child lists. It then walks the
 * `data` array through `parseComment`, which appends one record per comment and recurses into
 * embedded `child_comments`. All records go into one shared mutable list in depth-first order, and
 * JSON fields are read with `ZhihuItemV2Parser`'s readers.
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

object ZhihuCommentParser {
    private val PATTERN_ZHIHU_ROOT_COMMENT =
        Pattern.compile("https?://(?:api\\.zhihu\\.com|(?:www\\.)?zhihu\\.com/api/v4)/comment_v5/(answers|articles|pins|questions)/(\\d+)(?:/segment)?/root_comment.*")
    /**
     * Group 1 is the id of the comment whose replies are listed.
     */
    private val PATTERN_ZHIHU_CHILD_COMMENT =
        Pattern.compile("https?://(?:api\\.zhihu\\.com|(?:www\\.)?zhihu\\.com/api/v4)/comment_v5/comment/(\\d+)/child_comment.*")
    private val gson = Gson()

    /**
     * `matches()` requires the whole URL to fit one pattern, so the host and path prefix must be
     * exact.
     */
    fun canHandle(cleanUrl: String): Boolean {
        return PATTERN_ZHIHU_ROOT_COMMENT.matcher(cleanUrl).matches() ||
                PATTERN_ZHIHU_CHILD_COMMENT.matcher(cleanUrl).matches()
    }

    fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        // Any URL that fails the root pattern is handled as a child-comment list below.
        val isRootComment = PATTERN_ZHIHU_ROOT_COMMENT.matcher(cleanUrl).matches()

        val records = mutableListOf<UniversalRecord>()
        // Malformed JSON or a non-object root throws here, and the exception reaches the caller.
        val rootObj = JsonParser.parseString(raw.json).asJsonObject
        // A response without `data` yields an empty list.
        val commentsArr = rootObj.getAsJsonArray("data") ?: return records

        // This stays empty when the URL matches neither pattern, so top-level comments then get an
        // empty parent.
        var documentId = ""
        if (isRootComment) {
            // A fresh matcher is needed because `group()` only works after a successful `find()`
            // or `matches()` on that same matcher.
            val doc = PATTERN_ZHIHU_ROOT_COMMENT.matcher(cleanUrl)
            if (doc.find()) {
                val type = doc.group(1)
                val idStr = doc.group(2)
                // For example, `questions/42` maps to `zhihu_question_42`, and `articles` falls to
                // the else branch.
                documentId = when (type) {
                    "questions" -> "zhihu_question_$idStr"
                    "answers" -> "zhihu_answer_$idStr"
                    "pins" -> "zhihu_pin_$idStr"
                    else -> "zhihu_article_$idStr"
                }
            }
        } else {
            val cmtParent = PATTERN_ZHIHU_CHILD_COMMENT.matcher(cleanUrl)
            if (cmtParent.find()) {
                // For example, `comment/987/child_comment` makes `zhihu_comment_987` the parent of
                // every top-level entry.
                documentId = "zhihu_comment_${cmtParent.group(1)}"
            }
        }

        commentsArr.forEach { el ->
            if (el.isJsonObject) {
                val cObj = el.asJsonObject
                parseComment(raw, records, cObj, documentId)
            }
        }

        return records
    }

    private fun parseComment(data: RawData, list: MutableList<UniversalRecord>, obj: JsonObject, documentId: String) {
        val cId = with(ZhihuItemV2Parser) { obj.safeString("id") }
        // A comment without an id is dropped together with its nested children.
        if (cId.isEmpty()) return
        
        val cHtml = with(ZhihuItemV2Parser) { obj.safeString("content") }
        // Any text holding both angle brackets counts as HTML, so `a < b > c` would be converted
        // as markup.
        val isHtml = cHtml.contains("<") && cHtml.contains(">")
        val contentMd = if (isHtml) zhihuHtmlToMarkdown(cHtml) else cHtml

        val authorObj = obj.getAsJsonObject("author")
        // "Unknown" applies only when `author` is missing; an author object without `name` gives
        // an empty string.
        val authorName = authorObj?.let { with(ZhihuItemV2Parser) { it.safeString("name") } } ?: "Unknown"
        val authorId  = authorObj?.let { with(ZhihuItemV2Parser) { it.safeString("id") } } ?: ""
        val authorAva = authorObj?.let { with(ZhihuItemV2Parser) { it.safeString("avatar_url") } } ?: ""
        
        // `created_time` is in seconds, so 1234 becomes 1234000 ms; without it the capture time is
        // used.
        val createdTimeMillis = if (obj.has("created_time")) obj.get("created_time").asLong * 1000 else data.timestamp

        // A reply points to the comment it answers, otherwise to the document
        val parentId = with(ZhihuItemV2Parser) { obj.safeString("reply_comment_id") }
        // For example, `reply_comment_id` "555" gives `zhihu_comment_555`, while "0" or an empty
        // value means a direct comment.
        val finalParentId = if (parentId.isNotEmpty() && parentId != "0") "zhihu_comment_$parentId" else documentId

        // Only keys present in the comment are copied, with their JSON values unchanged.
        val extraJson = com.google.gson.JsonObject().apply {
            listOf("like_count", "dislike_count", "child_comment_count", "score", "reply_comment_id", "reply_root_comment_id").forEach {
                if (obj.has(it)) add(it, obj.get(it))
            }
        }

        list.add(UniversalRecord(
            platform = "zhihu",
            recordType = "comment",
            sourceApp = data.hostApp,
            platformId = "zhihu_comment_$cId",
            title = "评论: $authorName",
            content = contentMd,
            authorId = authorId,
            authorName = authorName,
            authorAvatar = authorAva,
            sourceUrl = data.url,
            parentId = finalParentId,
            publishTime = createdTimeMillis,
            captureTime = data.timestamp,
            extraMetadata = gson.toJson(extraJson),
            contentFormat = if (isHtml) RecordBodyFormat.MARKDOWN_MATH.storageValue else RecordBodyFormat.PLAIN_TEXT.storageValue
        ))

        // Handle nested child comments
        if (obj.has("child_comments") && obj.get("child_comments").isJsonArray) {
            // For nested replies, the current comment becomes the fallback parent, but a non-zero
            // `reply_comment_id` still takes precedence.
            val childArr = obj.getAsJsonArray("child_comments")
            childArr.forEach { childEl ->
                if (childEl.isJsonObject) {
                    val childObj = childEl.asJsonObject
                    // Recursion depth follows the nesting in the response.
                    parseComment(data, list, childObj, "zhihu_comment_$cId")
                }
            }
        }
    }
}
