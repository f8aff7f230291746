/*
 * Sets the export view model's state to ResetRunning, clears the store on the IO dispatcher, then
 * replaces that state with the outcome.
 */
package app.backup

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Deletes every record, snapshot and capture, then shows what was removed. */
class ResetStateAction(
    private val viewModel: ExportViewModel,
    private val application: Application,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel._exportState.value = ResetRunning.INSTANCE
        // runCatching turns a thrown error into a failure, which becomes ExportFailed rather than
        // ending the coroutine.
        val result = withContext(Dispatchers.IO) { runCatching { viewModel.backupStorage.clearRecords() } }
        viewModel._exportState.value = result.fold({ ResetFinished(it) }, { ExportFailed(viewModel.toUiError(it)) })
    }
}
