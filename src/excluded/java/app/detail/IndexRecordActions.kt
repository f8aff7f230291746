/*
 * Runs one no-argument action chosen by the index fixed at construction. Most indices cast the
 * bound receiver to a view model and call one method on it. Indices 7 to 9 ignore the receiver and
 * act on SearchRuntime.listener. The constructor passes its arguments to the base class in a
 * different order from the one it receives them in. invoke returns Unit on every path, so callers
 * get only side effects. Any index outside 0 to 28 falls to the else branch, which clears the
 * error on an AutoBackupViewModel.
 */
package app.detail

import android.content.SharedPreferences

import androidx.lifecycle.P_2

import app.backup.AutoBackupViewModel
import app.backup.AutoBackupViewModelDeleteFile
import app.backup.BackupTarget
import app.backup.CompletedResult
import app.backup.DetailViewModel
import app.backup.ExportViewModelExportCoroutine
import app.backup.HistoryViewModel
import app.backup.RecordListViewModel
import app.backup.RecordViewModel
import app.backup.SearchViewModel
import app.backup.UnavailableImpl

import app.search.SearchRuntime
import app.search.SyncJob

// Bound function reference; [index] selects which target is invoked.
class IndexRecordActions(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val index: Int
) : kotlin.jvm.internal.j_2(arity, flags, owner, boundReceiver, name, signature), Function0<Any?> {

    /**
     * Each branch casts the bound receiver to the type that branch expects, so a mismatched index
     * and receiver throws ClassCastException. Branches 7 to 9 use SearchRuntime.listener instead
     * of the receiver.
     */
    override fun invoke(): Any? {
        when (index) {
            0 -> (receiver as DetailViewModel).loader.reload()
            1 -> (receiver as HistoryViewModel).loader.reload()
            2 -> (receiver as RecordViewModel).loader.reload()
            3 -> (receiver as RecordListViewModel).loader.reload()
            4 -> (receiver as SearchViewModel).clearFilters()
            5 -> (receiver as SearchViewModel).clearSearchHistory()
            6 -> (receiver as SearchViewModel).clearFilters()
            7 -> {
                // With no listener registered, this branch and branches 8 and 9 do nothing.
                val indexer = SearchRuntime.listener
                if (indexer != null) {
                    // showOnboarding gets true and both prompts get false, and refreshState runs
                    // only after all three have been updated.
                    indexer.showOnboarding.l(null, true)
                    indexer.showIndexPrompt.l(null, false)
                    indexer.showImagePrompt.l(null, false)
                    indexer.refreshState()
                }
            }
            8 -> {
                val indexer = SearchRuntime.listener
                if (indexer != null) {
                    indexer.showOnboarding.l(null, false)
                    // The counts are read once, and both prompt checks below use this one
                    // snapshot.
                    val counts = indexer.repository.indexingCounts()
                    // The text prompt needs all three conditions: the charging condition is not
                    // met for the current charging setting, the model is downloaded, and some text
                    // is pending or queued. For example, pendingText 0 with queuedText 3 still
                    // qualifies.
                    if (!indexer.chargingCondition.value.isMet(indexer.chargingSetting.value) &&
                        indexer.config.isModelDownloaded() &&
                        (counts.pendingText > 0 || counts.queuedText > 0)
                    ) {
                        // Neither prompt is reset to false here, so a prompt whose condition fails
                        // keeps whatever value it had before.
                        indexer.showIndexPrompt.l(null, true)
                    }
                    // Unlike the text prompt, the image prompt does not require a downloaded
                    // model.
                    if (!indexer.imageIndexMode.value.isMet(indexer.imageSetting.value) &&
                        (counts.pendingImages > 0 || counts.queuedImages > 0)
                    ) {
                        indexer.showImagePrompt.l(null, true)
                    }
                    // These three calls run in this order whether or not either prompt was raised.
                    indexer.refreshState()
                    indexer.continueSetup()
                    indexer.setupEvents.r(Unit)
                }
            }
            9 -> {
                val indexer = SearchRuntime.listener
                if (indexer != null) {
                    // The sync work is launched as a SyncJob in the listener's scope.
                    F7.B_2.s(indexer.scope, null, SyncJob(indexer, null), 3)
                }
            }
            10 -> (receiver as SearchViewModel).clearImageCache()
            11 -> (receiver as SearchViewModel).downloadModel()
            12 -> (receiver as SearchViewModel).pauseModelDownload()
            13 -> (receiver as SearchViewModel).cancelModelDownload()
            14 -> (receiver as SearchViewModel).deleteModel()
            15 -> (receiver as AutoBackupViewModel).clearError()
            16 -> (receiver as AutoBackupViewModel).clearError()
            17 -> (receiver as AutoBackupViewModel).clearError()
            18 -> (receiver as AutoBackupViewModel).clearError()
            19 -> (receiver as AutoBackupViewModel).clearError()
            20 -> (receiver as AutoBackupViewModel).clearError()
            21 -> (receiver as AutoBackupViewModel).clearError()
            22 -> (receiver as AutoBackupViewModel).clearError()
            23 -> {
                val viewModel = receiver as AutoBackupViewModel
                val saveState = viewModel.saveState
                // Only a CompletedResult triggers deletion; any other saveState value leaves it
                // unchanged and launches nothing.
                val ready = saveState.value as? CompletedResult
                if (ready != null) {
                    // saveState is replaced before the coroutine starts, so a repeated call no
                    // longer finds the CompletedResult and does not launch a second delete for the
                    // same result.
                    saveState.l(null, UnavailableImpl)
                    // The captured result is handed to the delete coroutine, launched in the scope
                    // that P_2.i returns for this view model.
                    F7.B_2.s(P_2.i(viewModel), M7.d_2.n, AutoBackupViewModelDeleteFile(ready, null), 2)
                }
            }
            24 -> (receiver as AutoBackupViewModel).clearError()
            25 -> (receiver as AutoBackupViewModel).clearError()
            26 -> {
                val viewModel = receiver as AutoBackupViewModel
                // The raw-data flag is read once at call time, so later changes to
                // includeRawDataFlow do not affect this export.
                val enabled: Boolean = viewModel.includeRawDataFlow.value
                viewModel.exportRecords(
                    BackupTarget.DATABASE,
                    "index_record_backup",
                    ExportViewModelExportCoroutine(viewModel, enabled, 0)
                )
            }
            27 -> {
                val viewModel = receiver as AutoBackupViewModel
                // The markdown export does not read includeRawDataFlow.
                viewModel.exportRecords(BackupTarget.MARKDOWN, "index_record_markdown", C.f_2(13, viewModel))
            }
            28 -> {
                val viewModel = receiver as AutoBackupViewModel
                val enabled: Boolean = viewModel.includeRawDataFlow.value
                // Same as branch 26, but with the DELTA_ARCHIVE target, its own name and 1 in
                // place of 0 as the coroutine's last argument.
                viewModel.exportRecords(
                    BackupTarget.DELTA_ARCHIVE,
                    "index_record_backup_delta",
                    ExportViewModelExportCoroutine(viewModel, enabled, 1)
                )
            }
            else -> (receiver as AutoBackupViewModel).clearError()
        }
        return Unit
    }
}
