/*
 * Deletes the model through config, then republishes the indexer state.
 */
package app.search

internal class ResetDownloadJob(private val manager: SearchIndexer) {
    suspend fun run() {
        manager.config.deleteModel()
        manager.publishState()
    }
}
