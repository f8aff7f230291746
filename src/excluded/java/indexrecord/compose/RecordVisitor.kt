/*
 * Runs one of four passes over items. Variants 0 to 2 draw into a h0_2 scope: 0 draws each
 * placeable of each CaptureTask at its stored offset, while 1 and 2 draw each item at 0,0 through
 * i and g. The last variant hands T5.n_2.v(items) and a RecordLambda over the snapshot to B7.m_2.l
 * and returns its result.
 */
package indexrecord.compose

import S0.h0_2
import S0.i0_2
import app.compose.material.RecordLambda
import com.dalvalor.indexrecord.data.model.PendingRecordSnapshot

class RecordVisitor(
    @JvmField val variant: Int,
    @JvmField val items: ArrayList<*>
) : g6.k_2 {

    override fun invoke(p0: Any?): Any? {
        return when (variant) {
            0 -> {
                val drawScope = p0 as h0_2
                val size = items.size
                for (i in 0 until size) {
                    val span = items[i] as CaptureTask
                    // k still at Int.MIN_VALUE means position() has not run; y.a_2.a is called
                    // with that message, and drawing goes on only if it returns.
                    if (span.k == Int.MIN_VALUE) {
                        y.a_2.a("position() should be called first")
                    }

                    val placeables = span.b
                    val count = placeables.size
                    for (j in 0 until count) {
                        val paragraph = placeables[j] as i0_2
                        val anchor = span.i
                        // Offsets are stored as x/y pairs and packed into one long
                        val v = anchor[j * 2]
                        val p = anchor[j * 2 + 1]
                        // anchor must hold two entries per placeable. Masking p keeps a negative y
                        // from filling the high half: v=3 and p=-1 give 0x3FFFFFFFF. The packed
                        // value is then combined with span.c by r1.j_2.c.
                        val shift = r1.j_2.c(
                            (v.toLong() shl 32) or (p.toLong() and 0xFFFFFFFFL),
                            span.c
                        )

                        // g selects h0_2.r over h0_2.n for every placeable of that span.
                        if (span.g) {
                            h0_2.r(drawScope, paragraph, shift)
                        } else {
                            h0_2.n(drawScope, paragraph, shift)
                        }
                    }
                }
                Unit
            }

            1 -> {
                val drawScope = p0 as h0_2
                val size = items.size
                for (i in 0 until size) {
                    h0_2.i(drawScope, items[i] as i0_2, 0, 0)
                }
                Unit
            }

            2 -> {
                val drawScope = p0 as h0_2
                val size = items.size
                for (i in 0 until size) {
                    h0_2.g(drawScope, items[i] as i0_2, 0, 0)
                }
                Unit
            }

            else -> {
                val snapshot = p0 as PendingRecordSnapshot
                B7.m_2.l(
                    T5.n_2.v(items),
                    RecordLambda(
                        15,
                        snapshot
                    )
                )
            }
        }
    }
}
