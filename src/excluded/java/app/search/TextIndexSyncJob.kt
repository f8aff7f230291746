package app.search

import app.compose.list.TaggedFlowCollector

internal class TextIndexSyncJob(private val manager: SearchIndexer) {
    suspend fun run() {
        val changeRef = kotlin.jvm.internal.w_2()
        // Suspends until imageAutoIndexMode completes, republishing state on every emission.
        manager.imageAutoIndexMode.collect(TaggedFlowCollector(changeRef, 2) {
            manager.publishState()
        })
    }
}
