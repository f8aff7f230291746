/*
 * Holds three index handles and the ObjectBox store, and serves as the entry point both for
 * searches and for building short text previews. search passes this instance to searchQueryJob,
 * which later uses store to load records and buildSnippet to shape each preview. create connects a
 * background indexer to SearchRuntime and then returns an instance built from that indexer's
 * parts.
 */
package app.search

import android.content.Context
import app.settings2.AppSettings
import database.DatabaseProvider
import io.objectbox.BoxStore
import java.util.regex.Pattern
import kotlinx.coroutines.launch

class SnippetBuilder(
    val textIndex: RecordIndexDatabase,
    val ocrIndex: UsearchIndex,
    val imageIndex: EmbeddingModelManager,
    /** ObjectBox BoxStore，供取回記錄本體 */
    val store: BoxStore
) {
    /**
     * 將內文壓成單行；過長時以第一個命中的關鍵字為中心截取摘要，都未命中則截取開頭。
     */
    fun buildSnippet(body: String, terms: ArrayList<String>): String {
        val spaceFlatten = body.replace('\n', ' ')
        // Newlines become spaces and runs of whitespace collapse to one space before trimming, so
        // the length check measures the single-line text.
        val collapsed = Pattern.compile("\\s+").matcher(spaceFlatten).replaceAll(" ")
        val out = collapsed.trim()
        val previewLimit = 120
        if (out.length > previewLimit) {
            val halfWindow = 35
            // Terms are tried in list order and the first one found wins, even if a later term
            // occurs earlier in the text.
            for (term in terms) {
                val idx = out.indexOf(term, ignoreCase = true)
                if (idx < 0) continue
                val start = (idx - halfWindow).coerceAtLeast(0)
                // The window is 35 chars before the match and 65 after it. For a 200-char text
                // with a 4-char term at index 100, start 65 and end 169 give 104 chars with an
                // ellipsis on each side.
                val end = (idx + term.length + 65).coerceAtMost(out.length)
                val midSlice = out.substring(start, end)
                val prefix = if (start > 0) "…" else ""
                val suffix = if (end < out.length) "…" else ""
                return prefix + midSlice + suffix
            }
            // When no term is found, the preview is the first 120 chars followed by a single
            // ellipsis.
            return out.take(previewLimit) + "…"
        }
        return out
    }

    suspend fun search(query: String, limit: Int, filter: SearchFilter): HybridSearchOutput =
        searchQueryJob(query, limit, filter, this)

    companion object {
        /**
         * Opens the index files and the embedding model, starts the background indexer as
         * SearchRuntime's listener, and mirrors its progress into SearchRuntime.modelStatusFlow.
         */
        fun create(context: Context): SnippetBuilder {
            val store = DatabaseProvider.store
            val indexer = SearchManagerFactory.create(
                context, store, AppSettings.semanticAutoIndexModeFlow, SearchRuntime.chargingState,
                AppSettings.imageAutoIndexModeFlow, SearchRuntime.networkState, AppSettings.semanticBackendModeFlow
            )
            SearchRuntime.listener = indexer
            // Every state the indexer emits is copied for as long as indexer.scope stays active.
            indexer.scope.launch { indexer.state.collect { SearchRuntime.modelStatus.value = it } }
            return SnippetBuilder(indexer.repository, indexer.embedder, indexer.config, store)
        }
    }
}
