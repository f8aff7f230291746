/*
 * Draws either a framework status card or a row of platform filter chips, depending on which
 * constructor set the variant. Variant 0 takes a FrameworkInfo and emits nested layout nodes
 * holding an icon, a title and a subtitle, each chosen by whether the status is ActiveFramework,
 * IdleState or LoadingState. When showDetails is true, it also draws an indicator and an animated
 * detail section driven by expandedState and rotationState. Variant 1 takes a list of platform
 * names and emits one FilterToggleChip per name, selected when the set in expandedState contains
 * it. Both paths take the composer as the second argument and an int change mask as the third, and
 * both return Unit.
 */
package app.settings

import A0.c0_2
import E6.Y_2
import Y.P4
import Y.T3_2
import Y.c2_2
import Y.p2
import Y.s2_2
import androidx.compose.runtime.Y0_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.p_2
import app.labels.LabelResolver
import app.palette.ColorPicker
import app.stats.FilterToggleChip
import app.stats.getPlatformLabel
import app.ui.content.ScreenRenderer
import app.backup.ActiveFramework
import app.backup.FrameworkInfo
import app.backup.IdleState
import app.backup.LoadingState
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2
import app.core.K4_2
import app.core.L4_2
import app.core.S4_2
import app.core.r6_2
import z.g0_2
import z.t0_2

class StatusContentLambda : g6.o_2 {
    /**
     * Set to 0 by the FrameworkInfo constructor and to 1 by the list constructor. i sends every
     * value other than 0 down the list path.
     */
    val variant: Int
    /**
     * Holds a FrameworkInfo for variant 0 and a List of platform names for variant 1. i casts it
     * to whichever type its variant expects.
     */
    val status: Any?
    val showDetails: Boolean
    /**
     * Read as a Boolean expansion flag in variant 0, but as a Set of selected names in variant 1.
     */
    val expandedState: a0_2<*>
    /**
     * Declared as Y0_2 so that variant 0 can take any Y0_2. Variant 1 casts it back to a0_2, which
     * holds because the list constructor only accepts an a0_2.
     */
    val rotationState: Y0_2<*>

    constructor(status: List<*>, showDetails: Boolean, expandedState: a0_2<*>, rotationState: a0_2<*>) {
        variant = 1
        this.status = status
        this.showDetails = showDetails
        this.expandedState = expandedState
        this.rotationState = rotationState
    }

    constructor(showDetails: Boolean, status: FrameworkInfo, expandedState: a0_2<*>, rotationState: Y0_2<*>) {
        variant = 0
        this.showDetails = showDetails
        this.status = status
        this.expandedState = expandedState
        this.rotationState = rotationState
    }

