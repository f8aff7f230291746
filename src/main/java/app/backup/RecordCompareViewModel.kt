/*
 * Holds the state for comparing two history snapshots of a record. A metadata holder supplies the
 * snapshot and load flows. historyState turns those snapshots into a RecordHistoryState that
 * starts empty and Idle. compare orders the two chosen snapshots by capture time, publishes a diff
 * state carrying only the two snapshots, and then launches a ComparisonLoader that fills in the
 * sections or the error flag.
 */
package app.backup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.observe.HistoricalRecord
import app.observe.RecordFlowSource
import app.state.BilibiliMetadata
import app.ui.content.SwitchingTask
import com.dalvalor.indexrecord.data.model.UniversalRecord
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class RecordCompareViewModel(record: UniversalRecord) : ViewModel() {
    val record = record.copy()
    val stateHolder = BilibiliMetadata(SwitchingTask(RecordFlowSource(), 18, this))
    val stateFlow = stateHolder.stateFlow

    /**
     * Collection starts when the first subscriber arrives (Lazily) and then runs for the lifetime
     * of viewModelScope.
     */
    val historyState =
        flow { HistoryFlowCollector(stateHolder.snapshots).collect(this) }
            .stateIn(
                viewModelScope,
                SharingStarted.Lazily,
                RecordHistoryState(emptyList(), Idle),
            )

    val leftSelected = MutableStateFlow<HistoricalRecord?>(null)
    val leftSelectedFlow = leftSelected.asStateFlow()
    val rightSelected = MutableStateFlow<HistoryDiffState?>(null)
    val rightSelectedFlow = rightSelected.asStateFlow()

    var compareJob: Job? = null
    fun compare(first: HistoricalRecord, second: HistoricalRecord) {
        // Cancelling the previous job keeps an older, slower comparison from overwriting
        // rightSelected after a newer one starts.
        compareJob?.cancel()
        // Equal capture times keep the given order. For example, times 200 and 100 are swapped, so
        // the snapshot at 100 becomes the old side.
        val ordered = if (first.record.captureTime <= second.record.captureTime) {
            Pair(first, second)
        } else {
            Pair(second, first)
        }
        val oldSnapshot = ordered.first
        val newSnapshot = ordered.second
        rightSelected.value = HistoryDiffState(oldSnapshot, newSnapshot)
        compareJob = viewModelScope.launch {
            ComparisonLoader(this@RecordCompareViewModel, oldSnapshot, newSnapshot).load()
        }
    }

    fun retry() = stateHolder.retry()
}
