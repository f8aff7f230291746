/*
 * Emits X4_2.a() through c2_2.b with y0_2.m(t0.n_2.a, 16), then c_2.h with y0_2.q(t0.n_2.a, 6),
 * then a P4.b text whose wording depends on count.
 */
package app.download.ui

import androidx.compose.runtime.H_2
import app.core.X4_2
import app.core.r6_2
import Y.P4
import Y.c2_2
import z.c_2
import z.y0_2
import z.v0_2

class OutlinedButtonLabel(
    val count: Int,
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val scope = p1 as v0_2
        val composer = p2 as H_2
        val changed = (p3 as Number).toInt()
        // When changed and 17 equals 16 and z() returns true, it returns right after R() without
        // emitting anything.
        if ((changed and 17) == 16 && composer.z()) {
            composer.R()
            return Unit
        }
        val icon = X4_2.a()
        c2_2.b(
            icon,
            null,
            y0_2.m(t0.n_2.a, 16),
            0L,
            composer,
            432,
            8
        )
        c_2.h(
            composer,
            y0_2.q(t0.n_2.a, 6)
        )
        // A count of 3 passes 3 into r6_2.b(2131624292), while zero or any negative count falls
        // back to r6_2.a(2131624290).
        val arg: String = if (count > 0) {
            composer.X(-1119736850)
            val str = r6_2.b(
                2131624292,
                arrayOf<Any>(count),
                composer
            )
            composer.p(false)
            str
        } else {
            composer.X(-1119622305)
            val importStr = r6_2.a(2131624290, composer)
            composer.p(false)
            importStr
        }
        P4.b(
            arg,
            null,
            0L,
            0L,
            null,
            0L,
            null,
            0L,
            0,
            false,
            1,
            0,
            null,
            composer,
            0,
            24576,
            245758
        )
        return Unit
    }

}
