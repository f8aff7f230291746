/*
 * Copies a finished archive to the chosen uri on the IO dispatcher and maps the Success, Partial
 * and Skipped outcomes to the matching export states. After any of these outcomes it reloads the
 * newest backup info; a thrown error becomes ExportFailed, without a refresh.
 */
package app.backup

import android.net.Uri
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun ExportViewModel.saveArchiveJob(uri: Uri, archive: ExportArchive) {
    viewModelScope.launch {
        val result = withContext(Dispatchers.IO) {
            runCatching { backupStorage.saveArchive(getApplication(), uri, archive) }
        }
        result.fold(
            onSuccess = { outcome ->
                _exportState.value = when (outcome) {
                    is SaveResult.Success -> ExportSuccess(outcome.detail)
                    is SaveResult.Partial -> ExportPartial(outcome.detail)
                    is SaveResult.Skipped -> ExportSkipped(outcome.detail)
                }
                refreshLatestBackup()
            },
            onFailure = { error ->
                _exportState.value = ExportFailed(toUiError(error))
            }
        )
    }
}
