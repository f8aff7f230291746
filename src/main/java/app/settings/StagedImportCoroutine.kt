package app.settings

import androidx.activity.result.ActivityResultLauncher
import app.backup.ExportViewModel
import app.backup.ReadyToSave
import kotlinx.coroutines.CoroutineScope

/**
 * Clears the auto-launch flag of a staged export and launches the result launcher
 * with the staged file name.
 */
class StagedImportCoroutine(
    val pendingImport: ReadyToSave?,
    val repository: ExportViewModel,
    val onResultReady: ActivityResultLauncher<Any?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Nothing happens when there is no staged export or its flag is already cleared.
        if (pendingImport != null && pendingImport.deleteAfter) {
            val stateFlow = repository._exportState
            val current = stateFlow.value
            // Only a state that is still ReadyToSave with the flag set is replaced, keeping the
            // same staged file. The launch below still uses the captured pendingImport even if the
            // state has since changed.
            if (current is ReadyToSave && current.deleteAfter) {
                stateFlow.value = ReadyToSave(current.archive, false)
            }
            onResultReady.launch(pendingImport.archive.suggestedFileName)
        }
    }
}
