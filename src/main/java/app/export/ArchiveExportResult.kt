/*
 * Carries an export's written and skipped counts, incremental flag and cursor as an ExportPayload.
 */
package app.export

import app.backup.ExportPayload

data class ArchiveExportResult(
    val recordsWritten: Int,
    val snapshotsWritten: Int,
    val rawDataWritten: Int,
    val recordsSkipped: Int,
    val snapshotsSkipped: Int,
    val incremental: Boolean,
    val cursor: ImageIndexMode,
) : ExportPayload
