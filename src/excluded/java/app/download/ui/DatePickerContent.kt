/*
 * Passes the shared J1_2 selection holder, which SearchCallback builds, to I1_2.b from inside a
 * composable lambda, with every other argument null or false, whatever kind holds.
 */
package app.download.ui

import Y.I1_2
import Y.J1_2

class DatePickerContent(
    @JvmField val state: J1_2,
    @JvmField val kind: Int,
) : g6.o_2 {

    override fun i(scope: Any?, composerArg: Any?, changedArg: Any?): Any {
        return when (kind) {
            0 -> {
                val composer = composerArg as androidx.compose.runtime.H_2
                val changed = (changedArg as Number).toInt()
                // Changed 16 with z() true only calls R(); changed 17 or 0 fails the 0x11 test, so
                // I1_2.b runs.
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    I1_2.b(state, null, null, null, null, null, false, null, composer, 0)
                }
                S5.A_2.a
            }
            else -> {
                val composer = composerArg as androidx.compose.runtime.H_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    I1_2.b(state, null, null, null, null, null, false, null, composer, 0)
                }
                S5.A_2.a
            }
        }
    }
}
