/*
 * Loads a thread for the history screen and exposes it as state flows for the UI. A store built
 * around a CollectionLoader supplies both a state flow and a snapshot flow. historyFlow starts
 * from a bare snapshot of the given record, then passes the store's snapshots through
 * SnapshotCollector, which shares one reference with the collection step so the latest snapshot
 * stays reachable. If reading fails, the last kept snapshot is emitted again with a failed state,
 * and retry asks the loader to read once more.
 */
package app.backup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.CollectionLoader
import app.observe.DefaultStoreHolder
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

class HistoryViewModel(record: UniversalRecord) : ViewModel() {
    /**
     * Converted once here, then reused for both the first stored snapshot and the flow's initial
     * value.
     */
    internal val detailRecord = record.toDetailRecord()
    private val store = BilibiliMetadata(CollectionLoader(DefaultStoreHolder(), 19, this))
    /**
     * Passed straight from the store, so it is the same flow the store updates.
     */
    val state: StateFlow<Any?> = store.state
    /** 收集快照流；读取失败时保留最近的快照并标记为失败状态 */
    val historyFlow: StateFlow<Any?> = flow<Any?> {
        // Shared with the collection step, so the catch block below can reach the latest snapshot.
        val snapshotRef = Ref.ObjectRef<Any?>()
        // Uses the default LoadingState and empty lists, so the screen shows the record as loading
        // before any snapshot arrives.
        snapshotRef.element = RecordSnapshot2(detailRecord)
        // Case 1 is not 0, so SnapshotCollector takes its second branch for this flow.
        emitAll(
            SnapshotCollector(store.snapshots, snapshotRef, 1).catch { error ->
                if (error is CancellationException) throw error
                // The cast needs the shared reference to still hold a RecordSnapshot2 when the
                // error arrives.
                val snapshot = snapshotRef.element as RecordSnapshot2
                // Every loaded field is copied unchanged and only the load state becomes failed,
                // so the screen keeps its content beside the error.
                emit(
                    RecordSnapshot2(
                        current = snapshot.current,
                        previous = snapshot.previous,
                        next = snapshot.next,
                        floors = snapshot.floors,
                        repliesByParent = snapshot.repliesByParent,
                        replies = snapshot.replies,
                        loading = FailedState("无法读取本地记录，请重试")
                    )
                )
            }
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.Lazily,
        RecordSnapshot2(detailRecord)
    )

    /** Reads the thread again, as the retry of a failed load asks. */
    fun retry() = store.loader.reload()
}
