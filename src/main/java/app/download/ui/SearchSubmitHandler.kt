/*
 * Handles search-field submission: both branches clear focus when a FocusManager is present, then
 * id 0 only refreshes, while any other id stores the text as the query, adds it to history and
 * increments refreshTick.
 */
package app.download.ui

import androidx.compose.ui.focus.FocusManager
import app.backup.SearchViewModel

/** 搜索框提交：id 为 0 时是键盘搜索动作（收起焦点后刷新），其余为提交搜索词（写入 query、记历史并递增 tick） */
internal class SearchSubmitHandler(
    val focusManager: FocusManager?,
    val viewModel: SearchViewModel,
    val id: Int
) : (Any?) -> Any? {
    override fun invoke(query: Any?): Any? {
        when (id) {
            0 -> {
                if (focusManager != null) {
                    focusManager.clearFocus()
                }
                viewModel.refresh()
                return Unit
            }

            else -> {
                query as String
                if (focusManager != null) {
                    focusManager.clearFocus()
                }
                viewModel.queryState.value = query
                viewModel.addToHistory(query)
                // The tick changes even when the submitted query equals the current one.
                viewModel.refreshTick.value++
                return Unit
            }
        }
    }
}
