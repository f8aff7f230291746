/*
 * Routes a two-argument call to one of many rendering callbacks, chosen by the stored kind number.
 * The constructors record an owner, an index, a content value and the kind, and invoke casts owner
 * and content to the types that branch expects. Most branches pass the first argument on as an
 * H_2, with a last argument built by p_2.I. Kind 4 instead turns a horizontal position into a
 * clamped slot number. Only kind 10 reads the second argument.
 */
package app.lambdas

import O0.S_2
import Y.I0_2
import Y.I1_2
import Y.P4
import androidx.compose.foundation.lazy.layout.E_2
import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.n0_2
import androidx.compose.runtime.p_2
import java.time.LocalDate
import registry.RegistryItem
import screens.RegistryItemRow
import app.stats.StatsCharts
import app.stats.StatsListSection
import widgets.TextInput

/**
 * A kind with no case of its own falls to the else branch, which treats owner as a q.n0_2. If the
 * stored values don't match the kind, invoke fails with ClassCastException at the first cast.
 */
class ComposeLambda(
    val owner: Any?,
    val index: Int,
    val content: Any?,
    val kind: Int
) : (Any?, Any?) -> Any? {

    /**
     * changed is accepted but not stored. RecordItemProvider.e uses this form with kind 0.
     */
    constructor(owner: Any?, index: Int, content: Any?, changed: Int, kind: Int) :
        this(owner, index, content, kind)

    /**
     * Takes content before index, but fills the same fields as the primary constructor.
     */
    constructor(owner: Any?, content: Any?, index: Int, kind: Int) :
        this(owner, index, content, kind)

    /**
     * Fixes kind to 7, the renderCalendar branch. The date becomes owner, the map becomes content
     * and changed is dropped.
     */
    constructor(date: LocalDate, values: Map<*, *>, index: Int, changed: Int) :
        this(date, index, values, 7)

    override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            // This is the form that RecordItemProvider.e stores on its end group: it calls e again
            // with the same index and key.
            0 -> (owner as RecordItemProvider).e(index, content, first as H_2, p_2.I(1))
            1 -> (owner as C.i).e(index, content, first as H_2, p_2.I(1))
            2 -> (owner as D.w_2).e(index, content, first as H_2, p_2.I(1))
            3 -> I.f_2.a(
                owner as f1.h_2,
                content as List<*>,
                first as H_2,
                p_2.I(index or 1)
            )
            4 -> {
                val change = first as O0.x_2
                // Kind 4 treats index as the number of equal slots across the width, so index must
                // be at least 1. With index 0, coerceIn(0, -1) throws IllegalArgumentException.
                val width = ((owner as O0.B_2) as S_2).J.shr(32).toInt().toFloat()
                // 坐标打包在 Long 中，高 32 位为 x
                val selectedIndex = (Float.fromBits((change.c shr 32).toInt()) / (width / index))
                    .toInt()
                    .coerceIn(0, index - 1)
                ((content as a0_2<*>).value as (Int) -> Unit).invoke(selectedIndex)
            }
            // Kinds 5 to 7 pass index as an ordinary argument rather than folding it into the last
            // one.
            5 -> StatsListSection.render(
                owner as List<*>,
                index,
                content as String,
                first as H_2,
                p_2.I(1),
            )
            6 -> StatsCharts.renderList(
                owner as List<*>,
                index,
                content as List<*>,
                first as H_2,
                p_2.I(1),
            )
            7 -> StatsCharts.renderCalendar(
                owner as LocalDate,
                content as Map<*, *>,
                index,
                first as H_2,
                p_2.I(1)
            )
            // Kinds 8, 9, 11 to 14 and else set bit 0 on index (index or 1) before it reaches
            // p_2.I.
            8 -> I1_2.l(
                owner as I0_2,
                content as Z.v_2,
                first as H_2,
                p_2.I(index or 1)
            )
            9 -> P4.a(
                owner as f1.S_2,
                content as n0.d_2,
                first as H_2,
                p_2.I(index or 1)
            )
            // Kind 10 reads the second argument as an Int. changed 2 gives O the arguments 0 and
            // false, and changed 3 gives 1 and true. When O returns true, e of the E_2 owner runs
            // with changed 0; otherwise R runs.
            10 -> {
                val composer = first as H_2
                val changed = second as Int
                if ((composer.O(changed and 1, changed and 3 != 2))) {
                    (owner as E_2).e(index, content, composer, 0)
                } else {
                    composer.R()
                }
            }
            11 -> p_2.b(
                owner as Array<n0_2<*>>,
                content as (Any?, Any?) -> Unit,
                first as H_2,
                p_2.I(index or 1)
            )
            12 -> p_2.a(
                owner as n0_2<*>,
                content as (Any?, Any?) -> Unit,
                first as H_2,
                p_2.I(index or 1)
            )
            13 -> TextInput.show(
                owner as String,
                content as (Any?) -> Unit,
                first as H_2,
                p_2.I(index or 1)
            )
            14 -> RegistryItemRow.show(
                owner as RegistryItem,
                content as (Any?) -> Unit,
                first as H_2,
                p_2.I(index or 1)
            )
            15 -> (owner as n0.d_2).b(
                content,
                first as H_2,
                p_2.I(index) or 1,
            )
            else -> (owner as q.n0_2).a(content, first as H_2, p_2.I(index or 1))
        }
        // No branch returns early, so every kind yields Unit whatever its callee produced.
        return Unit
    }
}
