package app.search

import app.compose.list.TaggedFlowCollector
import kotlin.jvm.internal.w_2

internal class TextFlowWatcher(
    private val owner: SearchIndexer,
) {
    /**
     * Collects semanticAutoIndexMode. Each value reaches IndexerStateCollector kind 1 through
     * TaggedFlowCollector.
     */
    suspend fun run() {
        val flow = owner.semanticAutoIndexMode
        val ref = w_2()
        flow.collect(TaggedFlowCollector(ref, 2, IndexerStateCollector(owner, 1)))
    }
}
