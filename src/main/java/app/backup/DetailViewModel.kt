/*
 * Holds the detail screen's state for one record. A loader streams snapshot updates,
 * snapshotCollectJob folds them into UI states, and each state is combined with the latest sort
 * choice. A new snapshot or a new sort yields a copy whose answer list is sorted again, and retry
 * asks the loader to reload.
 */
package app.backup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.LoaderSource
import app.mapping.SnapshotTransform
import app.observe.GlobalStoreHolder as DetailRepository
import app.observe.SortOrder
import app.observe.toImmutable
import app.paging.SnapshotLoader
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.toDetailRecord
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class DetailViewModel(initialDetail: UniversalRecord) : ViewModel() {

    internal val detail = initialDetail.toDetailRecord()

    /**
     * VOTEUP matches QuestionDetailUiState's default sort, so the initial value and the first
     * combined state agree on order.
     */
    private val sortState = MutableStateFlow(SortOrder.VOTEUP)

    private val loader = SnapshotLoader(LoaderSource(DetailRepository(), 16, this))

    val loadState = loader.loadState

    /**
     * Lazily starts collecting at the first subscriber and keeps collecting until viewModelScope
     * ends; until an update arrives, readers see the detail made immutable, with loading status.
     */
    val uiState: StateFlow<QuestionDetailUiState> = snapshotCollectJob(detail, loader.snapshots)
        .combine(sortState) { state, sort -> state.mapUiState(sort) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = QuestionDetailUiState(
                snapshot = detail.toImmutable(SnapshotTransform(8)),
            )
        )

    /** The sort chips: answers are ordered again by [sort]. */
    fun changeSort(sort: SortOrder) {
        sortState.value = sort
    }

    fun retry() = loader.reload()
}
