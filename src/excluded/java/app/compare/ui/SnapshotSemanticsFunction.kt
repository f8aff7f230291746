/*
 * A one-argument function object whose variant picks what it does with target and payload. Variant
 * 0 sets text on a c1.A_2 receiver from a HistoricalRecord; any other value builds a w_2 from a
 * z_2 payload.
 */
package app.compare.ui

import c1.A_2
import c1.y_2
import g6.k_2
import app.observe.HistoricalRecord
import app.core.RecordHistoryScreen
import y6.D_2
import y6.w_2
import y6.z_2

class SnapshotSemanticsFunction(
    val variant: Int,
    val payload: Any?
) : k_2 {
    override fun invoke(target: Any?): Any {
        return when (variant) {
            0 -> {
                val receiver = target as A_2
                val snapshot = payload as HistoricalRecord
                // The text joins formatSnapshot's result with the record title, so both appear in
                // one string.
                y_2.c(receiver, "" + RecordHistoryScreen.formatSnapshot(snapshot) + "" + snapshot.record.title)
                S5.A_2.a
            }

            else -> {
                val fqName = target as Y6.c_2
                val module = payload as z_2
                // The cast result is unused; a q of another type makes the call fail before w_2 is
                // built.
                module.q as D_2
                w_2(module, fqName, module.n)
            }
        }
    }
}
