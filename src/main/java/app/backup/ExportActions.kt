package app.backup

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// The backup page's actions: each export is staged, then saved through the create-document picker.

/** A full backup: records and snapshots, and the raw captures when the page's switch is on. */
fun ExportViewModel.startDatabaseExport() =
    exportRecords(BackupTarget.DATABASE, "index_record_backup", ExportViewModelExportCoroutine(this, includeRawDataFlow.value, 0))

/** One Markdown file per record. */
fun ExportViewModel.startMarkdownExport() =
    exportRecords(BackupTarget.MARKDOWN, "index_record_markdown", ExportViewModelExportCoroutine(this, false, 2))

/** What changed since the last saved backup. */
fun ExportViewModel.startDeltaArchiveExport() =
    exportRecords(BackupTarget.DELTA_ARCHIVE, "index_record_backup_delta", ExportViewModelExportCoroutine(this, includeRawDataFlow.value, 1))

/**
 * Drops a staged export that waits to be saved. The state leaves ReadyToSave before the file is
 * deleted, so a second call finds nothing to delete.
 */
fun ExportViewModel.discardStaged() {
    val ready = _exportState.value as? ReadyToSave ?: return
    _exportState.value = ExportState.Idle
    @Suppress("UNCHECKED_CAST")
    viewModelScope.launch(Dispatchers.IO, block = DeleteFile(ready, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
}
