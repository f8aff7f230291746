/*
 * Carries one record's capture time, platform, type and source app.
 */
package app.search

data class RecordMetadataUpdate(
    val recordId: Long,
    val captureTime: Long,
    val platform: String,
    val recordType: String,
    val sourceApp: String,
)
