package app.detail.sync

import app.backup.DownloadState
import app.backup.FailedState
import app.backup.RecordHistoryState
import app.backup.StatsUiState
import app.capture.ComputedStatsBundle
import app.observe.HistoricalRecord
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

// Collector shared by several record flows: [kind] selects how an emitted value is mapped before it is
// forwarded to [delegate]; [resultHolder] keeps the last state (or the failure for kind 0).
// The kinds joined so far; the others (detail and navigation states) stand in
// src/excluded/java/app/detail/sync/RecordSyncStep.kt and join with the detail loaders.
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

    override suspend fun emit(value: Any?) {
        when (kind) {
            // Kind 0 passes values through unchanged and only stores a failure thrown downstream
            // before rethrowing it, so the holder is left unchanged when emission succeeds.
            0 -> try {
                delegate.emit(value)
            } catch (t: Throwable) {
                resultHolder.element = t
                throw t
            }
            4 -> {
                @Suppress("UNCHECKED_CAST")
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
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val (statsResult, showReplies) = value as Pair<Result<ComputedStatsBundle>, Boolean>
                // A failure reuses a copy of the previous stats state, so the new showReplies flag
                // is ignored until the stats load again. Errors that are not Exceptions propagate.
                val state = try {
                    val bundle = statsResult.getOrThrow()
                    StatsUiState(
                        stats = if (showReplies) bundle.withReplies else bundle.primaryOnly,
                        includeReplies = showReplies
                    )
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (_: Exception) {
                    (resultHolder.element as StatsUiState).copy()
                }
                resultHolder.element = state
                delegate.emit(state)
            }
            else -> throw IllegalArgumentException("RecordSyncStep kind $kind")
        }
    }
}
