package app.backup

import android.app.Application
import android.net.Uri
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Imports the picked archive unless a job is running; the outcome replaces the importing state. */
fun ExportViewModel.importFrom(uri: Uri) {
    if (_exportState.value.isRunning()) return
    _exportState.value = ImportRunning.INSTANCE
    val resolver = getApplication<Application>().contentResolver
    viewModelScope.launch {
        val result = withContext(Dispatchers.IO) {
            runCatching {
                jobTracker.submit { resolver.openInputStream(uri) ?: throw IOException("Unable to open selected file") }
            }
        }
        _exportState.value = result.fold({ ImportSuccess(it) }, { ExportFailed(toUiError(it)) })
    }
}

/** Saves the staged export to the picked Uri; only a ReadyToSave state starts a save. */
fun ExportViewModel.saveTo(uri: Uri) {
    val ready = _exportState.value as? ReadyToSave ?: return
    _exportState.value = SavingState(ready.archive.kind, 0L, ready.archive.sizeBytes)
    saveArchiveJob(uri, ready.archive)
}
