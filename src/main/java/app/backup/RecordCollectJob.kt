package app.backup

import app.observe.RecordBundle
import app.observe.SnapshotUpdate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the generic detail's state for each read of the record: the last record read (the seed
 * until one succeeds) with the load state of that read.
 */
internal suspend fun FlowCollector<DetailUiState>.recordCollectJob(seed: RecordBundle, snapshots: Flow<SnapshotUpdate>) {
    var snapshot = seed
    snapshots.collect { update ->
        snapshot = update.applyTo(snapshot)
        emit(DetailUiState(snapshot, update.loadState))
    }
}
