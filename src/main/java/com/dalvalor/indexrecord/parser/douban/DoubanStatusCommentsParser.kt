/*
 * Turns Douban status comment lists and comment reply lists into records. Which of two URL forms
 * matched decides the parent key and the array the entries are read from. The JSON is parsed
 * before the URL is checked, so malformed JSON yields an empty list even for a matching URL.
 */
package com.dalvalor.indexrecord.parser.douban

import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord
import java.util.regex.Pattern

object DoubanStatusCommentsParser {
    private val PATTERN_STATUS_COMMENTS = Pattern.compile("^https?://[^/]*douban\\.com/api/v2/status/(\\d+)/comments/?$")
    private val PATTERN_STATUS_COMMENT_REPLIES = Pattern.compile("^https?://[^/]*douban\\.com/api/v2/status/comment/(\\d+)/replies/?$")

    fun canHandle(cleanUrl: String): Boolean =
        PATTERN_STATUS_COMMENTS.matcher(cleanUrl).matches() ||
            PATTERN_STATUS_COMMENT_REPLIES.matcher(cleanUrl).matches()

    fun parse(
        input: RawData,
        cleanUrl: String,
    ): List<UniversalRecord> {
        val rootEl =
            try {
                JsonParser.parseString(input.json).asJsonObject
            } catch (_: Exception) {
                return emptyList()
            }

        // 动态广播评论
        val m = PATTERN_STATUS_COMMENTS.matcher(cleanUrl)
        if (m.matches()) {
            val statusId = m.group(1) ?: ""
            val finalParentId = if (statusId.isNotBlank()) "douban_status_$statusId" else ""
            // Status comments use the default list keys of parseDoubanComments and the parent
            // "douban_status_<id>", so .../status/77/comments gives douban_status_77.
            return DoubanUtils.parseDoubanComments(rootEl, input, finalParentId)
        } else {
            // 评论的回复
            val m2 = PATTERN_STATUS_COMMENT_REPLIES.matcher(cleanUrl)
            if (m2.matches()) {
                val commentId = m2.group(1) ?: ""
                val finalParentId = if (commentId.isNotBlank()) "douban_comment_$commentId" else ""
                // Replies are read from the replies array and hang off "douban_comment_<id>"
                // rather than off the status.
                return DoubanUtils.parseDoubanComments(rootEl, input, finalParentId, listOf("replies"))
            }
        }
        return emptyList()
    }
}
