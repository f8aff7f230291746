/*
 * Carries an answer's id, excerpt, timestamps, vote and comment counts and author fields; the
 * excerpt format defaults to HTML.
 */
package app.observe

import com.dalvalor.indexrecord.data.model.RecordBodyFormat

data class ZhihuAnswerRef(
    val id: String,
    val excerpt: String,
    val createdTimeSec: Long,
    val updatedTimeSec: Long,
    val voteupCount: Long,
    val commentCount: Long,
    val authorId: String,
    val authorName: String,
    val authorAvatar: String,
    val excerptFormat: RecordBodyFormat = RecordBodyFormat.HTML,
)
