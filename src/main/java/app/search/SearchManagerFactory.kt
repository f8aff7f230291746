/*
 * Builds a SearchIndexer from its parts. The factory resolves the application context and places
 * the record database and the usearch vector file under filesDir. It then creates the embedding
 * model manager and the model provider. Finally it passes these to the indexer constructor, along
 * with the settings and device-state flows.
 */
package app.search

import android.content.Context
import app.settings2.AppSettings
import app.settings2.ChargingCondition
import app.settings2.ImageIndexMode
import app.settings2.SyncEvent
import io.objectbox.BoxStore
import java.io.File
import kotlinx.coroutines.flow.StateFlow

internal object SearchManagerFactory {
    fun create(
        context: Context,
        store: BoxStore,
        semanticAutoIndexModeFlow: StateFlow<ChargingCondition>,
        chargingFlow: StateFlow<Boolean>,
        imageAutoIndexModeFlow: StateFlow<ImageIndexMode>,
        wifiFlow: StateFlow<Boolean>,
        semanticBackendModeFlow: StateFlow<SyncEvent>,
    ): SearchIndexer {
        val imageCacheLimitBytesFlow = AppSettings.imageCacheLimitBytesFlow
        // Every component built here gets the application context rather than the caller's
        // context.
        val appContext = context.applicationContext
        val dbPath = File(appContext.filesDir, "search_index.db")
        val vecPath = File(appContext.filesDir, "record_vectors.usearch")
        val config = RecordIndexDatabase(dbPath.absolutePath)
        val bridge = UsearchIndex(vecPath)
        val modelConfig = EmbeddingModelManager(appContext, semanticBackendModeFlow)
        // The lambda reads imageCacheLimitBytesFlow.value each time it is called, so the provider
        // always sees the current limit rather than a value fixed when it was built.
        val handle = ModelProvider(appContext) { imageCacheLimitBytesFlow.value }
        return SearchIndexer(
            appContext,
            store,
            config,
            bridge,
            modelConfig,
            handle,
            semanticAutoIndexModeFlow,
            chargingFlow,
            imageAutoIndexModeFlow,
            wifiFlow,
            semanticBackendModeFlow,
            imageCacheLimitBytesFlow
        )
    }
}
