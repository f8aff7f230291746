/*
 * Collects snapshots through a RecordSyncStep with step id 4. The shared reference it uses starts
 * as an empty list.
 */
package app.backup

import app.detail.sync.RecordSyncStep
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class HistoryFlowCollector(
    private val snapshots: Flow<Any?>,
) {
    suspend fun collect(collector: FlowCollector<RecordHistoryState>) {
        val latestHistory = Ref.ObjectRef<Any?>()
        latestHistory.element = emptyList<Any?>()
        // The cast lets the typed collector be passed where the step expects FlowCollector<Any?>.
        @Suppress("UNCHECKED_CAST")
        val snack = RecordSyncStep(latestHistory, collector as FlowCollector<Any?>, 4)
        snapshots.collect(snack)
    }
}
