package app.backup

import app.observe.HistoricalRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class HistoryFlowCollector(
    private val snapshots: Flow<Any?>,
) {
    suspend fun collect(collector: FlowCollector<RecordHistoryState>) {
        // History accumulator starts empty. Upstream errors are not caught here.
        val latestHistory = Ref.ObjectRef<List<HistoricalRecord>>()
        latestHistory.element = emptyList()
        val snack = I7.z_2(latestHistory, collector, 4)
        snapshots.collect(snack)
    }
}
