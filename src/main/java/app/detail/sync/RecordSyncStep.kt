/*
 * Maps each value a record flow emits into a UI state and forwards it downstream, with the integer
 * kind fixed at construction choosing the mapping. For the kinds that wrap values in Result, a
 * success becomes a Loaded state and a cancellation is rethrown. Any other failure builds a failed
 * state from what resultHolder already holds, so the holder must be seeded with a value of the
 * expected type before a failure can arrive. Kind 0 instead passes values through unchanged and
 * keeps any exception thrown downstream in resultHolder before rethrowing it.
 */
package app.detail.sync

import app.backup.DetailUiState
import app.backup.DoubanSubjectData
import app.backup.Loaded
import app.backup.FailedState
import app.backup.RecordHistoryState
import app.backup.RecordSnapshot2
import app.backup.StatsUiState
import app.backup.failedRecordSnapshot
import app.capture.ComputedStatsBundle
import app.observe.HistoricalRecord
import app.observe.RecordBundle
import app.observe.RecordNavigation
import app.observe.RecordWithItems
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

// Collector shared by several record flows: [kind] selects how an emitted value is mapped before it is
// forwarded to [delegate]; [resultHolder] keeps the last state (or the failure for kind 0).
// The kinds the app uses; the other (the question state) is in
// src/excluded/java/app/detail/sync/RecordSyncStep.kt.
@Suppress("UNCHECKED_CAST")
internal class RecordSyncStep(
    private val delegate: FlowCollector<Any?>,
    private val resultHolder: Ref.ObjectRef<Any?>,
    private val kind: Int
) : FlowCollector<Any?> {

    /**
     * Takes the same three values with the first two parameters swapped, and forwards them to the
     * primary constructor.
     */
    constructor(resultHolder: Ref.ObjectRef<Any?>, delegate: FlowCollector<Any?>, kind: Int) :
        this(delegate, resultHolder, kind)

    /**
     * An unsupported kind is only rejected here, with an IllegalArgumentException on the first
     * emit, not when the collector is built.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> try {
                delegate.emit(value)
            } catch (t: Throwable) {
                // The throwable stays in resultHolder after the rethrow, so any code sharing the
                // holder can inspect it once collection has failed.
                resultHolder.element = t
                throw t
            }
            1 -> {
                val result = value as Result<RecordWithItems>
                val state = when {
                    result.isFailure -> {
                        val cause = result.exceptionOrNull()
                        // Cancellation is rethrown instead of being turned into a failed state, so
                        // cancelling collection stops it rather than emitting an error.
                        if (cause is CancellationException) throw cause
                        // Reuses the snapshot from the last emitted state, so old data stays
                        // visible next to the failure; the cast fails if the holder does not
                        // already hold a DoubanSubjectData.
                        val loaded = (resultHolder.element as DoubanSubjectData).snapshot
                        DoubanSubjectData(loaded, FailedState("无法读取本地记录，请重试"))
                    }
                    else -> DoubanSubjectData(result.getOrThrow(), Loaded)
                }
                // Kind 1 stores the whole state, while kinds 3 and 4 store only the loaded data.
                resultHolder.element = state
                delegate.emit(state)
            }
            3 -> {
                val result = value as Result<RecordBundle>
                val cause = result.exceptionOrNull()
                val state = when {
                    cause == null -> {
                        val bundle = result.getOrThrow()
                        // Only successful bundles are stored, so a later failure pairs its
                        // FailedState with the last good bundle.
                        resultHolder.element = bundle
                        DetailUiState(bundle, Loaded)
                    }
                    cause is CancellationException -> throw cause
                    else -> DetailUiState(
                        resultHolder.element as RecordBundle,
                        FailedState("无法读取本地记录，请重试")
                    )
                }
                delegate.emit(state)
            }
            4 -> {
                @Suppress("UNCHECKED_CAST")
                val result = value as Result<List<HistoricalRecord>>
                val cause = result.exceptionOrNull()
                val state = when {
                    cause == null -> {
                        // toList makes a new list, so the held history is not the same list object
                        // as the one inside the result.
                        val history = result.getOrThrow().toList()
                        resultHolder.element = history
                        RecordHistoryState(history, Loaded)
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
                // The toggle picks which stats are shown: showReplies true uses
                // bundle.withReplies, false uses bundle.primaryOnly.
                val state = try {
                    val bundle = statsResult.getOrThrow()
                    StatsUiState(
                        stats = if (showReplies) bundle.withReplies else bundle.primaryOnly,
                        includeReplies = showReplies
                    )
                } catch (cancelled: CancellationException) {
                    // Cancellation is caught first so the generic Exception branch below never
                    // swallows it.
                    throw cancelled
                } catch (_: Exception) {
                    (resultHolder.element as StatsUiState).copy()
                }
                // On failure the stored state is a copy of the previous one, so a changed
                // showReplies takes effect only once stats load again.
                resultHolder.element = state
                delegate.emit(state)
            }
            6 -> {
                val result = value as Result<RecordNavigation>
                val cause = result.exceptionOrNull()
                val child = when {
                    cause == null -> result.getOrThrow().let {
                        RecordSnapshot2(it.current, it.previous, it.next, it.children, it.childrenByKind, it.siblings, Loaded)
                    }
                    cause is CancellationException -> throw cause
                    else -> failedRecordSnapshot(resultHolder)
                }
                // The holder keeps the last emitted snapshot, whether loaded or failed, and
                // failedRecordSnapshot is handed the holder itself.
                resultHolder.element = child
                delegate.emit(child)
            }
            else -> throw IllegalArgumentException("RecordSyncStep kind $kind")
        }
    }
}
