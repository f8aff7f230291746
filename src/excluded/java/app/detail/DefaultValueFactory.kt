/*
 * Maps an integer id to a starting value, such as a Compose state holder, a plain constant or
 * null, a color wrapper, a sealed-class serializer for CodeHighlight, or an object from another
 * package. The id is fixed when the instance is built, and each no-argument invoke evaluates the
 * matching branch again.
 */
package app.detail

import A0.G_2
import A0.c0_2
import T.x0_2
import T.z0_2
import T7.D_2
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import app.highlight.HighlightTheme
import app.ui.TabFilter
import dev.snipme.highlights.model.CodeHighlight
import kotlinx.serialization.SealedClassSerializer

/**
 * Supplies initial values for lazily created state, composition locals and serializers, selected by [id].
 */
class DefaultValueFactory(val id: Int) : () -> Any? {
    override fun invoke(): Any? {
        // Ids 0 to 28 have their own branches, and any other id, including a negative one, falls
        // to T7.t.a.
        return when (this.id) {
            0 -> Unit
            1 -> mutableStateOf(HighlightTheme.DEFAULT)
            // Ids 2 and 4 return separate mutableStateOf(false) holders, and each call creates a
            // new one.
            2 -> mutableStateOf(false)
            3 -> mutableStateOf(TabFilter.ALL)
            4 -> mutableStateOf(false)
            5 -> mutableIntStateOf(0)
            6 -> mutableStateOf(null)
            7 -> {
                val color = G_2.c(1308617531)
                c0_2(color)
            }
            8 -> null
            9 -> r1.j_2(0L)
            10 -> r1.j_2(0L)
            11 -> false
            12 -> null
            // The subclass array and the serializer array are matched by index, so P5.c_2 pairs
            // with P5.a_2.a and P5.k_2 pairs with P5.i.a; reordering only one array breaks that
            // match.
            13 -> SealedClassSerializer(
                "dev.snipme.highlights.model.CodeHighlight",
                CodeHighlight::class,
                arrayOf(P5.c_2::class, P5.k_2::class),
                arrayOf(P5.a_2.a, P5.i.a)
            )
            // Ids 14 through 21 each evaluate S7.c_2() again on every call.
            14 -> S7.c_2()
            15 -> S7.c_2()
            16 -> S7.c_2()
            17 -> S7.c_2()
            18 -> S7.c_2()
            19 -> S7.c_2()
            20 -> S7.c_2()
            21 -> S7.c_2()
            22 -> M7.d_2.n
            23 -> x0_2(1L)
            24 -> null
            25 -> z0_2()
            26 -> T.l_2.a
            27 -> D_2.b
            28 -> T7.w_2.b
            else -> T7.t.a
        }
    }
}
