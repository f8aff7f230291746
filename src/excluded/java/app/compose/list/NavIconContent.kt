/*
 * Draws one part of an item, chosen by variant. Variant 0 emits u_2.a with the s2_2.a color, and
 * only when selected. Variant 1 draws a FilterList vector with a text description and a tint. Any
 * other value draws a text label through P4.b. In variants 1 and other, selected switches the
 * vector, the tint source and the label id. Each branch first runs the same changed test and calls
 * composer.R() instead of drawing when it passes.
 */
package app.compose.list

import A0.c0_2
import A0.v_2
import E6.Y_2
import H0.e_2
import H0.f_2
import Y.A0_2
import Y.P4
import Y.c2_2
import Y.p2
import Y.s2_2
import Y.u_2
import androidx.compose.runtime.H_2
import com.dalvalor.indexrecord.R
import app.stats.g_2
import app.core.D5_2
import app.core.Q4_2
import app.core.r6_2

class NavIconContent(
    private val selected: Boolean,
    private val variant: Int,
) : (Any, H_2, Int) -> Unit {
    override fun invoke(
        scope: Any,
        composer: H_2,
        changed: Int,
    ) {
        when (variant) {
            0 -> {
                // The test holds when changed has bit 4 set and bit 0 clear (changed and 0x11
                // equals 16, as for changed 16 or 18) and composer.z() returns true.
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else if (selected) {
                    u_2.a(
                        null,
                        (composer.j(s2_2.a) as p2).a.a,
                        0L,
                        composer,
                        0,
                    )
                }
            }

            1 -> {
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    var imageVector: f_2?
                    if (selected) {
                        // Built on the first selected call, when Q4_2.a is null, and stored there,
                        // so every later selected call on any instance reuses the same vector.
                        imageVector = Q4_2.a
                        if (imageVector == null) {
                            val builder = e_2("Filled.FilterList", 24f, 24f, 24f, 24f, 0L, 0, false, 96)
                            val fill = c0_2(v_2.b)
                            val path = Y_2(1, false)
                            path.w(10f, 18f)
                            path.t(4f)
                            path.C(-2f)
                            path.t(-4f)
                            path.C(2f)
                            path.m()
                            path.w(3f, 6f)
                            path.C(2f)
                            path.t(18f)
                            path.u(21f, 6f)
                            path.u(3f, 6f)
                            path.m()
                            path.w(6f, 13f)
                            path.t(12f)
                            path.C(-2f)
                            path.u(6f, 11f)
                            path.C(2f)
                            path.m()
                            e_2.a(builder, path.a, fill)
                            imageVector = builder.b()
                            Q4_2.a = imageVector
                        }
                    } else {
                        // Unselected calls run the same path steps under the name
                        // Outlined.FilterList and cache the result in D5_2.a, so the two vectors
                        // are built and held apart.
                        imageVector = D5_2.a
                        if (imageVector == null) {
                            val builder = e_2("Outlined.FilterList", 24f, 24f, 24f, 24f, 0L, 0, false, 96)
                            val fill = c0_2(v_2.b)
                            val path = Y_2(1, false)
                            path.w(10f, 18f)
                            path.t(4f)
                            path.C(-2f)
                            path.t(-4f)
                            path.C(2f)
                            path.m()
                            path.w(3f, 6f)
                            path.C(2f)
                            path.t(18f)
                            path.u(21f, 6f)
                            path.u(3f, 6f)
                            path.m()
                            path.w(6f, 13f)
                            path.t(12f)
                            path.C(-2f)
                            path.u(6f, 11f)
                            path.C(2f)
                            path.m()
                            e_2.a(builder, path.a, fill)
                            imageVector = builder.b()
                            D5_2.a = imageVector
                        }
                    }
                    val contentDescription = r6_2.a(R.string.nav_filter, composer)
                    val tint: Long
                    // Each tint source opens its own composer.X key, and a single
                    // composer.p(false) follows either one.
                    if (selected) {
                        composer.X(-1219615556)
                        tint = (composer.j(s2_2.a) as p2).a.a
                    } else {
                        composer.X(-1219614564)
                        tint = (composer.j(A0_2.a) as v_2).a
                    }
                    composer.p(false)
                    c2_2.b(imageVector, contentDescription, null, tint, composer, 0, 4)
                }
            }

            else -> {
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    val groupKey: Int
                    val textId: Int
                    // groupKey and textId are chosen as a pair; both go to g_2.e, whose result
                    // becomes the first argument of P4.b.
                    if (selected) {
                        groupKey = -914911139
                        textId = 2131624020
                    } else {
                        groupKey = -914909670
                        textId = 2131624019
                    }
                    P4.b(
                        g_2.e(composer, groupKey, textId, composer, false),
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
    }
}
