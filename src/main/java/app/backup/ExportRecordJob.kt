/*
 * Runs an export on the IO dispatcher and records the outcome. A written archive becomes
 * ReadyToSave and is marked for deletion after saving, while any exception thrown by writeArchive
 * becomes ExportFailed through toUiError.
 */
package app.backup

import androidx.lifecycle.viewModelScope
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun ExportViewModel.exportRecordJob(
    target: BackupTarget,
    sink: (OutputStream, (Long, Long) -> Unit) -> ExportPayload,
    progress: (Long, Long) -> Unit,
    fileName: String,
) {
    viewModelScope.launch {
        val normalized = withContext(Dispatchers.IO) {
            runCatching { backupStorage.writeArchive(getApplication(), target, fileName, sink, progress) }
        }
        normalized.fold(
            onSuccess = { file ->
                _exportState.value = ReadyToSave(file, deleteAfter = true)
            },
            onFailure = { error ->
                _exportState.value = ExportFailed(toUiError(error))
            }
        )
    }
}
