/*
 * Holds the state of a record detail screen. A loader for this record feeds EntriesCollector,
 * whose emissions are cast to DetailUiState and kept in a StateFlow. Until the first emission,
 * readers see a state built from the record itself, with LoadingState.
 */
package app.backup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.LoaderSource
import app.observe.UniversalRecordRepository
import app.observe.RecordBundle as RecordSnapshot
import app.paging.SnapshotLoader
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.toDetailRecord
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class RecordViewModel(
    detail: UniversalRecord,
) : ViewModel() {

    internal val record = detail.copy()
    private val snapshotHolder = SnapshotLoader(LoaderSource(UniversalRecordRepository(), 17, this))

    val loadState = snapshotHolder.loadState

    /**
     * The flow starts at the first subscriber and collects until viewModelScope ends; each
     * emission must be a DetailUiState, or the cast throws.
     */
    val uiState: StateFlow<DetailUiState> = RecordSnapshot(record.toDetailRecord())
        .let { initial -> flow { EntriesCollector(initial, snapshotHolder.results).collect(this) }.map { it as DetailUiState } }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = DetailUiState(
                snapshot = RecordSnapshot(record.toDetailRecord()),
                loadState = LoadingState,
            )
        )

    /** Reads the record again, as the retry of a failed load asks. */
    fun retry() = snapshotHolder.reload()
}
