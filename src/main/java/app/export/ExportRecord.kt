/*
 * Flat immutable copy of one captured record's fields for export, with data-class equality and
 * copy.
 */
package app.export

data class ExportRecord(
    val id: Long,
    val platform: String,
    val recordType: String,
    val sourceApp: String?,
    val platformId: String,
    val title: String,
    val content: String,
    val authorId: String,
    val authorName: String,
    val authorAvatar: String,
    val sourceUrl: String,
    val parentId: String,
    val publishTime: Long,
    val captureTime: Long,
    val extraMetadata: String,
    val contentFormat: String,
)
