/*
 * Supplies a lazy list with its item count, keys, content types and item content, drawn from a
 * CaptureTask and a g0_2 key map. e wraps each item in s_2.b, together with DownloadState's pinned
 * items and an ItemContentLambda. It then registers a ComposeLambda of kind 0 so the same index
 * and key can run e again.
 */
package app.lambdas

import androidx.compose.foundation.lazy.layout.E_2
import androidx.compose.foundation.lazy.layout.g0_2
import androidx.compose.foundation.lazy.layout.s_2
import androidx.compose.runtime.H_2

class RecordItemProvider(
    val state: DownloadState,
    val itemsSource: CaptureTask,
    val sizes: ListItemScope,
    val keyMap: g0_2
) : E_2 {

    override fun a(): Int = itemsSource.getIntervals().size

    override fun b(index: Int): Any? {
        // 获取原始稳定 Key
        val rawKey = keyMap.d(index)

        // When the map holds no key for this index, the source's own key is used.
        return rawKey ?: itemsSource.getKey(index)
    }

    override fun c(index: Int): Any? = itemsSource.getContentType(index)

    override fun d(key: Any?): Int = keyMap.c(key)

    override fun e(index: Int, key: Any?, composer: H_2, changed: Int) {
        composer.Z( -462424778)

        // 合并参数变更位：index、key 与当前实例
        var bits = changed or (if (composer.d(index)) 0b0100 else 0b0010) or
            (if (composer.h(key)) 0b100000 else 0b010000) or
            (if (composer.f(this@RecordItemProvider)) 0b100000000 else 0b010000000)

        // Example: with changed 0 and all three checks false, bits is 0b10010010. Masking gives
        // 0b10010010, so O receives false.
        if (composer.O(
                bits and 0b1,
                bits and 0b10010011 != 0b10010010
            )
        ) {
            // The last argument moves the index bits up by 3 and the key bits down by 3, plus
            // 0xc00. For example, 0b0100 becomes 0b0100000 and 0b100000 becomes 0b0100, matching
            // s_2.b's key-then-index order.
            s_2.b(
                key,
                index,
                state.pinnedItems,
                n0.i.d(-824725566, ItemContentLambda(index, 0, this@RecordItemProvider), composer),
                composer,
                (bits shr 3 and 0b1110) or 0xc00 or (bits shl 3 and 0b1110000)
            )
        } else {
            composer.R()
        }

        val endGroup = composer.r()
        if (endGroup != null) {
            endGroup.d = ComposeLambda(this@RecordItemProvider, index, key, changed, 0)
        }
    }

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is RecordItemProvider) return false

        // Equality and hashCode look only at itemsSource, so providers with different state or key
        // maps still compare equal.
        return this.itemsSource == other.itemsSource
    }


    override fun hashCode(): Int = itemsSource.hashCode()
}
