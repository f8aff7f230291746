/*
 * Folds a stream of snapshot updates into successive screen states, starting from the seed made
 * immutable. An upstream error becomes a Failed update that is applied and emitted like any other
 * update, after which the flow ends.
 */
package app.backup

import app.mapping.SnapshotTransform
import app.observe.SnapshotUpdate
import app.observe.toImmutable
import com.dalvalor.indexrecord.data.model.DetailRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

internal fun snapshotCollectJob(
    seed: DetailRecord,
    snapshots: Flow<SnapshotUpdate>,
): Flow<QuestionDetailUiState> = flow {
    var snapshot = seed.toImmutable(SnapshotTransform(9))
    snapshots
        .catch { error -> emit(SnapshotUpdate.Failed(error)) }
        .collect { update ->
            snapshot = update.applyTo(snapshot)
            emit(QuestionDetailUiState(snapshot, update.loadState))
        }
}
