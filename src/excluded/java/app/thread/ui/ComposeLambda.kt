/*
 * Two composable bodies share one three-argument function class and are chosen by kind. The SPACER
 * and VIEW_ALL_REPLIES_LABEL instances expose them. The second argument is the composer, the third
 * holds the changed flags, and the first is ignored.
 */
package app.thread.ui

import Y.P4
import Y.p2
import Y.s2_2
import androidx.compose.runtime.H_2
import z.y0_2

class ComposeLambda(val kind: Int) : (Any?, Any?, Any?) -> Any? {

    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = composerArg as H_2
                val changed = (changedArg as Number).toInt()
                // The body is skipped through composer.R() only when bit 4 of changed is set, bit
                // 0 is clear and composer.z() is true: changed 16 masks to 16 and can skip, while
                // changed 17 masks to 17 and always emits.
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    z.c_2.h(composer, y0_2.e(t0.n_2.a, 24))
                }
                return Unit
            }

            else -> {
                val composer = composerArg as H_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    // Any kind other than 0 lands here and passes the fixed label string to P4.b,
                    // together with the value read from composer.j(s2_2.a).
                    P4.b(
                        "查看全部已记录回复",
                        y0_2.d(t0.n_2.a, 1.0f), 0L, 0L,
                        null, 0L, q1.k_2(5), 0L, 0,
                        false, 0, 0,
                        (composer.j(s2_2.a) as p2).b.o,
                        composer, 54, 0, 130044
                    )
                }
                return Unit
            }
        }
    }

    companion object {
        @JvmField
        val SPACER = ComposeLambda(0)

        @JvmField
        val VIEW_ALL_REPLIES_LABEL = ComposeLambda(1)
    }
}
