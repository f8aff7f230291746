/*
 * A composable lambda with no state of its own. When the group cannot be skipped, it calls P4.b
 * with the string from r6_2.a(2131623998, composer), most other arguments null, zero or false, and
 * the composer passed through; the scope argument is never read.
 */
package app.ui2

import Y.P4
import androidx.compose.runtime.Composer
import app.core.r6_2
import z.v0_2

object TextButtonLabel : (v0_2, Composer, Int) -> Unit {
    override fun invoke(scope: v0_2, composer: Composer, changed: Int) {
        // Skip recomposition when the inputs are unchanged
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            P4.b(
                r6_2.a(2131623998, composer),
                null,
                0L,
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                composer,
                0,
                0,
                262142,
            )
        }
    }
}
