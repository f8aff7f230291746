/*
 * Holds one question's records as a list entry; its key joins questionId and newestId, for example
 * answer_group_q7_42.
 */
package app.compose.list

import com.dalvalor.indexrecord.data.model.UniversalRecord

data class AnswerGroupListItem(
    val questionId: String,
    val questionTitle: String?,
    val records: List<UniversalRecord>,
    val newestId: Long
) : IndexItem {
    override val key = "answer_group_${questionId}_$newestId"
}
