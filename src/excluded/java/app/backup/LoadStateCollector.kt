/*
 * Forwards every value from the holder's load-state flow into the given collector, suspending
 * until that flow completes.
 */
package app.backup

import app.state.BilibiliMetadata
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class LoadStateCollector(
    private val holder: BilibiliMetadata,
) {
    suspend fun collect(collector: FlowCollector<Any?>) {
        collector.emitAll(holder.observeLoadState.invoke())
    }
}
