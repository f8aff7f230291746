/*
 * Holds one snapshot's key, identity, capture time, legacy flag and record JSON.
 */
package app.export

data class ExportSnapshot(
    val id: Long,
    val key: String,
    val platform: String,
    val identityId: String,
    val captureTime: Long,
    val legacy: Boolean,
    val recordJson: String,
)
