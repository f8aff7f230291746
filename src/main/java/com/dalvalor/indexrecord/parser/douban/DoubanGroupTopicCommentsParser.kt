/*
 * Recognises Douban API URLs for the comment list of a group topic and hands the response JSON to
 * the shared comment parser. It passes a parent id built from the topic id in the URL.
 */
package com.dalvalor.indexrecord.parser.douban

import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord
import java.util.regex.Pattern

object DoubanGroupTopicCommentsParser {
    private val PATTERN_GROUP_TOPIC_COMMENTS = Pattern.compile(
        "^https?://[^/]*douban\\.com/api/v2/group/topic/(\\d+)/comments/?$",
    )

    fun canHandle(cleanUrl: String): Boolean {
        return PATTERN_GROUP_TOPIC_COMMENTS.matcher(cleanUrl).matches()
    }

    fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        val matcher = PATTERN_GROUP_TOPIC_COMMENTS.matcher(cleanUrl)
        // The pattern is anchored at both ends, so find agrees with canHandle; a URL that does not
        // match leaves the topic id empty.
        val topicId = if (matcher.find()) matcher.group(1).orEmpty() else ""
        val json = try {
            JsonParser.parseString(raw.json).asJsonObject
        } catch (_: Exception) {
            return emptyList()
        }
        // Matches the platformId that DoubanGroupTopicParser gives, so topic 77 gives
        // "douban_group_topic_77"; with no id the comments get no parent.
        val parentId = if (topicId.isNotBlank()) "douban_group_topic_$topicId" else ""
        return DoubanUtils.parseDoubanComments(json, raw, parentId)
    }
}
