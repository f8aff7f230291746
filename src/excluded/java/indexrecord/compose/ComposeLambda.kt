/*
 * Implements one three-argument callback whose body is picked by variant: a fling-target choice
 * for a pager, composer-driven bodies that build or render content, a step that nulls a field of
 * an owner, and one that sets a typeface span on a Spannable. The composer branches share one
 * pattern. They read the next stored value with composer.L(). Only when it is the j_2.a sentinel,
 * or a key reported changed by f or h, do they build a new one and store it with i0, so objects
 * survive between calls.
 */
package indexrecord.compose

import I.D0_2
import I.z0_2
import T.h0_2
import T.j0_2
import T.k0_2
import V0.q0_2
import android.graphics.Typeface
import android.text.Spannable
import android.text.Spanned
import androidx.compose.runtime.H_2
import androidx.compose.runtime.Y0_2
import androidx.compose.runtime.a0_2
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import q.r0_2
import v.j1_2
import app.stats.g4
import app.stats.j4_2
import kotlin.math.abs
import kotlin.math.min

class ComposeLambda(
    @JvmField val primary: Any?,
    @JvmField val variant: Int,
    @JvmField val secondary: Any?
) : g6.o_2 {

    /**
     * Stores content as primary and direction as secondary under variant 4, matching that branch's
     * casts.
     */
    constructor(direction: r1.m_2, content: n0.d_2) : this(content, 4, direction)

    override fun i(o1: Any?, o2: Any?, o3: Any?): Any? {
        when (variant) {
            0 -> {
                val velocity = o1 as Float
                var result = o2 as Float
                val targetValue = o3 as Float
                val pagerState = primary as ImageIndexMode

                // forward starts from j4_2.c and is flipped when the orientation is not Vertical
                // and the direction is not Ltr, so a horizontal right-to-left layout reads the
                // fling the opposite way.
                var forward = j4_2.c(pagerState, velocity)
                if (pagerState.k().e != j1_2.Vertical) {
                    if ((secondary as r1.m_2) != r1.m_2.Ltr) {
                        forward = !forward
                    }
                }

                val totalItems = pagerState.k().b
                // The zero check keeps an empty pager from producing an infinite or NaN ratio;
                // progress is 0 then.
                val progress = if (totalItems == 0) 0f else j4_2.b(pagerState) / totalItems
                // toInt truncates toward zero, so 2.7 gives 0.7 and -2.7 gives -0.7; the abs below
                // treats both alike.
                val progressFraction = progress - progress.toInt()
                val density = pagerState.n

                // 0: below the velocity threshold, 1: positive velocity, 2: negative velocity
                val dragDirection = if (abs(velocity) < density.A(w.k_2.a)) {
                    0
                } else if (velocity > 0f) {
                    1
                } else {
                    2
                }

                // Below the velocity threshold, forward decides if the fraction is above 0.5. It
                // also decides if the ratio is at least min(A(SearchFilter.a), m()/2) / m(): 300
                // and m()=1000 give 0.3, so 0.4 qualifies. Otherwise o3 is taken when o2 is at
                // least as large in magnitude.
                if (g4.b(dragDirection, 0)) {
                    val shouldUseTargetValue = if (abs(progressFraction) > 0.5f) {
                        forward
                    } else if (abs(progress) >= abs(
                            min(pagerState.n.A(SearchFilter.a), pagerState.m() / 2f) / pagerState.m()
                        )
                    ) {
                        forward
                    } else {
                        !(abs(result) < abs(targetValue))
                    }
                    if (shouldUseTargetValue) {
                        result = targetValue
                    }
                } else if (!g4.b(dragDirection, 1)) {
                    if (!g4.b(dragDirection, 2)) {
                        result = 0f
                    }
                } else {
                    result = targetValue
                }
                return result
            }

            1 -> {
                val composer = o2 as H_2
                composer.X(-102778667)
                val empty = androidx.compose.runtime.j_2.a
                // Each L() read takes the next stored value in turn, so the casts below rely on
                // these blocks keeping their order; the scope comes from p_2.n and the coordinates
                // holder starts from p_2.z(null).
                var scopeValue = composer.L()
                if (scopeValue === empty) {
                    scopeValue = androidx.compose.runtime.p_2.n(composer)
                    composer.i0(scopeValue)
                }
                val coroutineScope = scopeValue as F7.y_2
                var coordinatesValue = composer.L()
                if (coordinatesValue === empty) {
                    coordinatesValue = androidx.compose.runtime.p_2.z(null)
                    composer.i0(coordinatesValue)
                }
                val layoutCoordinatesState = coordinatesValue as a0_2
                val densityState = androidx.compose.runtime.p_2.E(primary as z0_2, composer)
                val state = secondary as x.k_2
                val stateChanged = composer.f(state)
                var effectValue = composer.L()
                if (stateChanged || effectValue === empty) {
                    effectValue = C.l_2(layoutCoordinatesState, 13, state)
                    composer.i0(effectValue)
                }
                androidx.compose.runtime.p_2.c(state, effectValue as g6.k_2, composer)
                val modifierCompanion = t0.n_2.a
                // Using or rather than || evaluates f and h for all three keys on every pass; the
                // handler is rebuilt if scope, state or densityState changed.
                val keyChanged = composer.h(coroutineScope) or composer.f(state) or composer.f(densityState)
                var handlerValue = composer.L()
                if (keyChanged || handlerValue === empty) {
                    handlerValue = D0_2(coroutineScope, layoutCoordinatesState, state, densityState)
                    composer.i0(handlerValue)
                }
                val borderModifierMod = O0.L_2.b(modifierCompanion, state, handlerValue as PointerInputEventHandler)
                // Pairs with the X call that opens this branch; an early return added above would
                // skip it.
                composer.p(false)
                return borderModifierMod
            }

            2 -> {
                val updater = O7.c_2.h
                val owner = primary as O7.c_2
                updater.set(owner, null)
                owner.h(null)
                return Unit
            }

            3 -> {
                val composer = o2 as H_2
                composer.X(759876635)
                val empty = androidx.compose.runtime.j_2.a
                var stateValue = composer.L()
                if (stateValue === empty) {
                    stateValue = androidx.compose.runtime.p_2.q(primary as g6.a_2)
                    composer.i0(stateValue)
                }
                val recordState = stateValue as Y0_2
                var animatableValue = composer.L()
                // The animatable is seeded only while its slot is empty, from the packed a of
                // recordState.value; later changes of recordState do not reseed it here.
                if (animatableValue === empty) {
                    val initialPacked = (recordState.value as z0.b_2).a
                    val currentState = z0.b_2(initialPacked)
                    val converter: r0_2 = k0_2.b
                    val thresholdPacked = k0_2.c
                    val threshold = z0.b_2(thresholdPacked)
                    animatableValue = q.c_2(currentState, converter, threshold, 8)
                    composer.i0(animatableValue)
                }
                val target = animatableValue as q.c_2
                val key = Unit
                val invalid = composer.h(target)
                var effectValue = composer.L()
                if (invalid || effectValue === empty) {
                    effectValue = j0_2(recordState, target, null)
                    composer.i0(effectValue)
                }
                androidx.compose.runtime.p_2.f(composer, effectValue as g6.n_2, key)
                val swipeKey = target.c
                val changed = composer.f(swipeKey)
                var providerValue = composer.L()
                // The provider captures target.c and is rebuilt whenever that value reports a
                // change.
                if (changed || providerValue === empty) {
                    providerValue = h0_2(0, swipeKey)
                    composer.i0(providerValue)
                }
                val content = (secondary as g6.k_2).invoke(providerValue as g6.a_2) as t0.q_2
                composer.p(false)
                return content
            }

            4 -> {
                val composer = o2 as H_2
                val changed = o3 as Int
                // O gets bit 0 of changed and whether bits 0 and 4 differ from exactly 16: changed
                // = 16 gives false, while 0 or 17 give true. When O returns false only
                // composer.R() runs.
                if (composer.O(changed and 1, (changed and 0x11) != 16)) {
                    androidx.compose.runtime.p_2.a(q0_2.n.a(secondary as r1.m_2), primary as n0.d_2, composer, 8)
                } else {
                    composer.R()
                }
                return Unit
            }

            5 -> {
                val style = o1 as app.indexrecord.dispatch.I_2
                val start = o2 as Int
                val end = o3 as Int
                val fontFamily = style.f
                val weightValue = style.c
                // A missing weight falls back to j1.k_2.n, a missing style to 0 and a missing
                // synthesis to 65535.
                val weight = weightValue ?: j1.k_2.n
                val fontStyle = style.d
                val fontStyleValue = if (fontStyle != null) fontStyle.a else 0
                val fontSynthesis = style.e
                val fontSynthesisValue = if (fontSynthesis != null) fontSynthesis.a else 65535
                val mgr = (secondary as B.i).m as f1.b_2

                val resolved = (mgr.p as j1.e_2).b(fontFamily, weight, fontStyleValue, fontSynthesisValue)

                val typefaceValue: Typeface
                // A j1.s_2 result carries the typeface in l; any other is passed with mgr.u to
                // A6.a_2, whose return replaces mgr.u before its o is read.
                if (resolved !is j1.s_2) {
                    val previous = A6.a_2(resolved, mgr.u)
                    mgr.u = previous
                    typefaceValue = previous.o as Typeface
                } else {
                    typefaceValue = resolved.l as Typeface
                }

                // SPAN_EXCLUSIVE_EXCLUSIVE covers [start, end) and does not grow over text
                // inserted at either edge.
                val span = i1.b_2(1, typefaceValue)
                (primary as Spannable).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                return Unit
            }

            else -> {
                val composer = o2 as H_2
                val changed = o3 as Int
                if (composer.O(changed and 1, (changed and 0x11) != 16)) {
                    var builderValue = composer.L()
                    if (builderValue === androidx.compose.runtime.j_2.a) {
                        builderValue = u.d_2()
                        composer.i0(builderValue)
                    }
                    val builder = builderValue as u.d_2
                    // The builder lives in one slot across passes; clearing a before primary
                    // refills it keeps items from the previous pass from piling up.
                    builder.a.clear()
                    (primary as g6.k_2).invoke(builder)
                    builder.a(secondary as u.c_2, composer, 0)
                } else {
                    composer.R()
                }
                return Unit
            }
        }
    }
}
