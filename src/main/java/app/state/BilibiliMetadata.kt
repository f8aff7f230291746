package app.state

import app.backup.MarkDisabled
import app.backup.MarkEnabled
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

/**
 * Holds one screen's load from the local store. [loader] returns the flow that reads it (a new
 * value at each change of the store); [snapshots] hands each value on as a [Result], a read failure
 * as a failed one, and reads again from the start at each [retry]. [stateFlow] is true while a read
 * runs and no value has come yet.
 */
class BilibiliMetadata(private val loader: () -> Any?) {
    @JvmField
    val refreshButtonState = MutableStateFlow(false)
    val stateFlow: StateFlow<Boolean> = refreshButtonState.asStateFlow()
    private val attempts = MutableStateFlow(0)

    @OptIn(ExperimentalCoroutinesApi::class)
    @Suppress("UNCHECKED_CAST")
    val snapshots: Flow<Result<Any?>> = attempts.flatMapLatest {
        (loader() as Flow<Any?>)
            .map { Result.success(it) }
            .catch { emit(Result.failure(it)) }
            .onStart(MarkEnabled(this, null) as suspend FlowCollector<Result<Any?>>.() -> Unit)
            .onEach(MarkDisabled(this, null) as suspend (Result<Any?>) -> Unit)
    }

    fun retry() {
        attempts.value++
    }
}
