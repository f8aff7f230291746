/*
 * Collects chargingFlow through TaggedFlowCollector into IndexerStateCollector kind 2; run
 * suspends for as long as collection lasts.
 */
package app.search

import app.compose.list.TaggedFlowCollector
import kotlin.jvm.internal.w_2

internal class TextActiveWatcher(
    private val owner: SearchIndexer,
) {
    suspend fun run() {
        val flow = owner.chargingFlow
        val ref = w_2()
        flow.collect(TaggedFlowCollector(ref, 2, IndexerStateCollector(owner, 2)))
    }
}
