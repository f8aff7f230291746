/*
 * Holds one raw JSON entry with URL, host app and parse flag.
 */
package app.export

data class ExportRawData(
    val id: Long,
    val url: String,
    val json: String,
    val hostApp: String,
    val timestamp: Long,
    val isParsed: Boolean,
)
