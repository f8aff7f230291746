package app.search

internal class ResetDownloadJob(private val manager: SearchIndexer) {
    suspend fun run() {
        // Marked false before deleting, so the model never appears ready while missing.
        manager.state.value = false
        manager.config.deleteModel()
        manager.publishState()
    }
}
