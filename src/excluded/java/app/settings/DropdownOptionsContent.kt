/*
 * Emits one menu item per option, in list order, each with its text slot, an optional label slot,
 * a row background and a click action. When the test on i and c.z() says to skip, c.R() runs and
 * nothing is emitted.
 */
package app.settings

import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.j_2
import app.lambdas.DeferredAction
import Y.p2
import Y.s2_2
import z.w_2

// Dropdown menu entries; the selected option gets a highlighted background.
class DropdownOptionsContent(
    val options: List<*>,
    val label: ((Any?, H_2, Int) -> Unit)?,
    val selected: Enum<*>,
    val onSelect: (Any?) -> Unit,
    val changedFlags: Int,
    val itemContent: (Any?, H_2, Int) -> Unit,
    val state: a0_2,
) : (w_2, H_2, Int) -> Unit {
    override fun invoke(card: w_2, c: H_2, i: Int) {
        if (i and 0x11 != 16 || !c.z()) {
            options.forEach { option ->
                c.X(1231477587)
                // A null label leaves the item without a label slot instead of wrapping one.
                val rememberedLabel = if (label == null) {
                    null
                } else {
                    n0.i.d(-547256682, TextSlotContent(label, option, changedFlags, 0), c)
                }
                c.p(false)
                val modifier = t0.n_2.a
                c.X(1231485756)
                // Only the option equal to selected takes its colour from the looked-up s2_2.a
                // value; all others get A0.v_2.g.
                val selectedItem = if (option == selected) {
                    (c.j(s2_2.a) as p2).a.r
                } else {
                    A0.v_2.g
                }
                c.p(false)
                val rowModifier = s.y_2.f(modifier, selectedItem, A0.G_2.b)
                val rememberedItemContent = n0.i.d(1766245328, TextSlotContent(itemContent, option, changedFlags, 1), c)
                c.X(-2046833963)
                val changed = c.f(onSelect) or c.h(option)
                var clickAction = c.L()
                // The stored action is rebuilt only when onSelect or this option changed, or when
                // nothing was stored yet.
                if (changed || clickAction == j_2.a) {
                    clickAction = DeferredAction(onSelect, option, state, 7)
                    c.i0(clickAction)
                }
                val onClick = clickAction as () -> Unit
                c.p(false)
                Y.m_2.b(rememberedItemContent, onClick, rowModifier, rememberedLabel, false, null, null, c, 6, 0x1f0)
            }
        } else {
            c.R()
        }
    }
}
