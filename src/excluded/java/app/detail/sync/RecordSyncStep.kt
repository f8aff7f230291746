package app.detail.sync

import app.backup.DetailUiState
import app.backup.DoubanSubjectData
import app.backup.DownloadState
import app.backup.FailedState
import app.backup.QuestionDetailUiState
import app.backup.RecordHistoryState
import app.backup.RecordSnapshot2
import app.backup.StatsUiState
import app.backup.failedRecordSnapshot
import app.capture.ComputedStatsBundle
import app.observe.ImmutableDetailRecord
import app.observe.RecordBundle
import app.observe.RecordNavigation
import app.observe.RecordWithItems
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

// Collector shared by several record flows: [kind] selects how an emitted value is mapped before it is
// forwarded to [delegate]; [resultHolder] keeps the last state (or the failure for kind 0).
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
        // Kinds 0, 1, 3, 4, 5 and 6 (pass-through, the Douban subject, the generic detail, the
        // snapshot history, the statistics and the thread view) stand in src/main/java/app/detail/sync/RecordSyncStep.kt.
        when (kind) {
            2 -> {
                val result = value as Result<ImmutableDetailRecord>
                val cause = result.exceptionOrNull()
                if (cause is CancellationException) throw cause
                val loadState = when {
                    result.isSuccess -> {
                        // Only a success replaces the stored record, so a later failure shows the
                        // last good record with a failed load state.
                        resultHolder.element = result.getOrThrow()
                        DownloadState
                    }
                    else -> FailedState("无法读取本地记录，请重试")
                }
                delegate.emit(
                    QuestionDetailUiState(
                        detailRecord = resultHolder.element as ImmutableDetailRecord,
                        loadState = loadState
                    )
                )
            }
        }
    }
}