    /**
     * p1 is never read. p2 must be the composer and p3 a Number carrying the change mask.
     */
    override fun i(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (variant) {
            0 -> {
                val composer = p2 as androidx.compose.runtime.H_2
                val changed = (p3 as Number).toInt()
                // Drawing is skipped only when the mask has bit 4 set with bit 0 clear and
                // composer.z() returns true; in that case composer.R() runs instead. For example,
                // a mask of 16 leaves the choice to composer.z(), while 0 or 17 always draws.
                if (((changed and 17) != 16) || !composer.z()) {
                    val modifier = t0.n_2.a
                    val columnModifier = z.c_2.y(modifier, 16f)

                    val columnArrangement = z.j_2.c
                    val columnAlignment = t0.b_2.x
                    // This policy is reused for the text column further down, which shares the
                    // same arrangement and alignment.
                    val columnPolicy = z.u_2.a(columnArrangement, columnAlignment, composer, 0)
                    val cardHash = java.lang.Long.hashCode(composer.T)
                    val cardLocals = composer.l()
                    val cardModifier = t0.a_2.d(composer, columnModifier)
                    val constructor = U0.g_2.b
                    // Every layout node follows the same steps. First it computes its policy,
                    // hash, locals and modifier. Then it calls composer.b0 and takes
                    // composer.k(constructor) when composer.S is true, or composer.l0 otherwise.
                    // Finally it applies the setters. The row, the inner row and the text column
                    // repeat this sequence.
                    composer.b0()
                    if (composer.S) {
                        composer.k(constructor)
                    } else {
                        composer.l0()
                    }

                    val setMeasurePolicy = U0.g_2.f
                    p_2.G(composer, setMeasurePolicy, columnPolicy) // Measure Policy
                    val setLocals = U0.g_2.e
                    p_2.G(composer, setLocals, cardLocals)
                    val setHash = U0.g_2.g
                    p_2.G(composer, setHash, cardHash) // Hash Code
                    val setHashIfNeeded = U0.g_2.h
                    p_2.C(composer, setHashIfNeeded)
                    val setModifier = U0.g_2.d
                    p_2.G(composer, setModifier, cardModifier) // Modifier

                    // Row
                    val rowAlignment = t0.b_2.v
                    val rowArrangement = z.j_2.g
                    val rowModifier = z.y0_2.d(modifier, 1.0f)
                    val rowPolicy = t0_2.a(rowArrangement, rowAlignment, composer, 54)
                    val rowHash = java.lang.Long.hashCode(composer.T)
                    val rowLocals = composer.l()
                    val materializedRow = t0.a_2.d(composer, rowModifier)
                    composer.b0()
                    if (composer.S) {
                        composer.k(constructor)
                    } else {
                        composer.l0()
                    }
                    p_2.G(composer, setMeasurePolicy, rowPolicy)
                    p_2.G(composer, setLocals, rowLocals)
                    // The row and the later nodes pass the hash through B.r_2.u instead of the
                    // separate p_2.G and p_2.C calls used for the outer column.
                    B.r_2.u(rowHash, composer, setHash, composer, setHashIfNeeded)
                    p_2.G(composer, setModifier, materializedRow)

                    if (!(1.0f > 0.0)) {
                        A.a_2.a("invalid weight; must be greater than zero")
                    }
                    val weightModifier = g0_2(app.stats.D_2.d(1.0f, Float.MAX_VALUE), true)

                    val innerPolicy = t0_2.a(z.j_2.a, rowAlignment, composer, 48)
                    val innerHash = java.lang.Long.hashCode(composer.T)
                    val innerLocals = composer.l()
                    val innerModifier = t0.a_2.d(composer, weightModifier)
                    composer.b0()
                    if (composer.S) {
                        composer.k(constructor)
                    } else {
                        composer.l0()
                    }
                    p_2.G(composer, setMeasurePolicy, innerPolicy)
                    p_2.G(composer, setLocals, innerLocals)
                    B.r_2.u(innerHash, composer, setHash, composer, setHashIfNeeded)
                    p_2.G(composer, setModifier, innerModifier)

                    // Status Icon
                    val frameworkStatus = status as FrameworkInfo
                    // isActive is computed once and reused by every later branch. Each status
                    // branch tests ActiveFramework, then IdleState, then LoadingState.
                    val isActive = frameworkStatus is ActiveFramework
                    var icon: H0.f_2?
                    if (isActive) {
                        // Icons are cached in static fields. The vector is built only while L4_2.a
                        // is still null and is then stored back, so later calls reuse the same
                        // object. K4_2.a and S4_2.a do the same for the idle and loading icons.
                        icon = L4_2.a
                        if (icon == null) {
                            val builder = H0.e_2(
                                "Filled.CheckCircle",
                                24.0f,
                                24.0f,
                                24.0f,
                                24.0f,
                                0L,
                                0,
                                false,
                                96
                            )
                            val fillType = H0.I_2.a
                            val fill = c0_2(A0.v_2.b)
                            val path = Y_2(1, false)
                            path.w(12.0f, 2.0f)
                            path.n(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
                            path.y(4.48f, 10.0f, 10.0f, 10.0f)
                            path.y(10.0f, -4.48f, 10.0f, -10.0f)
                            path.x(17.52f, 2.0f, 12.0f, 2.0f)
                            path.m()
                            path.w(10.0f, 17.0f)
                            path.v(-5.0f, -5.0f)
                            path.v(1.41f, -1.41f)
                            path.u(10.0f, 14.17f)
                            path.v(7.59f, -7.59f)
                            path.u(19.0f, 8.0f)
                            path.v(-9.0f, 9.0f)
                            path.m()
                            H0.e_2.a(builder, path.a, fill)
                            icon = builder.b()
                            L4_2.a = icon
                        }
                    } else if (frameworkStatus is IdleState) {
                        icon = K4_2.a
                        if (icon == null) {
                            val builder = H0.e_2(
                                "Filled.Cancel",
                                24.0f,
                                24.0f,
                                24.0f,
                                24.0f,
                                0L,
                                0,
                                false,
                                96
                            )
                            val fillType = H0.I_2.a
                            val fill = c0_2(A0.v_2.b)
                            val path = Y_2(1, false)
                            path.w(12.0f, 2.0f)
                            path.n(6.47f, 2.0f, 2.0f, 6.47f, 2.0f, 12.0f)
                            path.y(4.47f, 10.0f, 10.0f, 10.0f)
                            path.y(10.0f, -4.47f, 10.0f, -10.0f)
                            path.x(17.53f, 2.0f, 12.0f, 2.0f)
                            path.m()
                            path.w(17.0f, 15.59f)
                            path.u(15.59f, 17.0f)
                            path.u(12.0f, 13.41f)
                            path.u(8.41f, 17.0f)
                            path.u(7.0f, 15.59f)
                            path.u(10.59f, 12.0f)
                            path.u(7.0f, 8.41f)
                            path.u(8.41f, 7.0f)
                            path.u(12.0f, 10.59f)
                            path.u(15.59f, 7.0f)
                            path.u(17.0f, 8.41f)
                            path.u(13.41f, 12.0f)
                            path.u(17.0f, 15.59f)
                            path.m()
                            H0.e_2.a(builder, path.a, fill)
                            icon = builder.b()
                            K4_2.a = icon
                        }
                    } else {
                        // A FrameworkInfo that matches none of the three known types throws
                        // A4.e_2(0) here, before any icon is chosen.
                        if (frameworkStatus !is LoadingState) {
                            throw A4.e_2(0)
                        }
                        icon = S4_2.a
                        if (icon == null) {
                            val builder = H0.e_2(
                                "Filled.HourglassEmpty",
                                24.0f,
                                24.0f,
                                24.0f,
                                24.0f,
                                0L,
                                0,
                                false,
                                96
                            )
                            val fillType = H0.I_2.a
                            val fill = c0_2(A0.v_2.b)
                            val path = Y_2(1, false)
                            path.w(6.0f, 2.0f)
                            path.C(6.0f)
                            path.t(0.01f)
                            path.u(6.0f, 8.01f)
                            path.u(10.0f, 12.0f)
                            path.v(-4.0f, 4.0f)
                            path.v(0.01f, 0.01f)
                            path.u(6.0f, 16.01f)
                            path.u(6.0f, 22.0f)
                            path.t(12.0f)
                            path.C(-5.99f)
                            path.t(-0.01f)
                            path.u(18.0f, 16.0f)
                            path.v(-4.0f, -4.0f)
                            path.v(4.0f, -3.99f)
                            path.v(-0.01f, -0.01f)
                            path.u(18.0f, 8.0f)
                            path.u(18.0f, 2.0f)
                            path.u(6.0f, 2.0f)
                            path.m()
                            path.w(16.0f, 16.5f)
                            path.u(16.0f, 20.0f)
                            path.u(8.0f, 20.0f)
                            path.C(-3.5f)
                            path.v(4.0f, -4.0f)
                            path.v(4.0f, 4.0f)
                            path.m()
                            path.w(12.0f, 11.5f)
                            path.v(-4.0f, -4.0f)
                            path.u(8.0f, 4.0f)
                            path.t(8.0f)
                            path.C(3.5f)
                            path.v(-4.0f, 4.0f)
                            path.m()
                            H0.e_2.a(builder, path.a, fill)
                            icon = builder.b()
                            S4_2.a = icon
                        }
                    }

                    val tint: Long
                    if (isActive) {
                        composer.X(723036282)
                        // The tint is read from the scheme obtained through composer.j(s2_2.a):
                        // field a for active, w for idle and s for loading. Each choice sits
                        // inside its own composer.X key and composer.p(false).
                        tint = (composer.j(s2_2.a) as p2).a.a
                        composer.p(false)
                    } else if (frameworkStatus is IdleState) {
                        composer.X(723039192)
                        tint = (composer.j(s2_2.a) as p2).a.w
                        composer.p(false)
                    } else {
                        if (frameworkStatus !is LoadingState) {
                            // Any other subtype throws the result of v4.g_2.b, which receives the
                            // branch key and the composer. The title and subtitle branches repeat
                            // this pattern with their own keys.
                            throw v4.g_2.b(723033490, composer, false)
                        }
                        composer.X(723042051)
                        tint = (composer.j(s2_2.a) as p2).a.s
                        composer.p(false)
                    }
                    // The icon gets the tint chosen above, a null description and a modifier built
                    // from 28f. A spacer built from 12f follows before the text column.
                    c2_2.b(icon, null, z.y0_2.m(modifier, 28f), tint, composer, 432, 0)

                    z.c_2.h(composer, z.y0_2.q(modifier, 12f))
                    val textPolicy = z.u_2.a(columnArrangement, columnAlignment, composer, 0)
                    val textHash = java.lang.Long.hashCode(composer.T)
                    val textLocals = composer.l()
                    val textModifier = t0.a_2.d(composer, modifier)
                    composer.b0()
                    if (composer.S) {
                        composer.k(constructor)
                    } else {
                        composer.l0()
                    }

                    p_2.G(composer, setMeasurePolicy, textPolicy) // Measure Policy
                    p_2.G(composer, setLocals, textLocals)
                    B.r_2.u(textHash, composer, setHash, composer, setHashIfNeeded)
                    p_2.G(composer, setModifier, textModifier) // Modifier

                    // Title Text
                    val title: String
                    if (isActive) {
                        composer.X(-1633114993)
                        // Only the active title is formatted, with the framework name as its
                        // single argument. The idle and loading titles are fixed strings.
                        title = r6_2.b(2131624176, arrayOf<Any?>((frameworkStatus as ActiveFramework).name), composer)
                        composer.p(false)
                    } else if (frameworkStatus is IdleState) {
                        composer.X(-1633111205)
                        title = r6_2.a(2131624182, composer)
                        composer.p(false)
                    } else {
                        if (frameworkStatus !is LoadingState) {
                            throw v4.g_2.b(-1633116970, composer, false)
                        }
                        composer.X(-1633108037)
                        title = r6_2.a(2131624178, composer)
                        composer.p(false)
                    }
                    val colorSchemeLocal = s2_2.a
                    P4.b(
                        title,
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
                        (composer.j(colorSchemeLocal) as p2).b.h,
                        composer,
                        0,
                        0,
                        131070
                    )

                    // Subtitle
                    val subtitle: String
                    if (isActive) {
                        composer.X(913610939)
                        val active = frameworkStatus as ActiveFramework
                        val detail = active.detail
                        // When detail is null the suffix is the empty string; otherwise I5_2.h
                        // receives " (", the detail and ")". For example, with 3 items and no
                        // detail, the subtitle resource is formatted with the arguments 3 and "".
                        val suffix = detail?.let { I5_2.h(" (", it, ")") } ?: ""
                        subtitle = r6_2.b(2131624177, arrayOf<Any?>(active.items.size, suffix), composer)
                        composer.p(false)
                    } else if (frameworkStatus is IdleState) {
                        composer.X(-1633087169)
                        subtitle = r6_2.a(2131624183, composer)
                        composer.p(false)
                    } else {
                        if (frameworkStatus !is LoadingState) {
                            throw v4.g_2.b(-1633098636, composer, false)
                        }
                        composer.X(-1633083875)
                        subtitle = r6_2.a(2131624180, composer)
                        composer.p(false)
                    }
                    // The style and color come from the same scheme as the title. The subtitle
                    // also gets a modifier built with 2f in its second slot.
                    val subtitleStyle = (composer.j(colorSchemeLocal) as p2).b.l
                    val subtitleColor = (composer.j(colorSchemeLocal) as p2).a.s
                    P4.b(
                        subtitle,
                        z.c_2.C(modifier, 0.0f, 2f, 0.0f, 0.0f, 13),
                        subtitleColor,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        subtitleStyle,
                        composer,
                        48,
                        0,
                        131064
                    )
                    // Each composer.b0 above is matched by exactly one composer.p(true). These two
                    // end the text column and the inner row, the one after the indicator ends the
                    // outer row, and the last ends the column. Each composer.X is likewise
                    // balanced by one composer.p(false). Any added or moved branch must keep both
                    // pairings in this nesting order.
                    composer.p(true)
                    composer.p(true)

                    // Expand indicator
                    composer.X(906024499)
                    if (showDetails) {
                        val expandIcon = app.core.P4.a()
                        val description: String
                        // In this variant expandedState must hold a Boolean. True picks one
                        // description resource and false the other, each under its own key.
                        if (expandedState.value as Boolean) {
                            composer.X(906029380)
                            description = r6_2.a(2131624179, composer)
                        } else {
                            composer.X(906031106)
                            description = r6_2.a(2131624181, composer)
                        }
                        composer.p(false)
                        val indicatorColor = (composer.j(colorSchemeLocal) as p2).a.s
                        // The indicator's rotation is rotationState's numeric value converted to
                        // Float and passed through x0.g_2.h.
                        c2_2.b(
                            expandIcon,
                            description,
                            x0.g_2.h((rotationState.value as Number).toFloat()),
                            indicatorColor,
                            composer,
                            0,
                            0
                        )
                    }
                    composer.p(false)
                    composer.p(true)

                    // Expandable details
                    composer.X(1256821399)
                    // showDetails set to true requires status to be an ActiveFramework, because
                    // its items are cast here. With an idle or loading status, this cast throws
                    // ClassCastException.
                    if (showDetails) {
                        // set is derived from the active framework's items. platformList combines
                        // LabelResolver.platforms with that set. Both are handed to ScreenRenderer
                        // with 8 to form the content of the animated section.
                        val set = T5.n_2.i0((frameworkStatus as ActiveFramework).items)
                        val platformList = T5.n_2.x(T5.n_2.P(LabelResolver.platforms, set))
                        val visible = expandedState.value as Boolean
                        // The section is visible while expandedState is true. Its enter and exit
                        // transitions are each combined from two p.S_2 parts.
                        val enterTransition = p.S_2.d(null, 15).a(p.S_2.e(null, 3))
                        val exitTransition = p.S_2.i(null, 15).a(p.S_2.f(null, 3))
                        val content = n0.i.d(
                            -964939600,
                            ScreenRenderer(platformList, 8, set),
                            composer
                        )
                        p.C_2.c(
                            visible,
                            null,
                            enterTransition,
                            exitTransition,
                            null,
                            content,
                            composer,
                            1600518,
                            18
                        )
                    }
                    composer.p(false)
                    composer.p(true)
                } else {
                    composer.R()
                }
            }
            else -> {
                val composer = p2 as androidx.compose.runtime.H_2
                val changed = (p3 as Number).toInt()
                if ((changed and 17) != 16 || !composer.z()) {
                    // An empty list emits no chips. Each name is checked against the Set held by
                    // expandedState to decide whether its chip is selected.
                    for (name in status as List<String>) {
                        val isSelected = (expandedState.value as Set<*>).contains(name)
                        composer.X(914872181)
                        // Kotlin's Boolean or does not short-circuit, so both composer.g and
                        // composer.f run for every chip.
                        val invalidFlag = composer.g(isSelected) or composer.f(name)
                        var action = composer.L()
                        // A new T3_2 is built from the selection, the name and both states, then
                        // passed to composer.i0. This happens when either check reports true or
                        // when composer.L() returned androidx.compose.runtime.j_2.a. Otherwise the
                        // value from composer.L() is reused as the click handler.
                        if (invalidFlag || action === androidx.compose.runtime.j_2.a) {
                            action = T3_2(isSelected, name, expandedState, rotationState as a0_2<*>)
                            composer.i0(action)
                        }
                        val onClick = action as g6.a_2
                        composer.p(false)
                        // The chip label comes from getPlatformLabel. showDetails is passed to
                        // ColorPicker.colorsFor along with the name.
                        FilterToggleChip(
                            isSelected,
                            onClick,
                            getPlatformLabel(name),
                            ColorPicker.colorsFor(name, showDetails),
                            composer,
                            0
                        )
                    }
                } else {
                    composer.R()
                }
            }
        }
        // Both variants reach this return, including when composer.R() was taken instead of
        // drawing.
        return Unit
    }
}
