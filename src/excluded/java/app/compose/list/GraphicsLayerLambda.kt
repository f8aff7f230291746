/*
 * Reads alphaState.value on every invoke and hands it to the scope: as a float to n for kind 0, to
 * a draw call for kind 1, and as a float to b otherwise.
 */
package app.compose.list

import A0.W
import androidx.compose.runtime.Y0_2

/** Groups several single-argument lambdas that read a State value, selected by [kind]. */
internal class GraphicsLayerLambda(
    private val alphaState: Y0_2<Any>,
    private val kind: Int
) : g6.k_2 {
    override fun invoke(scope: Any?): Unit {
        when (kind) {
            0 -> {
                (scope as W).n((alphaState.value as Number).toFloat())
            }
            1 -> {
                val drawScope = scope as C0.d_2
                val v = (alphaState.value as A0.v_2).a
                // Kind 1 needs an A0.v_2 value and skips drawing when c(v, A0.v_2.h) is true.
                if (!A0.v_2.c(v, A0.v_2.h)) {
                    C0.d_2.M(drawScope, v, 0L, 0L, 0f, 126)
                }
            }
            else -> {
                (scope as W).b((alphaState.value as Number).toFloat())
            }
        }
    }
}
