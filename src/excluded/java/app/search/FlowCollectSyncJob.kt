/*
 * Collects the indexer's cpuActiveFlow through a TaggedFlowCollector whose callback republishes
 * indexer state.
 */
package app.search

import app.compose.list.TaggedFlowCollector

internal class FlowCollectSyncJob(private val manager: SearchIndexer) {
    suspend fun run() {
        val changeRef = kotlin.jvm.internal.w_2()
        manager.cpuActiveFlow.collect(TaggedFlowCollector(changeRef, 2) {
            manager.publishState()
        })
    }
}
