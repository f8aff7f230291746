/*
 * Collects the indexer's imageActiveFlow through a TaggedFlowCollector whose callback republishes
 * indexer state.
 */
package app.search

import app.compose.list.TaggedFlowCollector

internal class ImageIndexSyncJob(private val manager: SearchIndexer) {
    suspend fun run() {
        val changeRef = kotlin.jvm.internal.w_2()
        manager.imageActiveFlow.collect(TaggedFlowCollector(changeRef, 2) {
            manager.publishState()
        })
    }
}
