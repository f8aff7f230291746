package app.download.ui

import app.backup.SearchViewModel
import V0.R0_2
import V0.r0_2
import V0.a

/** 搜索框提交：id 为 0 时是键盘搜索动作（收起焦点后刷新），其余为提交搜索词（写入 query、记历史并递增 tick） */
internal class SearchSubmitHandler(
    val focusManager: R0_2?,
    val viewModel: SearchViewModel,
    val id: Int
) : (Any?) -> Any? {
    override fun invoke(query: Any?): Any? {
        when (id) {
            0 -> {
                // Focus is cleared in both branches; a null focusManager skips only that step.
                if (focusManager != null) {
                    (focusManager as r0_2).a()
                }
                viewModel.refresh()
                return Unit
            }

            else -> {
                // Cast first, so a non-String argument throws before focus or state changes.
                query as String
                if (focusManager != null) {
                    (focusManager as r0_2).a()
                }
                viewModel.queryState.value = query
                viewModel.addToHistory(query)
                viewModel.refreshTick.value++
                return Unit
            }
        }
    }
}
