/*
 * Collects the indexer's gpuActiveFlow through a TaggedFlowCollector whose callback republishes
 * indexer state.
 */
package app.search

import app.compose.list.TaggedFlowCollector

internal class KeyFlowSyncJob(private val manager: SearchIndexer) {
    suspend fun run() {
        val changeRef = kotlin.jvm.internal.w_2()
        manager.gpuActiveFlow.collect(TaggedFlowCollector(changeRef, 2) {
            manager.publishState()
        })
    }
}
