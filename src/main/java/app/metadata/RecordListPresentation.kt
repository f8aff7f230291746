/*
 * Holds the texts and flags one record list row shows: badge, title, author, preview, capture
 * time, statistics and an optional snippet.
 */
package app.metadata

data class RecordListPresentation(
    val badgeText: String,
    val useBlackBadge: Boolean,
    val title: String,
    val context: String,
    val author: String?,
    val preview: String,
    val capturedAt: String,
    val statistics: MutableList<RecordStatistic>,
    val snippet: String?
)
