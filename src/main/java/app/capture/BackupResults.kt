package app.capture

import app.backup.ExportPayload

/** Why an archive cannot be imported. */
enum class ImportErrorType { INVALID_ARCHIVE, UNSUPPORTED_VERSION, CORRUPT_DATA }

/** Rows an import added, merged, or left because the store already held them. */
data class ImportResult(
    val recordsInserted: Int,
    val recordsUnchanged: Int,
    val recordsMerged: Int,
    val snapshotsImported: Int,
    val snapshotsSkipped: Int,
    val rawDataImported: Int,
    val rawDataSkipped: Int,
)

/** Rows an export wrote, and for Markdown the records it could not render. */
data class ExportResult(val records: Long, val snapshots: Long, val rawData: Long, val skipped: Long) : ExportPayload

/** Rows that deleting all records removed. */
data class ItemDetail(val records: Long, val snapshots: Long, val rawData: Long)
