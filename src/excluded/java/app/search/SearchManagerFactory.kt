package app.search

import android.content.Context
import app.settings2.AppSettings
import io.objectbox.BoxStore
import java.io.File

internal object SearchManagerFactory {
    fun create(
        context: Context,
        store: BoxStore,
        autoIndexModeFlow: I7.O_2<*>,
        textAutoIndexModeFlow: I7.O_2<*>,
        imageAutoIndexModeFlow: I7.O_2<*>,
        searchFlow: I7.O_2<*>,
        backendModeFlow: I7.O_2<*>,
    ): SearchIndexer {
        // Read through the lambda below on each call, so cache limit changes apply without
        // rebuilding the file store.
        val imageCacheLimitBytesFlow = AppSettings.imageCacheLimitBytesFlow
        // Application context avoids holding an Activity; both index files live in the app's
        // private files directory.
        val appContext = context.applicationContext
        val dbPath = File(appContext.filesDir, "search_index.db")
        val vecPath = File(appContext.filesDir, "record_vectors.usearch")
        val config = RecordIndexDatabase(dbPath.absolutePath)
        val bridge = VectorSearchBridge(vecPath)
        val modelConfig = EmbeddingModelManager(appContext, backendModeFlow)
        val handle = ImageFileStore(appContext) { imageCacheLimitBytesFlow.value }
        return SearchIndexer(
            appContext,
            store,
            config,
            bridge,
            modelConfig,
            handle,
            autoIndexModeFlow,
            textAutoIndexModeFlow,
            imageAutoIndexModeFlow,
            searchFlow,
            backendModeFlow,
            imageCacheLimitBytesFlow
        )
    }
}
