/*
 * Loads one subject record for its detail screen and exposes the result as state flows. A store
 * built on DetailRecordLoader supplies a Boolean state and a snapshot flow. detailFlow starts from
 * the record with no items while loading, then passes store snapshots through SnapshotCollector
 * with a reference that the collection step updates. On a read error it emits the last kept
 * snapshot again with a failed state, and retry asks the loader to reload.
 */
package app.backup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.observe.CachedStoreHolder
import app.observe.RecordWithItems
import app.store.BilibiliMetadata
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.toDetailRecord
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlin.jvm.internal.Ref

class RecordViewModel2(record: UniversalRecord) : ViewModel() {
    private val detailRecord = record.toDetailRecord()
    private val store = BilibiliMetadata(DetailRecordLoader(CachedStoreHolder(), record, 0))
    val state: StateFlow<Boolean> = store.state
    val detailFlow: StateFlow<Any?> = flow<Any?> {
        val snapshotRef = Ref.ObjectRef<Any?>()
        // The starting value matches the stateIn initial value below: the record, no items, still
        // loading.
        snapshotRef.element = DoubanSubjectData(RecordWithItems(detailRecord, emptyList()), LoadingState)
        emitAll(
            SnapshotCollector(store.snapshots, snapshotRef, 0)
                .catch { error ->
                    if (error is CancellationException) throw error
                    // Reads whatever the collection step last stored, so any items already loaded
                    // stay visible after the failure.
                    val last = snapshotRef.element as DoubanSubjectData
                    emit(
                        DoubanSubjectData(
                            snapshot = last.snapshot,
                            loading = FailedState("无法读取本地记录，请重试")
                        )
                    )
                }
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.Lazily,
        DoubanSubjectData(
            snapshot = RecordWithItems(
                record = detailRecord,
                items = emptyList()
            ),
            loading = LoadingState
        )
    )

    /** Reads the subject again, as the retry of a failed load asks. */
    fun retry() = store.loader.reload()
}
