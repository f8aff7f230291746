/*
 * Describes the search screen state. Its defaults describe an idle, empty search with no error.
 */
package app.backup

import app.search.SearchResultItem

data class SearchUiState(
    val query: String = "",
    val isSearching: Boolean = false,
    val highlightTerms: List<String> = emptyList(),
    val results: List<SearchResultItem> = emptyList(),
    val usedVectorSearch: Boolean = false,
    val searchError: String? = null,
)
