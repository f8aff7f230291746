/*
 * Starts one ImageEmbedJob per request on the IO dispatcher inside the caller's scope, then waits
 * for all of them and returns their responses in request order.
 */
package app.search

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.async

class ParallelSearch(
    private val requests: List<ImageIndexRow>,
    private val searcher: SearchIndexer
) {
    suspend fun CoroutineScope.runAll(): List<IncrementalIndexer.BatchEmbedResponse> {
        val requestDeferreds = requests.map { request ->
            async(Dispatchers.IO) { ImageEmbedJob(searcher, request).run() }
        }
        return requestDeferreds.awaitAll()
    }
}
