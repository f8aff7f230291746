/*
 * Bundles screen-level callbacks behind one two-argument function type. A private constructor
 * keeps kind and four untyped fields, the public constructors fix kinds 0 to 3 and reorder their
 * arguments into those fields, and invoke casts them back per kind. Kinds 0 to 3 forward to render
 * functions with p1. Kind 4 treats p1 and p2 as counts and throttles progress updates using the l
 * fields of first and second, which persist between calls. Kinds 5 and else each emit one layout
 * node inline.
 */
package app.compose.list

import Y.M4_2
import Y.j3_2
import Z.d0_2
import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.p_2
import callbacks.StateUpdater
import components.DrawAction
import components.StateAction
import app.stats.ItemList
import app.stats.LabeledText
import app.stats.SelectionList
import app.stats.TitledList
import app.search.ListModel
import viewmodel.Progress
import viewmodel.ProgressViewModel
import z.p0_2

/** Groups several two-argument lambdas (composable content and a throttled progress update), selected by [kind]. */
internal class ComposeScreenLambda private constructor(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?
) : g6.n_2 {

    /**
     * This general constructor is the only way to reach kinds 4, 5 and the else branch. It stores
     * its arguments in order.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) :
        this(kind, first, second, third, fourth)

    constructor(first: String, second: String, third: List<*>, fourth: g6.k_2, changed: Int) :
        this(0, first, second, third, fourth)

    /**
     * Parameters are reordered into storage here. The third and fourth parameters come first,
     * while first and second hold the g6.k_2 and g6.a_2 that ItemList.render receives last.
     */
    constructor(third: List<*>, fourth: g6.k_2, first: g6.k_2, second: g6.a_2, changed: Int) :
        this(2, first, second, third, fourth)

    constructor(third: t0.q_2, first: String, second: String, fourth: String, changed: Int) :
        this(3, first, second, third, fourth)

    constructor(first: ListModel, third: List<*>, second: g6.a_2, fourth: g6.n_2, changed: Int) :
        this(1, first, second, third, fourth)

    override fun invoke(p1: Any?, p2: Any?): Unit {
        when (kind) {
            0 -> {
                val stack = p1 as H_2
                // Only this render branch passes p_2.I(3073); kinds 1 to 3 pass p_2.I(1).
                TitledList.render(
                    first as String,
                    second as String,
                    third as List<*>,
                    fourth as g6.k_2,
                    stack,
                    p_2.I(3073)
                )
            }
            1 -> {
                val stack = p1 as H_2
                val changed = p_2.I(1)
                SelectionList.render(
                    first as ListModel,
                    third as List<*>,
                    second as g6.a_2,
                    fourth as g6.n_2,
                    stack,
                    changed
                )
            }
            2 -> {
                val stack = p1 as H_2
                val changed = p_2.I(1)
                ItemList.render(
                    third as List<*>,
                    fourth as g6.k_2,
                    first as g6.k_2,
                    second as g6.a_2,
                    stack,
                    changed
                )
            }
            3 -> {
                val stack = p1 as H_2
                val changed = p_2.I(1)
                LabeledText.render(
                    third as t0.q_2,
                    first as String,
                    second as String,
                    fourth as String,
                    stack,
                    changed
                )
            }
            4 -> {
                val totalScrolled = p1 as Int
                val count = p2 as Int
                val current = System.currentTimeMillis()
                val thread = first as kotlin.jvm.internal.w_2
                val caller = second as kotlin.jvm.internal.x_2
                // Publish only at the start, at the end, or after 100 items or 120 ms since the last update
                if (totalScrolled != 0 && (count <= 0 || totalScrolled < count) && totalScrolled - thread.l < 100 && current - caller.l < 120L) {
                    Unit
                } else {
                    // Both marks move together before publishing. Suppose 200 was published at
                    // time t. A call with 250 of 1000 at t+50 is skipped, while 300 at t+50 or 250
                    // at t+120 publishes. With count 0, only the item and time gaps apply, and any
                    // totalScrolled at or above a positive count always publishes.
                    caller.l = current
                    thread.l = totalScrolled
                    (third as ProgressViewModel).progress.l(null, (fourth as B.h_2).invoke(Progress(totalScrolled, count)))
                }
            }
            5 -> {
                val stack = p1 as H_2
                val paramId = p2 as Int
                // This is the same gate as kind 2 of the content lambda: when O returns false,
                // only R() runs.
                if (stack.O(paramId and 1, (paramId and 3) != 2)) {
                    var sizeCallback = stack.L()
                    val empty = androidx.compose.runtime.j_2.a
                    val state = second as a0_2<*>
                    if (sizeCallback === empty) {
                        // Both objects looked up through L() in this branch wrap the same state:
                        // StateUpdater(10, state) for the modifier and later StateAction(15,
                        // state). Each is built only when L() returns the sentinel.
                        sizeCallback = StateUpdater(10, state)
                        stack.i0(sizeCallback)
                    }
                    val colMod = S0.y_2.m(first as t0.q_2, sizeCallback as g6.k_2)
                    // Unlike the content lambda's nodes, d is called with true here.
                    val mixBase = z.p_2.d(t0.b_2.l, true)
                    val savedId = java.lang.Long.hashCode(stack.T)
                    val explicitId = stack.l()
                    val barModifier = t0.a_2.d(stack, colMod)
                    val homeSelectionPath = U0.g_2.b
                    stack.b0()
                    if (stack.S) stack.k(homeSelectionPath) else stack.l0()
                    p_2.G(stack, U0.g_2.f, mixBase)
                    p_2.G(stack, U0.g_2.e, explicitId)
                    p_2.G(stack, U0.g_2.g, savedId)
                    p_2.C(stack, U0.g_2.h)
                    p_2.G(stack, U0.g_2.d, barModifier)
                    (third as n0.d_2).invoke(stack, 0)
                    var tabPager = stack.L()
                    if (tabPager === empty) {
                        tabPager = StateAction(15, state)
                        stack.i0(tabPager)
                    }
                    (fourth as P.d_2).b(tabPager as g6.a_2, stack, 6)
                    stack.p(true)
                } else {
                    stack.R()
                }
            }
            else -> {
                val stack = p1 as H_2
                val paramId = p2 as Int
                if (stack.O(paramId and 1, (paramId and 3) != 2)) {
                    val container = S0.y_2.l(t0.n_2.a, "Container")
                    // d0_2 wraps getValue of first, so DrawAction is given a reference to the
                    // value rather than a value read now.
                    val valueRef = d0_2(first as a0_2<*>, a0_2::class.java, "value", "getValue()Ljava/lang/Object;", 0)
                    val colors = second as M4_2
                    j3_2.a
                    // DrawAction also takes third as p0_2, colors.a and 10. The result is applied
                    // on top of the Container-labelled modifier.
                    val layer = x0.g_2.f(container, DrawAction(valueRef, third as p0_2, colors.a, 10))
                    val column = z.p_2.d(t0.b_2.l, true)
                    val explicitId = java.lang.Long.hashCode(stack.T)
                    val saved = stack.l()
                    val col = t0.a_2.d(stack, layer)
                    val syncSwitch = U0.g_2.b
                    stack.b0()
                    if (stack.S) stack.k(syncSwitch) else stack.l0()
                    p_2.G(stack, U0.g_2.f, column)
                    p_2.G(stack, U0.g_2.e, saved)
                    p_2.G(stack, U0.g_2.g, explicitId)
                    p_2.C(stack, U0.g_2.h)
                    p_2.G(stack, U0.g_2.d, col)
                    (fourth as n0.d_2).invoke(stack, 0)
                    stack.p(true)
                } else {
                    stack.R()
                }
            }
        }
    }
}
