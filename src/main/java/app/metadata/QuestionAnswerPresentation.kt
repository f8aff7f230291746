/*
 * Immutable display data for a question or answer item, including its statistics.
 */
package app.metadata

data class QuestionAnswerPresentation(
    val author: String?,
    val authorAvatar: String,
    val preview: String,
    val publishTime: Long,
    val statistics: List<RecordStatistic>
)
