package app.backup

import app.capture.ExportResult
import app.capture.ImportErrorType
import app.capture.ItemDetail

/**
 * What the data page shows: Idle, a running job, or the last job's outcome. isRunning() is true
 * while a job runs (Cancelable states answer through RunningStates), and then no new job starts.
 */
interface ExportState {
    fun isRunning(): Boolean

    object Idle : ExportState {
        override fun isRunning(): Boolean = false
    }
}

/** What an export writes: a JSONL backup archive, or Markdown files. */
enum class BackupTarget { DATABASE, MARKDOWN, DELTA_ARCHIVE }

/** Counts that a written export carries to its save. */
interface ExportPayload

/** A staged export that waits for the user to pick where it is saved. */
typealias ExportArchive = StagedExport2

data class ReadyToSave(val archive: ExportArchive, val deleteAfter: Boolean) : Cancelable

typealias ExportFailed = ErrorResult
typealias BackupError = ExportError

sealed class ExportError {
    data class BackupFailure(val reason: ImportErrorType) : ExportError()
    data class IoError(val message: String) : ExportError()
}

/** How a saved export went: all written, a Markdown export with records it could not render, or a delta with nothing new. */
sealed class SaveResult {
    abstract val detail: ExportResult

    data class Success(override val detail: ExportResult) : SaveResult()
    data class Partial(override val detail: ExportResult) : SaveResult()
    data class Skipped(override val detail: ExportResult) : SaveResult()
}

data class ExportPartial(val result: ExportResult) : Cancelable

data class ExportSkipped(val result: ExportResult) : Cancelable

data class ResetFinished(val result: ItemDetail) : Cancelable

/** The last backup written: by an export saved through the page, or by the automatic backup. */
data class BackupFileInfo(val name: String, val sizeBytes: Long, val timestamp: Long)

/** The names the decompiled pages give the backup page's and the diagnostics page's view models. */
typealias AutoBackupViewModel = ExportViewModel
typealias ExportViewModel2 = DiagnosticsViewModel
