/*
 * Turns the comment list of a Douban review API response into records tied to that review. The
 * review id is read from the URL, and the entries are read from the comments array through
 * DoubanUtils.parseDoubanComments.
 */
package com.dalvalor.indexrecord.parser.douban

import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord
import java.util.regex.Pattern

object DoubanReviewCommentsParser {
    private val PATTERN_REVIEW_COMMENTS = Pattern.compile("^https?://[^/]*douban\\.com/api/v2/review/(\\d+)/comments/?$")

    fun canHandle(cleanUrl: String): Boolean = PATTERN_REVIEW_COMMENTS.matcher(cleanUrl).matches()

    fun parse(
        input: RawData,
        cleanUrl: String,
    ): List<UniversalRecord> {
        val m = PATTERN_REVIEW_COMMENTS.matcher(cleanUrl)
        var reviewId = ""
        if (m.find()) {
            reviewId = m.group(1) ?: ""
        }

        val rootEl =
            try {
                JsonParser.parseString(input.json).asJsonObject
            } catch (_: Exception) {
                return emptyList()
            }

        // For review comments, the array is under .comments
        val listProps = listOf("comments")
        // The key "douban_review_<id>" matches the platformId that DoubanReviewParser gives the
        // review itself, so .../review/123/comments links to douban_review_123. With no id, the
        // parent stays blank.
        val finalParentId = if (reviewId.isNotBlank()) "douban_review_$reviewId" else ""
        return DoubanUtils.parseDoubanComments(rootEl, input, finalParentId, listProps)
    }
}
