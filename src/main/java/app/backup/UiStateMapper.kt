/*
 * Returns a copy with the given sort, and the copy sorts its items again.
 */
package app.backup

import app.observe.SortOrder

internal fun QuestionDetailUiState.mapUiState(sort: SortOrder): QuestionDetailUiState {
    return copy(sort = sort)
}
