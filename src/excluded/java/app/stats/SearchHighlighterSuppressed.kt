package app.stats

import app.ui.components.ErrorItem
import app.ui.components.ResultFailure
import app.ui.components.ResultHolder

// Moved out of SearchHighlighter.kt, which is built: this helper of the error reporting waits for
// the classes it names.

/**
 * 若 suppressed 异常中尚无 ResultFailure，则把 entriesProvider 返回的条目包装为 ResultFailure 附加上去。
 *
 * @param entriesProvider 返回条目的回调，可能返回 null。
 * @return 是否存在可附加的数据。回调本身抛出的异常会代替 ResultFailure 被附加。
 */
fun Throwable.attachSuppressed(
    entriesProvider: () -> ResultHolder<ErrorItem>?
): Boolean {
    // Returns false without calling entriesProvider when a ResultFailure is already attached, so
    // repeated calls attach at most one.
    if (suppressedExceptions.any { it is ResultFailure }) return false

    var hasData = false
    val attached: Throwable? = try {
        val entries = entriesProvider()
        if (entries != null) {
            hasData = if (entries.requireDetail) {
                entries.items.any { it.detail != null }
            } else {
                entries.items.isNotEmpty()
            }
        }
        // The non-null assertion holds because hasData can only become true inside the entries !=
        // null branch.
        if (hasData) ResultFailure(entries!!) else null
    } catch (cause: Throwable) {
        cause
    }

    if (attached != null) {
        addSuppressed(attached)
    }
    return hasData
}
