/*
 * Drives the backup page: it exposes the newest backup file, the auto-backup switch, the raw-data
 * switch and an export state. exportRecords moves that state through Preparing percentages to
 * ReadyToSave or ExportFailed. A ReadyToSave archive is a temporary file owned here, so it is
 * deleted when a new export starts or the view model is cleared.
 */
package app.backup

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.capture.InvalidRecordException
import app.capture.RecordBackup
import app.work.JobTracker
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ExportViewModel(
    application: Application,
) : AndroidViewModel(application) {

    internal val backupStorage = RecordBackup()
    internal val jobTracker = JobTracker(application)
    private val _backupFile = MutableStateFlow<BackupFileInfo?>(null)
    val backupFileFlow: StateFlow<BackupFileInfo?> = _backupFile.asStateFlow()
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()
    private val _autoBackupEnabled = MutableStateFlow(false)
    val autoBackupSetting: StateFlow<Boolean> = _autoBackupEnabled.asStateFlow()
    /** Whether a backup also writes the raw captures (raw_data.jsonl); the backup page's switch sets it. */
    val includeRawDataFlow = MutableStateFlow(false)
    internal val _exportState = MutableStateFlow<ExportState>(ExportState.Idle)
    val exportState: StateFlow<ExportState> = _exportState.asStateFlow()

    init {
        // The stored switch value is read before the first refresh, so autoBackupSetting starts
        // correct; a missing key reads as false.
        _autoBackupEnabled.value = application
            .getSharedPreferences("record_export", Context.MODE_PRIVATE)
            .getBoolean("auto_backup_enabled", false)
        refreshLatestBackup()
    }

    override fun onCleared() {
        // Only a ReadyToSave archive can be left unsaved on disk; deletion errors are ignored
        // because the view model is going away.
        val ready = _exportState.value as? ReadyToSave
        if (ready != null) {
            runCatching { ready.archive.file.delete() }
        }
    }

    fun refreshLatestBackup() {
        viewModelScope.launch {
            _backupFile.value = backupStorage.latestBackup(getApplication())
        }
    }

    fun exportRecords(
        target: BackupTarget,
        prefix: String,
        sink: (OutputStream, (Long, Long) -> Unit) -> ExportPayload,
    ) {
        val current = _exportState.value
        // A request made while an export is running is dropped, and an unsaved archive from the
        // previous export is deleted before it is replaced.
        if (current.isRunning()) return
        if (current is ReadyToSave) {
            runCatching { current.archive.file.delete() }
        }
        // The name is the prefix, an underscore, the current time as yyyyMMdd_HHmmss in the US
        // locale, then .zip.
        val fileName = "${prefix}_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())}.zip"
        // Null progress shows that the export has started before any bytes are counted.
        _exportState.value = Preparing(target, null)
        val preparingState = { percent: Int -> Preparing(target, BackupProgress(percent, 100)) }
        var lastWritten = 0L
        var lastPercent = -1
        // A new state is emitted only when the byte count moves and the whole percent changes. For
        // example, 512 of 2048 bytes gives 25, and 600 of 2048 gives 29. A total of 0 or less
        // reports 0, and a first report of 0 bytes is skipped.
        val progress: (Long, Long) -> Unit = { written, total ->
            if (written != lastWritten) {
                lastWritten = written
                val percent = if (total > 0L) (written * 100 / total).toInt() else 0
                if (percent != lastPercent) {
                    lastPercent = percent
                    _exportState.value = preparingState(percent)
                }
            }
        }
        exportRecordJob(target, sink, progress, fileName)
    }

    /** Writes the switch's value where App's start reads it. */
    fun setAutoBackupEnabled(enabled: Boolean) {
        getApplication<Application>().getSharedPreferences("record_export", Context.MODE_PRIVATE).edit()
            .putBoolean("auto_backup_enabled", enabled).apply()
        _autoBackupEnabled.value = enabled
    }

    fun clearError() {
        val current = _exportState.value
        // Any other state returns to Idle; a running export and an archive waiting to be saved are
        // kept.
        if (!current.isRunning() && current !is ReadyToSave) {
            _exportState.value = ExportState.Idle
        }
    }

    /**
     * An InvalidRecordException keeps its reason as a BackupFailure; other errors show their
     * message, or the class name when the message is null.
     */
    internal fun toUiError(error: Throwable): ExportError = when (error) {
        is InvalidRecordException -> {
            ExportError.BackupFailure(error.reason)
        }
        else -> ExportError.IoError(error.message ?: error.javaClass.simpleName)
    }

    internal fun copyWithProgress(
        source: File,
        output: OutputStream,
        total: Long,
        report: (Long, Long) -> Unit,
    ) {
        val buffer = ByteArray(256 * 1024)
        var copied = 0L
        var lastReportedBytes = -1L
        var lastReported = 0L
        FileInputStream(source).use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                output.write(buffer, 0, read)
                copied += read
                val now = System.currentTimeMillis()
                // Throttle reports by bytes and time, but always report once the total is reached.
                if (copied >= total || copied - lastReportedBytes >= 512 * 1024 || now - lastReported >= 120) {
                    report(copied, total)
                    lastReportedBytes = copied
                    lastReported = now
                }
            }
            output.flush()
        }
        // A closing report always follows, with the total raised to the copied count if the file
        // outgrew it: 700 bytes copied of 500 reports (700, 700).
        report(copied, maxOf(total, copied))
    }
}
