/*
 * Parses two kinds of list: the comments on a Douban note and the replies to one note comment. The
 * body is parsed first, and the URL pattern that matches then picks the context id. Record
 * building is handed to DoubanUtils.parseDoubanComments. A body that isn't a JSON object returns
 * an empty list before either pattern is checked.
 */
package com.dalvalor.indexrecord.parser.douban

import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord
import java.util.regex.Pattern

/**
 * Parses Douban note comments and nested comment replies.
 */
object DoubanNoteCommentsParser {

    private val PATTERN_NOTE_COMMENTS = Pattern.compile(
        "^https?://[^/]*douban\\.com/api/v2/note/(\\d+)/comments/?$"
    )
    private val PATTERN_NOTE_COMMENT_REPLIES = Pattern.compile(
        "^https?://[^/]*douban\\.com/api/v2/note/comment/(\\d+)/replies/?$"
    )

    fun canHandle(cleanUrl: String): Boolean =
        PATTERN_NOTE_COMMENTS.matcher(cleanUrl).matches() ||
            PATTERN_NOTE_COMMENT_REPLIES.matcher(cleanUrl).matches()

    fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        val root = try {
            JsonParser.parseString(raw.json).asJsonObject
        } catch (_: Exception) {
            return emptyList()
        }

        // Note comments are attached to douban_note_<noteId> and read with parseDoubanComments'
        // default array key.
        var matcher = PATTERN_NOTE_COMMENTS.matcher(cleanUrl)
        if (matcher.matches()) {
            val noteId = matcher.group(1) ?: ""
            val contextId = if (noteId.isNotBlank()) "douban_note_$noteId" else ""
            return DoubanUtils.parseDoubanComments(root, raw, contextId)
        }

        matcher = PATTERN_NOTE_COMMENT_REPLIES.matcher(cleanUrl)
        if (matcher.matches()) {
            val commentId = matcher.group(1) ?: ""
            val contextId = if (commentId.isNotBlank()) "douban_comment_$commentId" else ""
            // Replies are attached to douban_comment_<commentId> and read from the "replies" array
            // instead of the default key.
            return DoubanUtils.parseDoubanComments(root, raw, contextId, listOf("replies"))
        }

        // This line is reached only when the URL matches neither pattern, for example when parse
        // is called without canHandle.
        return emptyList()
    }
}
