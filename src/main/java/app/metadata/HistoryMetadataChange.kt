/*
 * Holds a titled pair of before and after text values.
 */
package app.metadata

data class HistoryMetadataChange(
    val title: String,
    val before: String,
    val after: String
)
