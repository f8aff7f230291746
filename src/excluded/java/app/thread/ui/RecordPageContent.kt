/*
 * Renders the history page body when invoked with a padding value, a composer and a changed-flags
 * number. It reads the load state from uiState and a flag from showLoading, and forwards both to
 * EditableLoadStateView.showLoadState. A retry callback bound to the view model's retry method
 * goes along with them. The page content is a RecordDetailContent built from the remaining
 * constructor fields and passed through n0.i.d. Only viewModel, uiState and showLoading feed the
 * load-state call; every other field reaches the inner content.
 */
package app.thread.ui

import app.backup.HistoryUiState
import app.backup.HistoryViewModel
import app.core.EditableLoadStateView
import app.detail.IndexRecordActions
import app.lambdas.DetailNavigator
import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import com.dalvalor.indexrecord.data.model.UniversalRecord
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Every input is a read-only property, but uiState, showLoading, selectedFloor and highlight are
 * state holders read through value, so i sees whatever they hold when it runs.
 */
class RecordPageContent(
    val viewModel: HistoryViewModel,
    val uiState: a0_2,
    val showLoading: a0_2,
    val pageLoader: DetailNavigator,
    val pageTitle: String,
    val pageUrl: String,
    val isReply: Boolean,
    val firstRecord: UniversalRecord?,
    val selectedRecord: UniversalRecord?,
    val recordsById: LinkedHashMap<*, *>,
    val selectedFloor: a0_2,
    val onItemClick: g6.k_2,
    val floors: ArrayList<*>,
    val anchorRecord: UniversalRecord?,
    val threads: ArrayList<*>,
    val highlight: a0_2,
    val onAction: g6.n_2,
) : g6.o_2 {
    /**
     * Both branches return Unit; all output comes from the calls made on the composer.
     */
    override fun i(
        paddingArg: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any {
        val padding = paddingArg as z.n0_2
        val composer = composerArg as H_2
        val changed = (changedArg as Number).toInt()

        // dirty starts as changed. Only when neither bit of mask 6 is set does it gain 4 (if
        // composer.f(padding) is true) or 2 (if it is false), e.g. changed 0 with f false gives
        // dirty 2.
        var dirty = changed
        if (changed and 6 == 0) {
            val unchangedBit = 2
            var changedBit = unchangedBit
            if (composer.f(padding)) {
                changedBit = 4
            }
            dirty = dirty or changedBit
        }
        // Masking with 0x13 keeps bits 1, 2 and 16, so the match with 18 needs bits 2 and 16 set
        // and bit 1 clear. For example, changed 16 with f false gives dirty 18. Then composer.z()
        // decides: if it returns true, only composer.R() runs.
        val skipBits = dirty and 0x13
        val skipMask = 18
        if (skipBits == skipMask && composer.z()) {
            composer.R()
        } else {
            // The casts require uiState to hold a HistoryUiState and showLoading a Boolean;
            // anything else throws ClassCastException.
            val historyUiState = uiState.value as HistoryUiState
            val loadState = historyUiState.loading
            val value = showLoading.value as Boolean
            composer.X(13777171)
            val currentViewModel = viewModel
            val invalid = composer.h(currentViewModel)
            var remembered = composer.L()
            // A new IndexRecordActions is built only if composer.h reports the view model or
            // composer.L() returned the j_2.a marker. Otherwise the object from composer.L() is
            // reused as the retry action.
            if (invalid || remembered == androidx.compose.runtime.j_2.a) {
                // Function reference to the view model's retry()
                remembered = IndexRecordActions(
                    0,
                    currentViewModel,
                    HistoryViewModel::class.java,
                    "retry",
                    "retry()V",
                    0,
                    3,
                )
                composer.i0(remembered)
            }
            val retryFunction = remembered as m6.g_2

            composer.p(false)

            val onRetry = retryFunction as g6.a_2
            val modifier = t0.n_2.a
            // The padding passed to i is applied only here, so it reaches showLoadState's modifier
            // and is not handed to RecordDetailContent.
            val paddedModifier = z.c_2.x(modifier, padding)
            val items = threads
            val pageTitle = pageTitle
            val pageUrl = pageUrl
            val selectedRecord = selectedRecord
            val recordsById = recordsById
            val selectedFloor = selectedFloor
            val floors = floors
            val highlight = highlight
            val onAction = onAction
            val listener = pageLoader
            // isReply is passed into RecordDetailContent under this local name; the value itself
            // is unchanged.
            val requiresFirstRecordLoad = isReply
            val firstRecord = firstRecord
            val onItemClick = onItemClick
            val anchorRecord = anchorRecord
            val recordSnapshotRecreate = n0.i.d(
                465228867,
                RecordDetailContent(listener, pageTitle, pageUrl, requiresFirstRecordLoad, firstRecord, selectedRecord, recordsById, selectedFloor, onItemClick, floors, anchorRecord, items, highlight, onAction),
                composer,
            )
            // Load state, flag, retry action, padded modifier and content all go in one call; how
            // they are combined is up to showLoadState.
            EditableLoadStateView.showLoadState(loadState, value, onRetry, paddedModifier, recordSnapshotRecreate, composer, 24576)
        }
        return Unit
    }
}
