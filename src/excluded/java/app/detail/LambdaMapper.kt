/*
 * Maps one argument to a result chosen by the index. Many branches cast the argument and return
 * one of its fields, such as an id or key. Some branches only check the argument's type and return
 * a constant. Branch 20 draws a vertical gradient, and branches 25 up to the else branch turn a
 * text-editing state into a cursor move. Every branch casts without checking first, so an argument
 * of the wrong type throws ClassCastException.
 */
package app.detail

import A0.N_2
import A0.W

import I.a0_2

import T.E0_2

import U0.K_2

import androidx.compose.foundation.lazy.layout.j0_2

import app.compose.list.IndexItem
import app.observe.ZhihuAnswerRef
import app.search.SearchResultItem

import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord

// Shared single-argument lambda; [index] selects the behaviour.
class LambdaMapper(val index: Int) : Function1<Any?, Any?> {

    /**
     * Both arguments are ignored; this constructor always builds the mapper with index 3.
     */
    constructor(index: Int, source: B.v_2) : this(3)

    override fun invoke(value: Any?): Any? {
        return when (index) {
            0 -> (value as ZhihuAnswerRef).answerId
            1 -> {
                // Branches 1, 8, 9 and 24 only require an Int and then return a fixed value: null,
                // an empty list, -1 and I.v0_2.a respectively.
                value as Int
                null
            }
            2 -> {
                val list = value as List<*>
                // The list needs at least two numeric elements, and each is truncated to Int; a
                // shorter list throws IndexOutOfBoundsException.
                B.G_2((list[0] as Number).toInt(), (list[1] as Number).toInt())
            }
            3 -> {
                value as j0_2
                Unit
            }
            4 -> (value as Sequence<*>).iterator()
            5 -> value
            6 -> value == null
            7 -> {
                val list = value as List<*>
                C.A_2((list[0] as Number).toInt(), (list[1] as Number).toInt())
            }
            8 -> {
                value as Int
                emptyList<Any?>()
            }
            9 -> {
                value as Int
                -1
            }
            10 -> (value as DetailRecord).id
            11 -> {
                val list = value as List<*>
                // Unlike branches 2 and 7, the elements must be exactly an Int and a Float, not
                // just any Number.
                D.c_2(list[0] as Int, list[1] as Float, D.b_2(0, list))
            }
            12 -> (value as UniversalRecord).platformId
            13 -> (value as UniversalRecord).platformId
            14 -> {
                value as r1.l_2
                Unit
            }
            15 -> (value as IndexItem).key
            16 -> {
                val semantics = value as c1.A_2
                semantics.b(c1.w_2.e, Unit)
                Unit
            }
            17 -> {
                val element = value as W5.f_2
                // The element is returned only when it is also an F7.u_2; otherwise the result is
                // null.
                if (element is F7.u_2) element else null
            }
            18 -> (value as SearchResultItem).record.id
            19 -> {
                val layer = value as W
                layer.h(1)
                Unit
            }
            20 -> {
                val scope = value as K_2
                scope.a()
                // Gradient overlay drawn over the content from top to bottom.
                val stops = arrayOf(
                    Pair(0.0f, A0.v_2(A0.v_2.b)),
                    Pair(0.88f, A0.v_2(A0.v_2.b)),
                    Pair(1.0f, A0.v_2(A0.v_2.g))
                )
                val colorStops = stops.copyOf()
                // Each value packs two Float bit patterns into one Long, the first in the high 32
                // bits and the second in the low 32 bits. start packs (0, 0), and end packs (0,
                // +infinity), which runs the gradient downward without bound.
                val start = (0.0f.toRawBits().toLong() shl 32) or (0.0f.toRawBits().toLong() and 0xffffffffL)
                val end = (0.0f.toRawBits().toLong() shl 32) or
                    (Float.POSITIVE_INFINITY.toRawBits().toLong() and 0xffffffffL)
                // Colours and offsets are split from the stops in the same order, giving offsets
                // 0, 0.88 and 1.0.
                val colors = ArrayList<A0.v_2>(colorStops.size)
                for (stop in colorStops) {
                    colors.add(A0.v_2(stop.second.a))
                }
                val offsets = ArrayList<Float>(colorStops.size)
                for (stop in colorStops) {
                    offsets.add(stop.first)
                }
                C0.d_2.k0(scope, N_2(colors, offsets, start, end, 0), 0L, 0L, 0.0f, null, null, 6, 62)
                Unit
            }
            21 -> {
                value as app.indexrecord.dispatch.N_2
                Unit
            }
            22 -> value as Long
            23 -> {
                value as k1.v_2
                Unit
            }
            24 -> {
                value as Int
                I.v0_2.a
            }
            25 -> {
                val state = value as E0_2
                val text = state.g.m
                // The cursor is taken from the low 32 bits of state.f; for example, a low half of
                // 5 gives cursor 5.
                val cursor = (state.f and 0xffffffffL).toInt()
                // Start of the character before the cursor, or -1 if there is none.
                val previous: Int
                if (cursor > 0) {
                    val breaker = a0_2.x()
                    if (breaker == null) {
                        previous = if (cursor > 0) Character.offsetByCodePoints(text, cursor, -1) else -1
                    } else {
                        // A negative result from breaker.b falls back to stepping back one code
                        // point, so a surrogate pair ending at the cursor moves back two chars
                        // rather than one.
                        val preceding = breaker.b(text, cursor - 1)
                        previous = if (preceding < 0) {
                            if (cursor > 0) Character.offsetByCodePoints(text, cursor, -1) else -1
                        } else {
                            preceding
                        }
                    }
                } else {
                    previous = -1
                }
                if (previous != -1) {
                    // The backward distance goes in the first argument: cursor 5 with previous 4
                    // yields k1.e_2(1, 0).
                    k1.e_2((state.f and 0xffffffffL).toInt() - previous, 0)
                } else {
                    null
                }
            }
            26 -> {
                val state = value as E0_2
                val text = state.g.m
                // a0_2.t returns -1 when no next position exists, and then the result is null.
                val next = a0_2.t((state.f and 0xffffffffL).toInt(), text)
                if (next != -1) {
                    // The forward distance goes in the second argument: cursor 5 with next 7
                    // yields k1.e_2(0, 2).
                    k1.e_2(0, next - (state.f and 0xffffffffL).toInt())
                } else {
                    null
                }
            }
            27 -> {
                val state = value as E0_2
                val target = state.e()
                if (target != null) {
                    // A null target from state.e() gives null; otherwise the distance back from
                    // the cursor goes in the first argument.
                    k1.e_2((state.f and 0xffffffffL).toInt() - target.toInt(), 0)
                } else {
                    null
                }
            }
            28 -> {
                val state = value as E0_2
                val target = state.d()
                if (target != null) {
                    // Forward counterpart of branch 27, using state.d() and putting the distance
                    // in the second argument.
                    k1.e_2(0, target.toInt() - (state.f and 0xffffffffL).toInt())
                } else {
                    null
                }
            }
            else -> {
                // Every index above 28 also lands here, so unknown indices are treated as a
                // backward move using state.c().
                val state = value as E0_2
                val target = state.c()
                if (target != null) {
                    k1.e_2((state.f and 0xffffffffL).toInt() - target.toInt(), 0)
                } else {
                    null
                }
            }
        }
    }
}
