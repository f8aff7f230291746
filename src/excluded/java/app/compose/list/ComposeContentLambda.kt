/*
 * Bundles several unrelated callbacks behind one two-argument function type. Each public
 * constructor fixes kind and stores its arguments in six untyped fields, and invoke switches on
 * kind and casts those fields back to the types that branch needs. Kind 0 passes a float read from
 * p1 to DragHandler.onDrag. Kind 2 emits two nested layout nodes inline around callback's content,
 * and the remaining kinds forward the fields plus p1 to a render function. Kinds 3 and above can
 * only be built through the constructor that takes an explicit kind.
 */
package app.compose.list

import Y.c5_2
import Y.f5_2
import androidx.compose.runtime.H_2
import androidx.compose.runtime.Y0_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.p_2
import callbacks.StateUpdater
import components.SummaryCard
import markdown.M1_2
import q.k0_2
import app.stats.DragHandler
import app.stats.ListContent
import viewmodel.ContentModel

/** Groups several two-argument lambdas (a drag handler and composable content), selected by [kind]. */
internal class ComposeContentLambda private constructor(
    val kind: Int,
    val firstState: Any?,
    val text: Any?,
    val secondState: Any?,
    val callback: Any?,
    val content: Any?,
    val modifier: Any?
) : g6.n_2 {

    /**
     * Kind 2 stores two k0_2 values in content and text. Invoke treats them as the pair whose
     * change, reported by parent.f, rebuilds the inner layer block.
     */
    constructor(
        firstState: a0_2<*>,
        content: k0_2,
        text: k0_2,
        secondState: Y0_2<*>,
        callback: n0.d_2,
        modifier: f5_2
    ) : this(2, firstState, text, secondState, callback, content, modifier)

    constructor(
        text: Any?,
        content: List<*>,
        firstState: Any?,
        secondState: S5.e_2,
        callback: S5.e_2,
        modifier: Any?,
        changed: Int,
        kind: Int
    ) : this(kind, firstState, text, secondState, callback, content, modifier)

    constructor(
        text: String,
        firstState: Number,
        content: List<*>,
        secondState: g6.o_2,
        callback: g6.k_2,
        modifier: t0.q_2,
        changed: Int
    ) : this(1, firstState, text, secondState, callback, content, modifier)

    constructor(
        content: List<*>,
        text: F7.y_2,
        firstState: a0_2<*>,
        secondState: a0_2<*>,
        callback: a0_2<*>,
        modifier: B.G_2
    ) : this(0, firstState, text, secondState, callback, content, modifier)

    /**
     * The constructors do not check these casts. A field stored by one constructor and read under
     * a different kind throws ClassCastException here. Only kind 2 reads p2.
     */
    override fun invoke(p1: Any?, p2: Any?): Unit {
        when (kind) {
            0 -> {
                val scope = p1 as O0.x_2
                scope.a()
                // y coordinate of the pointer position, stored in the low 32 bits
                val scopeWidth = java.lang.Float.intBitsToFloat((scope.c and 0xFFFFFFFFL).toInt())
                // scopeWidth holds that low-half float. For example, c = 0x0000_0005_3F80_0000
                // gives 1.0f, and the 5 in the high half is dropped.
                DragHandler.onDrag(
                    content as List<*>,
                    text as F7.y_2,
                    firstState as a0_2<*>,
                    secondState as a0_2<*>,
                    callback as a0_2<*>,
                    modifier as B.G_2,
                    scopeWidth
                )
            }
            1 -> {
                val dialogParent = p1 as H_2
                val changed = p_2.I(1)
                SummaryCard.render(
                    text as String,
                    firstState as Number,
                    content as List<*>,
                    secondState as g6.o_2,
                    callback as g6.k_2,
                    modifier as t0.q_2,
                    dialogParent,
                    changed
                )
            }
            2 -> {
                val parent = p1 as H_2
                val paramId = p2 as Int
                // paramId 3 calls O(1, true), paramId 2 calls O(0, false) and paramId 0 calls O(0,
                // true). When O returns false, only R() runs.
                if (parent.O(paramId and 1, (paramId and 3) != 2)) {
                    val baseModifier = t0.n_2.a
                    var sizeCallback = parent.L()
                    val empty = androidx.compose.runtime.j_2.a
                    // A new StateUpdater over firstState is built only when L() returns the
                    // sentinel j_2.a, and it is then passed to i0. Any other returned object is
                    // cast and used as the size callback as it is, with no check against
                    // firstState.
                    if (sizeCallback === empty) {
                        sizeCallback = StateUpdater(13, firstState as a0_2<*>)
                        parent.i0(sizeCallback)
                    }
                    val outerModifier = S0.y_2.m(baseModifier, sizeCallback as g6.k_2)
                    val alignment = t0.b_2.l
                    val outerPolicy = z.p_2.d(alignment, false)
                    // Long.hashCode xors the upper and lower 32 bits of T, so T =
                    // 0x0000_0001_0000_0002 gives 3.
                    val outerHash = java.lang.Long.hashCode(parent.T)
                    val outerLocals = parent.l()
                    val outerMaterialized = t0.a_2.d(parent, outerModifier)
                    val constructor = U0.g_2.b
                    parent.b0()
                    // After b0, S picks k(constructor) when true and l0() when false. The inner
                    // node repeats this exact sequence.
                    if (parent.S) {
                        parent.k(constructor)
                    } else {
                        parent.l0()
                    }
                    val setMeasurePolicy = U0.g_2.f
                    // The setters run in a fixed order for both nodes: f, e and g through G, then
                    // h through C, then d with the modifier materialized before b0.
                    p_2.G(parent, setMeasurePolicy, outerPolicy)
                    val setLocals = U0.g_2.e
                    p_2.G(parent, setLocals, outerLocals)
                    val setHash = U0.g_2.g
                    p_2.G(parent, setHash, outerHash)
                    val setCompositeKey = U0.g_2.h
                    p_2.C(parent, setCompositeKey)
                    val setModifier = U0.g_2.d
                    p_2.G(parent, setModifier, outerMaterialized)
                    // secondState's value must be a Number and is truncated, so 2.7 passes 2
                    // alongside the constant key.
                    parent.V(-1350495383, ((secondState as Y0_2<*>).value as Number).toInt())
                    val firstAnim = content as k0_2
                    val firstChanged = parent.f(firstAnim)
                    val secondAnim = text as k0_2
                    // Boolean or does not short-circuit, so f is called for both animations on
                    // every pass, even when the first has already changed.
                    val anyChanged = firstChanged or parent.f(secondAnim)
                    var layerBlock = parent.L()
                    // The layer block is rebuilt from both animations when either has changed or
                    // when L() returns the sentinel. The new block goes to i0.
                    if (anyChanged || layerBlock === empty) {
                        layerBlock = c5_2(firstAnim, secondAnim, 0)
                        parent.i0(layerBlock)
                    }
                    val innerModifier = A0.G_2.y(baseModifier, layerBlock as g6.k_2)
                    val innerPolicy = z.p_2.d(alignment, false)
                    val innerHash = java.lang.Long.hashCode(parent.T)
                    val innerLocals = parent.l()
                    val innerMaterialized = t0.a_2.d(parent, innerModifier)
                    parent.b0()
                    if (parent.S) {
                        parent.k(constructor)
                    } else {
                        parent.l0()
                    }
                    p_2.G(parent, setMeasurePolicy, innerPolicy)
                    p_2.G(parent, setLocals, innerLocals)
                    p_2.G(parent, setHash, innerHash)
                    p_2.C(parent, setCompositeKey)
                    p_2.G(parent, setModifier, innerMaterialized)
                    (callback as n0.d_2).i(modifier as f5_2, parent, 6)
                    parent.p(true)
                    parent.p(false)
                    parent.p(true)
                } else {
                    parent.R()
                }
            }
            3 -> {
                val stack = p1 as H_2
                val changed = p_2.I(1)
                val builder = callback as g6.k_2
                val styles = modifier as Map<*, *>
                // Kinds 3, 4 and 5 differ only in which M1_2 function runs and which h5 type text
                // must have. All three pass p_2.I(1).
                M1_2.g(
                    text as h5.s_2,
                    content as List<*>,
                    firstState as g6.n_2,
                    secondState as g6.k_2,
                    builder,
                    styles,
                    stack,
                    changed
                )
            }
            4 -> {
                val stack = p1 as H_2
                val changed = p_2.I(1)
                val builder = callback as g6.k_2
                val styles = modifier as Map<*, *>
                M1_2.b(
                    text as h5.f_2,
                    content as List<*>,
                    firstState as g6.n_2,
                    secondState as g6.k_2,
                    builder,
                    styles,
                    stack,
                    changed
                )
            }
            5 -> {
                val stack = p1 as H_2
                val changed = p_2.I(1)
                val builder = callback as g6.k_2
                val styles = modifier as Map<*, *>
                M1_2.a(
                    text as h5.v_2,
                    content as List<*>,
                    firstState as g6.n_2,
                    secondState as g6.k_2,
                    builder,
                    styles,
                    stack,
                    changed
                )
            }
            else -> {
                val stack = p1 as H_2
                // Unlike kinds 1, 3, 4 and 5, this branch passes p_2.I(3073). It needs firstState
                // as a List, and both secondState and modifier as g6.a_2.
                val changed = p_2.I(3073)
                val builder = callback as g6.p_2
                val onDone = modifier as g6.a_2
                ListContent.render(
                    text as ContentModel,
                    content as List<*>,
                    firstState as List<*>,
                    secondState as g6.a_2,
                    builder,
                    onDone,
                    stack,
                    changed
                )
            }
        }
    }
}
