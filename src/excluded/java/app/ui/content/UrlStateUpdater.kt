/*
 * Implements a two-argument callback that writes a url list into urlsState and an index into
 * indexState. Every kind, including any unlisted one, performs the same two writes in that order.
 */
package app.ui.content

import androidx.compose.runtime.a0_2

/** Stores the picked urls and the selected index into their states. */
class UrlStateUpdater(
    @JvmField val kind: Int,
    @JvmField val urlsState: a0_2,
    @JvmField val indexState: a0_2,
) : (Any?, Any?) -> Any {
    /**
     * p1 must be a List and p2 an Int, or the casts throw before either state changes.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        val urls = p1 as List<*>
        val index = p2 as Int
        when (kind) {
            0 -> {
                urlsState.value = urls
                indexState.value = index
                return Unit
            }
            1 -> {
                urlsState.value = urls
                indexState.value = index
                return Unit
            }
            2 -> {
                urlsState.value = urls
                indexState.value = index
                return Unit
            }
            3 -> {
                urlsState.value = urls
                indexState.value = index
                return Unit
            }
            else -> {
                urlsState.value = urls
                indexState.value = index
                return Unit
            }
        }
    }
}
