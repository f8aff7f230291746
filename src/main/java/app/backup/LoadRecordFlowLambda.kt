/*
 * Emits a first empty value, then the combined output of two flows.
 */
package app.backup

import app.detail.sync.RecordSyncStep
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlin.jvm.internal.Ref

/**
 * 先发出空的 [StatsUiState]，再收集两个流合并后的结果。
 */
class LoadRecordFlowLambda(private val snapshots: Flow<Any?>, private val source: Flow<Any?>) {
    /**
     * An empty StatsUiState is stored in the shared reference and emitted at once, so collectors
     * get a value even before both sources have emitted. combine only starts once each flow has
     * produced a value, then emits again whenever either one changes. Each combined value goes to
     * a RecordSyncStep that shares the same reference and collector.
     */
    suspend fun invoke(collector: FlowCollector<Any?>) {
        val snapshotRef = Ref.ObjectRef<Any?>()
        snapshotRef.element = StatsUiState()
        collector.emit(snapshotRef.element)
        combine(snapshots, source, PairCombiner(3, null) as suspend (Any?, Any?) -> Any?).collect(RecordSyncStep(snapshotRef, collector, 5))
    }
}
