package app.detail.sync

import app.backup.DownloadState
import app.backup.FailedState
import app.backup.RecordHistoryState
import app.observe.HistoricalRecord
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

// Collector shared by several record flows: [kind] selects how an emitted value is mapped before it is
// forwarded to [delegate]; [resultHolder] keeps the last state (or the failure for kind 0).
// The kinds joined so far; the others stand in src/excluded/java/app/detail/sync/RecordSyncStep.kt
// and join with their loaders.
internal class RecordSyncStep(
    private val delegate: FlowCollector<Any?>,
    private val resultHolder: Ref.ObjectRef<Any?>,
    private val kind: Int
) : FlowCollector<Any?> {

    /**
     * Same fields as the primary constructor, with the holder taken first.
     */
    constructor(resultHolder: Ref.ObjectRef<Any?>, delegate: FlowCollector<Any?>, kind: Int) :
        this(delegate, resultHolder, kind)

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (kind) {
            4 -> {
                val result = value as Result<List<HistoricalRecord>>
                val cause = result.exceptionOrNull()
                val state = when {
                    cause == null -> {
                        // Stores a copy of the list so the history kept here does not follow later
                        // changes to the emitted list.
                        val history = result.getOrThrow().toList()
                        resultHolder.element = history
                        RecordHistoryState(history, DownloadState)
                    }
                    cause is CancellationException -> throw cause
                    else -> RecordHistoryState(
                        resultHolder.element as List<HistoricalRecord>,
                        FailedState("无法读取本地历史，请重试")
                    )
                }
                delegate.emit(state)
            }
            else -> throw IllegalArgumentException("RecordSyncStep kind $kind")
        }
    }
}
