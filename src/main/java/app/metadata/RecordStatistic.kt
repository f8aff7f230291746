/*
 * One statistic entry whose label defaults to its kind's label.
 */
package app.metadata

data class RecordStatistic(
    val kind: StatisticKind,
    val text: String,
    val label: String = kind.label,
    val value: Long? = null
)
