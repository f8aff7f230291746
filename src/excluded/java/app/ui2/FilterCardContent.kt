/*
 * Builds a padded card column with three parts: a header row holding a lazily built vector icon, a
 * title and the formatted sum of all item counts; a row with one chip per TextRangeFactory value;
 * and either an empty-list message or the chart, a details section and the item list.
 * selectedState is shared three ways: its value feeds the chart, a handler built around it is the
 * chart's change callback, and it decides whether the details are visible. Every b0 call is
 * matched by a later p(true), and every X call by a later p(false).
 */
package app.ui2

import A0.c0_2
import E6.Y_2
import H0.I_2
import S5.A_2
import Y.P4
import Y.W1
import Y.c2_2
import Y.p2
import Y.s2_2
import Y.v0_2
import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.p_2
import app.capture.BarData
import app.capture.TextRangeFactory
import app.core.StringResources
import app.core.TimelineIcons
import app.lambdas.DeferredAction
import app.lambdas.HashCombiner
import app.stats.BarChartComposables
import app.stats.ComposeErrors
import app.ui.content.ScreenContentLambda
import app.ui.content.SelectedItemContent
import app.ui.content.StateUpdaters
import p.C_2
import z.t0_2
import z.w_2
import z.y0_2

/** Card content with a header, range filter chips, the chart and the item list. */
class FilterCardContent(
    val items: List<BarData>,
    val selectedIndex: Int,
    val selectedState: a0_2<Int?>,
    val expandedKeys: Set<String>,
    val selectedTab: TextRangeFactory,
    val onSelect: g6.k_2<TextRangeFactory, A_2>,
) : g6.o_2<w_2, H_2, Int, A_2> {
    override fun i(scope: w_2, composer: H_2, changed: Int): A_2 {
        // The body runs unless changed masked with 0x11 equals exactly 16 and composer.z() also
        // returns true. For example, changed = 0x10 masks to 16 and may take the R() path at the
        // end, while changed = 0x11 masks to 17 and always builds the content.
        if ((changed and 0x11) != 16 || !composer.z()) {
            val modifier = t0.n_2.a
            // padding (16f) is reused for the space between the chip row and the chart area, and
            // gap (12f) for the spaces after the header and before the item list.
            val padding = 16f
            val paddedModifier = z.c_2.y(modifier, padding)
            val columnMeasure = z.u_2.a(z.j_2.c, t0.b_2.x, composer, 0)
            val columnHash = composer.T.hashCode()
            val columnLocals = composer.l()
            val columnModifier = t0.a_2.d(composer, paddedModifier)
            val constructor = U0.g_2.b
            composer.b0()
            // Every node here follows one sequence: key hash, locals and materialized modifier are
            // read first, then b0, then k(constructor) when composer.S is set or l0 otherwise,
            // then the setters.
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
            // Setting the key hash is followed by p_2.C with the apply setter before the modifier
            // is set; the header and title rows do these two steps through
            // HashCombiner.setCompositeKeyHash with the same setters.
            p_2.G(composer, setKeyHash, columnHash)
            val applyKeyHash = U0.g_2.h
            p_2.C(composer, applyKeyHash)
            val setModifier = U0.g_2.d
            p_2.G(composer, setModifier, columnModifier)

            // Header row: icon and title on the left, total on the right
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
            var icon = TimelineIcons.cachedIcon
            // Built only while TimelineIcons.cachedIcon is null, and the result is stored back, so
            // later passes skip the path commands and reuse the same vector.
            if (icon == null) {
                val builder = H0.e_2("Filled.Timeline", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = I_2.a
                val fill = c0_2(A0.v_2.b)
                val path = Y_2(1, false)
                path.w(23.0f, 8.0f)
                path.o(0.0f, 1.1f, -0.9f, 2.0f, -2.0f, 2.0f)
                path.o(-0.18f, 0.0f, -0.35f, -0.02f, -0.51f, -0.07f)
                path.v(-3.56f, 3.55f)
                path.n(16.98f, 13.64f, 17.0f, 13.82f, 17.0f, 14.0f)
                path.o(0.0f, 1.1f, -0.9f, 2.0f, -2.0f, 2.0f)
                path.y(-2.0f, -0.9f, -2.0f, -2.0f)
                path.o(0.0f, -0.18f, 0.02f, -0.36f, 0.07f, -0.52f)
                path.v(-2.55f, -2.55f)
                path.n(10.36f, 10.98f, 10.18f, 11.0f, 10.0f, 11.0f)
                path.y(-0.36f, -0.02f, -0.52f, -0.07f)
                path.v(-4.55f, 4.56f)
                path.n(4.98f, 15.65f, 5.0f, 15.82f, 5.0f, 16.0f)
                path.o(0.0f, 1.1f, -0.9f, 2.0f, -2.0f, 2.0f)
                path.y(-2.0f, -0.9f, -2.0f, -2.0f)
                path.y(0.9f, -2.0f, 2.0f, -2.0f)
                path.o(0.18f, 0.0f, 0.35f, 0.02f, 0.51f, 0.07f)
                path.v(4.56f, -4.55f)
                path.n(8.02f, 9.36f, 8.0f, 9.18f, 8.0f, 9.0f)
                path.o(0.0f, -1.1f, 0.9f, -2.0f, 2.0f, -2.0f)
                path.y(2.0f, 0.9f, 2.0f, 2.0f)
                path.o(0.0f, 0.18f, -0.02f, 0.36f, -0.07f, 0.52f)
                path.v(2.55f, 2.55f)
                path.n(14.64f, 12.02f, 14.82f, 12.0f, 15.0f, 12.0f)
                path.y(0.36f, 0.02f, 0.52f, 0.07f)
                path.v(3.55f, -3.56f)
                path.n(19.02f, 8.35f, 19.0f, 8.18f, 19.0f, 8.0f)
                path.o(0.0f, -1.1f, 0.9f, -2.0f, 2.0f, -2.0f)
                path.x(23.0f, 6.9f, 23.0f, 8.0f)
                path.m()
                // The path is added with fill only after its last command m(), and builder.b()
                // runs after that single part is added.
                H0.e_2.a(builder, path.a, fill)
                icon = builder.b()
                TimelineIcons.cachedIcon = icon
            }
            val iconDescription = StringResources.stringResource(2131624429, composer)
            val theme = s2_2.a
            val iconTint = (composer.j(theme) as p2).a.a
            c2_2.b(icon, iconDescription, y0_2.m(modifier, 20f), iconTint, composer, 384, 0)
            val title = StringResources.stringResource(2131624428, composer)
            val titleStyle = (composer.j(theme) as p2).b.h
            P4.b(title, null, 0L, 0L, j1.k_2.q, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 1572864, 0, 131006)
            // Matches the title row's b0, so the total text that follows is a sibling of the title
            // row inside the header row.
            composer.p(true)

            // Sums count across all items; an empty list gives 0, and counts 3, 5 and 2 give 10,
            // which is passed as the only format argument.
            var total = 0
            for (item in items) {
                total += item.count
            }
            val totalText = StringResources.formatStringResource(2131624432, arrayOf<Any>(total), composer)
            val totalTheme = s2_2.a
            val totalStyle = (composer.j(totalTheme) as p2).b.n
            // Unlike the title, which passes 0L, the total takes its colour from the theme's a.A,
            // the same colour the empty-list message uses.
            P4.b(totalText, null, (composer.j(totalTheme) as p2).a.A, 0L, null, 0L, null, 0L, 0, false, 0, 0, totalStyle, composer, 0, 0, 131066)
            composer.p(true)

            val gap = 12f
            z.c_2.h(composer, y0_2.e(modifier, gap))

            // Row of filter chips, one per range
            val chipsModifier = y0_2.d(modifier, 1.0f)
            val chipsMeasure = t0_2.a(z.j_2.g(spacing), t0.b_2.u, composer, 6)
            val chipsHash = composer.T.hashCode()
            val chipsLocals = composer.l()
            val chipsMaterialized = t0.a_2.d(composer, chipsModifier)
            val chipsConstructor = U0.g_2.b
            composer.b0()
            if (composer.S) {
                composer.k(chipsConstructor)
            } else {
                composer.l0()
            }
            p_2.G(composer, U0.g_2.f, chipsMeasure)
            p_2.G(composer, U0.g_2.e, chipsLocals)
            p_2.G(composer, U0.g_2.g, chipsHash)
            p_2.C(composer, U0.g_2.h)
            p_2.G(composer, U0.g_2.d, chipsMaterialized)
            composer.X(-2074557601)
            // One chip per TextRangeFactory constant, in declaration order.
            val ranges = TextRangeFactory.values()
            val empty = androidx.compose.runtime.j_2.a
            for (range in ranges) {
                // Labels are chosen by ordinal and only ordinals 0 to 2 have a string, so a
                // further constant added to TextRangeFactory throws through
                // ComposeErrors.noWhenBranch until a branch is added here.
                val label = when (range.ordinal) {
                    0 -> {
                        composer.X(-169281324)
                        val text = StringResources.stringResource(2131624443, composer)
                        composer.p(false)
                        text
                    }
                    1 -> {
                        composer.X(-169278189)
                        val text = StringResources.stringResource(2131624445, composer)
                        composer.p(false)
                        text
                    }
                    2 -> {
                        composer.X(-169275118)
                        val text = StringResources.stringResource(2131624442, composer)
                        composer.p(false)
                        text
                    }
                    else -> throw ComposeErrors.noWhenBranch(-169283373, composer, false)
                }
                val selected = selectedTab
                // selectedTab is a single constant and ranges holds all constants, so exactly one
                // chip is marked selected on each pass.
                val isSelected = selected == range
                composer.X(-169268972)
                // The non-short-circuit or makes f run for selected, range and callback on every
                // pass, even when an earlier call already returned true; || would skip the later
                // calls.
                val keysChanged = composer.f(selected) or composer.f(range)
                val callback = onSelect
                val invalid = keysChanged or composer.f(callback)
                var remembered = composer.L()
                // A new DeferredAction is made when any of the three checks is true or L() returns
                // the empty object; otherwise the stored one is reused. Changing selectedTab
                // therefore gives every chip a new handler.
                if (invalid || remembered === empty) {
                    remembered = DeferredAction(selected, range, callback, 9)
                    composer.i0(remembered)
                }
                @Suppress("UNCHECKED_CAST")
                val onClick = remembered as g6.a_2<A_2>
                composer.p(false)
                val chipLabel = n0.i.d(-602749628, ScreenContentLambda(label, 13), composer)
                val chipHeight = W1.a
                val chipTheme = s2_2.a
                v0_2.b(isSelected, onClick, chipLabel, null, false, null, null, null,
                        W1.b((composer.j(chipTheme) as p2).a.c, (composer.j(chipTheme) as p2).a.d, 0L, composer, 3455), null, null, null, null, composer, 384,
                        16120)
            }
            composer.p(false)
            composer.p(true)
            z.c_2.h(composer, y0_2.e(modifier, padding))
            // With no items only the message is shown, through z.c_2.A with 24f; chart, details
            // and item list are all left out.
            if (items.isEmpty()) {
                composer.X(449234113)
                val emptyText = StringResources.stringResource(2131624017, composer)
                val emptyColor = (composer.j(s2_2.a) as p2).a.A
                P4.b(emptyText, z.c_2.A(modifier, 0.0f, 24f, 1), emptyColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 48, 0, 262136)
                composer.p(false)
            } else {
                composer.X(449510757)
                val state = selectedState
                val value = state.value
                composer.X(-2063704379)
                val stateChanged = composer.f(state)
                var remembered = composer.L()
                // StateUpdaters(6, state) is made only when f(state) returns true or L() returns
                // the empty object; otherwise the stored handler is reused as the chart's change
                // callback.
                if (stateChanged || remembered === empty) {
                    remembered = StateUpdaters(6, state)
                    composer.i0(remembered)
                }
                @Suppress("UNCHECKED_CAST")
                val onValueChange = remembered as g6.k_2<Int?, A_2>
                composer.p(false)
                val keys = expandedKeys
                // The chart gets the full items list, selectedIndex, the value read above, the
                // handler bound to selectedState and expandedKeys.
                BarChartComposables.Chart(items, selectedIndex, value, onValueChange, keys, 175, composer, 196608)
                // Details are shown only while the selection points at an existing item
                val visible: Boolean
                // visible is true only when state.value is non-null and indices.b accepts it; a
                // null value gives false without calling T5.o_2.f.
                if (state.value != null) {
                    val indices = T5.o_2.f(items)
                    val current = state.value
                    if (current != null && indices.b(current)) {
                        visible = true
                    } else {
                        visible = false
                    }
                } else {
                    visible = false
                }
                // visible is the first argument, and the content is built from the same
                // selectedState and items, so it reads the selection the chart handler was built
                // around.
                C_2.c(visible, null, p.S_2.e(null, 3).a(p.S_2.d(null, 15)), p.S_2.f(null, 3).a(p.S_2.i(null, 15)), null,
                        n0.i.d(594117040, SelectedItemContent(state, items), composer), composer, 1600518, 18)
                z.c_2.h(composer, y0_2.e(modifier, gap))
                // In this branch the item list comes after the chart and details, gap (12f) below
                // them, and uses the same items.
                BarChartComposables.ItemList(items, composer, 0)
                composer.p(false)
            }
            composer.p(true)
        } else {
            composer.R()
        }
        return A_2.a
    }
}
