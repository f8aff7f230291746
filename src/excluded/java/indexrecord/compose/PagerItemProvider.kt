/*
 * Adapts pager content to the lazy layout item interface: the item count comes from
 * itemProvider.k().a, keys come from keyMapping with itemProvider.l as fallback, and index lookup
 * goes through keyMapping. e() composes one item through s_2.b, passing state.y_3 and a B.k_2
 * content lambda, then stores a B.l_2 built from the original changed value in the scope returned
 * by r().
 */
package indexrecord.compose

import androidx.compose.foundation.lazy.layout.E_2
import androidx.compose.foundation.lazy.layout.g0_2
import androidx.compose.foundation.lazy.layout.s_2
import androidx.compose.runtime.H_2

class PagerItemProvider(
    @JvmField val state: ImageIndexMode,
    @JvmField val itemProvider: PagerContent,
    @JvmField val keyMapping: g0_2
) : E_2 {

    override fun a(): Int = itemProvider.k().a
    override fun b(i1: Int): Any = keyMapping.d(i1) ?: itemProvider.l(i1)
    override fun d(o: Any): Int = keyMapping.c(o)

    override fun e(
        index: Int,
        key: Any,
        composer: H_2,
        changed: Int
    ) {
        composer.Z(-1201380429)

        var dirty = changed
        val indexChanged = composer.d(index)
        // Each argument adds one of two bits: index 4 or 2, key 32 or 16, this 256 or 128. With
        // changed 0 and nothing changed, dirty is 146, which makes the second argument of O false.
        dirty = dirty or if (indexChanged) 4 else 2

        val keyChanged = composer.h(key)
        dirty = dirty or when (keyChanged) {
            true -> 32
            else -> 16
        }

        val pagerStateChanged = composer.f(this)
        dirty = dirty or when (pagerStateChanged) {
            true -> 256
            else -> 128
        }

        if (!composer.O(dirty and 1, (dirty and 0x93) != 146)) {
            composer.R()
        } else {
            s_2.b(
                key,
                index,
                state.y_3,
                n0.i.d(
                    1142237095,
                    B.k_2(index, 3, this),
                    composer
                ),
                composer,
                ((dirty shr 3) and 0xe) or 0xc00 or ((dirty shl 3) and 0x70)
            )
        }
        val scope = composer.r()
        if (scope != null) {
            scope.d = B.l_2(this, index, key, changed, 2)
        }
    }

    /**
     * Equality and hash use only itemProvider, so instances with different state or keyMapping
     * still compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PagerItemProvider) return false
        return itemProvider == other.itemProvider
    }

    override fun hashCode(): Int = itemProvider.hashCode()
}
