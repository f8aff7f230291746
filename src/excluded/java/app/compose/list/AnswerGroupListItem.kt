package app.compose.list

data class AnswerGroupListItem(
    val questionKey: String,
    val questionTitle: String?,
    val answers: List<Answer>,
    val firstId: Long
) : SearchRepository {
    /**
     * Example: questionKey "q1" and firstId 42 give "answer_group_q1_42", so groups with the same
     * question but different first answers get different keys.
     */
    override val key = "answer_group_${questionKey}_$firstId"
}
