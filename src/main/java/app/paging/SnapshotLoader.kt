package app.paging

import app.core.observe
import app.observe.SnapshotUpdate
import app.state.BilibiliMetadata
import database.DatabaseProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map

/**
 * Runs [source] against the local store now and after every store change, through the store
 * loader of the history screens: each read is handed on as a Result, and [reload] reads again after
 * a failure.
 */
class SnapshotLoader(source: () -> Any?) {
    private val holder = BilibiliMetadata { observe(DatabaseProvider.store) { source() } }

    /** True while a read runs. */
    val loadState: StateFlow<Boolean> = holder.stateFlow

    val results: Flow<Result<Any?>> = holder.snapshots

    val snapshots: Flow<SnapshotUpdate> = results.map(::SnapshotUpdate)

    fun reload() = holder.retry()
}
