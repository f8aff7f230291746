/*
 * Emits one search run into a collector. The first state is a searching state that keeps the
 * highlights and results read from the owner's searchState, so the old list stays on screen; one
 * final state follows. SearchViewModel creates a runner for each query, filter, limit or refresh
 * change.
 */
package app.backup

import app.search.SearchFilter
import app.search.SearchRuntime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/** 按当前查询/过滤器执行混合检索 —— 发布三段式状态流，由调用方观察。 */
class SearchRunner(
    private val owner: SearchViewModel,
    private val query: String,
    private val filter: SearchFilter,
    private val limit: Int,
) {
    suspend fun run(out: FlowCollector<SearchUiState>) {
        val current = owner.searchState.value
        out.emit(
            SearchUiState(
                query = query,
                isSearching = true,
                highlightTerms = current.highlightTerms,
                results = current.results,
                usedVectorSearch = current.usedVectorSearch,
                searchError = null,
            ),
        )

        val runtime = SearchRuntime.currentIndex()
        if (runtime == null) {
            // Without a loaded index, the run ends with a state that holds only the query.
            out.emit(SearchUiState(query = query))
            return
        }

        // The search runs on the IO dispatcher. A thrown error becomes a state with its message,
        // or the exception's class name when the message is null. An index error message is kept
        // only when there are no results.
        runCatching { withContext(Dispatchers.IO) { runtime.search(query, limit, filter) } }
            .onSuccess { output ->
                out.emit(
                    SearchUiState(
                        query = output.query,
                        isSearching = false,
                        highlightTerms = output.highlightTerms,
                        results = output.results,
                        usedVectorSearch = output.usedVectorSearch,
                        searchError = output.errorMessage.takeIf { output.results.isEmpty() },
                    ),
                )
            }
            .onFailure { error ->
                out.emit(
                    SearchUiState(
                        query = query,
                        isSearching = false,
                        searchError = error.message ?: error.javaClass.simpleName,
                    ),
                )
            }
    }
}
