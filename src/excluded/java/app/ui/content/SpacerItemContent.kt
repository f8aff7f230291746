/*
 * Singleton content lambda that calls z.c_2.h with y0_2.e(t0.n_2.a, 32), unless changed and 17
 * equals 16 and composer.z() holds.
 */
package app.ui.content

import androidx.compose.runtime.H_2
import z.y0_2

object SpacerItemContent : (B.c_2, H_2, Int) -> Unit {
    override fun invoke(item: B.c_2, composer: H_2, changed: Int) {
        if ((changed and 17) == 16 && composer.z()) {
            composer.R()
        } else {
            z.c_2.h(composer, y0_2.e(t0.n_2.a, 32))
        }
    }
}
