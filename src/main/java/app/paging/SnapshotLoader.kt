package app.paging

import app.core.observe
import app.observe.SnapshotUpdate
import database.DatabaseProvider
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

/**
 * Runs [source] against the local store now, after every store change and on [reload]. Each run
 * is handed on as a Result, so a failed read does not end the flow and a reload can follow it.
 */
class SnapshotLoader(private val source: () -> Any?) {
    private val reloads = MutableStateFlow(0)
    private val running = MutableStateFlow(false)

    /** True while a read runs. */
    val loadState: StateFlow<Boolean> = running.asStateFlow()

    @OptIn(ExperimentalCoroutinesApi::class)
    val results: Flow<Result<Any?>> = reloads.flatMapLatest {
        observe(DatabaseProvider.store) { runCatching(source) }
            .onStart { running.value = true }
            .onEach { running.value = false }
    }

    val snapshots: Flow<SnapshotUpdate> = results.map(::SnapshotUpdate)

    fun reload() {
        running.value = true
        reloads.value++
    }
}
