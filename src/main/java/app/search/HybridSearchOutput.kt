/*
 * Holds a query's results, highlight terms, vector-search flag and optional error.
 */
package app.search

data class HybridSearchOutput(
    val query: String,
    val highlightTerms: List<String>,
    val results: List<SearchResultItem>,
    val usedVectorSearch: Boolean,
    val errorMessage: String? = null
)
