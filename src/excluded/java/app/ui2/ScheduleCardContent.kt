/*
 * Builds a padded card column whose header row holds only a lazily built icon and a heading. Below
 * it sits a container showing title, and then either an empty-list message or the chart, a details
 * section and the item list, all driven by items and selectedState. selectedState feeds the
 * chart's current value, backs the chart's change handler and decides whether the details are
 * visible. Each b0 is matched by a later p(true), and each X by a later p(false).
 */
package app.ui2

import A0.c0_2
import E6.Y_2
import H0.I_2
import H0.z_2
import S5.A_2
import Y.G4_2
import Y.P4
import Y.c2_2
import Y.p2
import Y.s2_2
import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.p_2
import app.core.ScheduleIcons
import app.core.StringResources
import app.lambdas.HashCombiner
import app.stats.BarChartComposables
import app.ui.content.ScreenContentLambda
import app.ui.content.SelectedItemContent
import app.ui.content.StateUpdaters
import p.C_2
import z.t0_2
import z.w_2
import z.y0_2

/** Card content with a header, a title chip, the chart and the item list. */
class ScheduleCardContent(
    val items: List<Any>,
    val selectedIndex: Int,
    val selectedState: a0_2<Int?>,
    val expandedKeys: Set<String>,
    val title: String,
) : g6.o_2<w_2, H_2, Int, A_2> {
    override fun i(scope: w_2, composer: H_2, changed: Int): A_2 {
        // Takes the R() path only when changed masked with 0x11 equals 16 and composer.z() is
        // true. changed = 0x10 can skip, while 0x01 or 0x11 always build.
        if ((changed and 0x11) == 16 && composer.z()) {
            composer.R()
        } else {
            val modifier = t0.n_2.a
            val padding = 16f
            val paddedModifier = z.c_2.y(modifier, padding)
            val columnMeasure = z.u_2.a(z.j_2.c, t0.b_2.x, composer, 0)
            // Every node reads key hash, locals and materialized modifier before b0, then calls
            // k(constructor) when composer.S is set or l0 otherwise, then sets measure policy,
            // locals, key hash and modifier in that order.
            val columnHash = composer.T.hashCode()
            val columnLocals = composer.l()
            val columnModifier = t0.a_2.d(composer, paddedModifier)
            val constructor = U0.g_2.b
            composer.b0()
            if (composer.S) {
                composer.k(constructor)
            } else {
                composer.l0()
            }
            val setMeasurePolicy = U0.g_2.f
            p_2.G(composer, setMeasurePolicy, columnMeasure)
            val setLocals = U0.g_2.e
            p_2.G(composer, setLocals, columnLocals)
            val setKeyHash = U0.g_2.g
            p_2.G(composer, setKeyHash, columnHash)
            val applyKeyHash = U0.g_2.h
            p_2.C(composer, applyKeyHash)
            val setModifier = U0.g_2.d
            p_2.G(composer, setModifier, columnModifier)

            // Header row with icon and title
            val fullWidth = y0_2.d(modifier, 1.0f)
            val spaceBetween = z.j_2.g
            val centerVertically = t0.b_2.v
            val headerMeasure = t0_2.a(spaceBetween, centerVertically, composer, 54)
            val headerHash = composer.T.hashCode()
            val headerLocals = composer.l()
            val headerModifier = t0.a_2.d(composer, fullWidth)
            composer.b0()
            if (composer.S) {
                composer.k(constructor)
            } else {
                composer.l0()
            }
            p_2.G(composer, setMeasurePolicy, headerMeasure)
            p_2.G(composer, setLocals, headerLocals)
            HashCombiner.setCompositeKeyHash(headerHash, composer, setKeyHash, composer, applyKeyHash)
            p_2.G(composer, setModifier, headerModifier)

            val spacing = 8f
            val titleMeasure = t0_2.a(z.j_2.g(spacing), centerVertically, composer, 54)
            val titleHash = composer.T.hashCode()
            val titleLocals = composer.l()
            val titleModifier = t0.a_2.d(composer, modifier)
            composer.b0()
            if (composer.S) {
                composer.k(constructor)
            } else {
                composer.l0()
            }
            p_2.G(composer, setMeasurePolicy, titleMeasure)
            p_2.G(composer, setLocals, titleLocals)
            HashCombiner.setCompositeKeyHash(titleHash, composer, setKeyHash, composer, applyKeyHash)
            p_2.G(composer, setModifier, titleModifier)

            // The icon vector is built once and cached
            var icon = ScheduleIcons.cachedIcon
            // Built only while ScheduleIcons.cachedIcon is null and then stored back, so the path
            // and the hands list are assembled once and later passes reuse the vector.
            if (icon == null) {
                val builder = H0.e_2("Filled.Schedule", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = I_2.a
                val black = A0.v_2.b
                val fill = c0_2(black)
                val path = Y_2(1, false)
                path.w(11.99f, 2.0f)
                path.n(6.47f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
                path.y(4.47f, 10.0f, 9.99f, 10.0f)
                path.n(17.52f, 22.0f, 22.0f, 17.52f, 22.0f, 12.0f)
                path.x(17.52f, 2.0f, 11.99f, 2.0f)
                path.m()
                path.w(12.0f, 20.0f)
                path.o(-4.42f, 0.0f, -8.0f, -3.58f, -8.0f, -8.0f)
                path.y(3.58f, -8.0f, 8.0f, -8.0f)
                path.y(8.0f, 3.58f, 8.0f, 8.0f)
                path.y(-3.58f, 8.0f, -8.0f, 8.0f)
                path.m()
                // The path part is added first and the hands part second, each with its own c0_2
                // fill of the same A0.v_2.b value; builder.b() runs only after both are added.
                H0.e_2.a(builder, path.a, fill)
                val handsFill = c0_2(black)
                // hands is a list of H0 node objects rather than a Y_2 path, and it goes through
                // the same H0.e_2.a call as the path's node list.
                val hands = ArrayList<Any>(32)
                hands.add(H0.n_2(12.5f, 7.0f))
                hands.add(H0.l_2(11.0f))
                hands.add(z_2(6.0f))
                hands.add(H0.u_2(5.25f, 3.15f))
                hands.add(H0.u_2(0.75f, -1.23f))
                hands.add(H0.u_2(-4.5f, -2.67f))
                hands.add(H0.j_2.c)
                H0.e_2.a(builder, hands, handsFill)
                icon = builder.b()
                ScheduleIcons.cachedIcon = icon
            }
            // The description and heading come from string resources; the icon goes through y0_2.m
            // with 20f and is tinted with the theme's a.a.
            val iconDescription = StringResources.stringResource(2131624431, composer)
            val theme = s2_2.a
            val iconTint = (composer.j(theme) as p2).a.a
            c2_2.b(icon, iconDescription, y0_2.m(modifier, 20f), iconTint, composer, 384, 0)
            val heading = StringResources.stringResource(2131624430, composer)
            val headingStyle = (composer.j(theme) as p2).b.h
            P4.b(heading, null, 0L, 0L, j1.k_2.q, 0L, null, 0L, 0, false, 0, 0, headingStyle, composer, 1572864, 0, 131006)
            // Two p(true) calls in a row end the title row and then the header row. Since there is
            // no total text here, anything added to the header row beside the title row must go
            // between these two calls.
            composer.p(true)
            composer.p(true)
            // 6f separates the header from the title container, less than the 16f padding used
            // before the chart area.
            z.c_2.h(composer, y0_2.e(modifier, 6f))
            // G4_2.a wraps the title text from ScreenContentLambda(title, 14). Its colour is the
            // theme's a.h passed to A0.v_2.b with 0.6f, and spacing (8f) is passed to G.g_2.a.
            G4_2.a(null, G.g_2.a(spacing), A0.v_2.b(0.6f, (composer.j(theme) as p2).a.h), 0L, 0.0f, 0.0f, null,
                    n0.i.d(-1496002033, ScreenContentLambda(title, 14), composer), composer, 12582912, 121)
            z.c_2.h(composer, y0_2.e(modifier, padding))
            val list = items
            // An empty list shows only the message in the theme's a.A colour, with no extra
            // modifier, and leaves out the chart, details and item list.
            if (list.isEmpty()) {
                composer.X(-1722214337)
                P4.b(StringResources.stringResource(2131624017, composer), null, (composer.j(theme) as p2).a.A, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262138)
                composer.p(false)
            } else {
                composer.X(-1722058438)
                val state = selectedState
                val value = state.value
                composer.X(221549701)
                val stateChanged = composer.f(state)
                var remembered = composer.L()
                // StateUpdaters(7, state) is made only when f(state) returns true or L() returns
                // the empty object; otherwise the stored handler is reused as the chart's change
                // callback.
                if (stateChanged || remembered === androidx.compose.runtime.j_2.a) {
                    remembered = StateUpdaters(7, state)
                    composer.i0(remembered)
                }
                @Suppress("UNCHECKED_CAST")
                val onValueChange = remembered as g6.k_2<Int?, A_2>
                composer.p(false)
                val keys = expandedKeys
                BarChartComposables.Chart(list, selectedIndex, value, onValueChange, keys, 175, composer, 196608)
                // Details are shown only while the selection points at an existing item
                val visible: Boolean
                // visible needs a non-null state.value that indices.b accepts; a null value gives
                // false without calling T5.o_2.f.
                if (state.value != null) {
                    val indices = T5.o_2.f(list)
                    val current = state.value
                    if (current != null && indices.b(current)) {
                        visible = true
                    } else {
                        visible = false
                    }
                } else {
                    visible = false
                }
                // The details content gets the same state and list as the chart, so it follows the
                // selection held in selectedState.
                C_2.c(visible, null, p.S_2.e(null, 3).a(p.S_2.d(null, 15)), p.S_2.f(null, 3).a(p.S_2.i(null, 15)), null,
                        n0.i.d(-64027728, SelectedItemContent(state, 13, list), composer), composer, 1600518, 18)
                // 12f separates the details from the item list, which is built from the same list.
                z.c_2.h(composer, y0_2.e(modifier, 12f))
                BarChartComposables.ItemList(list, composer, 0)
                composer.p(false)
            }
            composer.p(true)
        }
        return A_2.a
    }
}
