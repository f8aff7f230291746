/*
 * Only while alphaAnimatable.d() is below 1f, calls c_2.c with 1f and d_2.v(550, 2,
 * emphasizedEnterCurve); otherwise it returns at once.
 */
package app.compose.list

import F7.y_2
import q.c_2
import q.d_2

class AlphaFadeIn(
    private val alphaAnimatable: c_2,
) : suspend (y_2) -> Unit {
    override suspend fun invoke(scope: y_2) {
        if ((alphaAnimatable.d() as Number).toFloat() < 1f) {
            c_2.c(
                alphaAnimatable,
                1f,
                d_2.v(550, 2, emphasizedEnterCurve),
                null,
                null,
                12,
            )
        }
    }
}
