/*
 * Wraps a flow so each collection runs a RecordSyncStep that shares one snapshot reference.
 */
package app.backup

import app.detail.sync.RecordSyncStep
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/** 将 [flow] 的每个值交给由 [caseId] 选出的收集器处理，并共享 [snapshotRef]。 */
class SnapshotCollector(private val flow: Flow<Any?>, private val snapshotRef: Ref.ObjectRef<Any?>, private val caseId: Int) : Flow<Any?> {
    /**
     * Each collect call collects the wrapped flow again. caseId 0 chooses step 1, and any other
     * value, for example 1, chooses step 6.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) = when (caseId) {
        0 -> flow.collect(RecordSyncStep(collector, snapshotRef, 1))
        else -> flow.collect(RecordSyncStep(collector, snapshotRef, 6))
    }
}
