/*
 * Feeds every downloadStateFlow value into IndexerStateCollector kind 0, suspending while
 * collecting.
 */
package app.search

internal class DownloadStateWatcher(
    private val owner: SearchIndexer,
) {
    suspend fun run() {
        val config = owner.config
        val collector = IndexerStateCollector(owner, 0)
        config.downloadStateFlow.collect(collector)
    }
}
