/*
 * Renders one snapshot's record for a list item, with variant choosing the renderer: 0 uses
 * SubjectCard and any other value uses InstanceCacheCompat.render, after a notice when C7.o_2.G
 * accepts the record's content. Both renderers receive a SelectionCallback built over firstState
 * and secondState, with 3 for variant 0 and 4 otherwise.
 */
package app.compare.ui

import S5.A_2
import Y.P4
import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.j_2
import callbacks.SelectionCallback
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2
import g6.o_2
import app.observe.HistoricalRecord
import app.stats.InstanceCacheCompat
import app.stats.SubjectCardKt

class SnapshotPreviewContent(
    val snapshot: HistoricalRecord,
    val firstState: a0_2<*>,
    val secondState: a0_2<*>,
    val variant: Int
) : o_2 {
    override fun i(scope: Any?, composerArg: Any?, changedArg: Any?): Any {
        // The cast result is unused; it only makes a scope of any other type fail with
        // ClassCastException.
        scope as B.c_2
        val composer = composerArg as H_2
        val changed = (changedArg as Number).toInt()
        when (variant) {
            0 -> {
                // Skips when changed and 17 equal 16 and composer.z() is true: changed 16 may
                // skip, while 17 gives 17 and always renders.
                if ((changed and 17) == 16 && composer.z()) {
                    composer.R()
                } else {
                    composer.X(-1498171206)
                    var remembered = composer.L()
                    // The callback captures only the holders, so it is built on the first pass and
                    // reused on every later one, even if snapshot changes.
                    if (remembered === j_2.a) {
                        remembered = SelectionCallback(3, firstState, secondState)
                        composer.i0(remembered)
                    }
                    composer.p(false)
                    SubjectCardKt.SubjectCard(
                        snapshot.record,
                        remembered as g6.n_2,
                        composer,
                        48
                    )
                }
            }

            else -> {
                if ((changed and 17) == 16 && composer.z()) {
                    composer.R()
                } else {
                    composer.X(-1498166881)
                    val record = snapshot.record
                    // The notice is drawn before the record, not in its place, so the renderer
                    // still runs when the check is true.
                    if (C7.o_2.G(record.content)) {
                        P4.b(
                            "\u6b64\u5feb\u7167\u672a\u7f13\u5b58\u6b63\u6587",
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
                            6,
                            0,
                            262142
                        )
                    }
                    // Closes the text group, opens the remember group and reads its slot
                    var remembered = I5_2.g(-1498162406, composer, false)
                    if (remembered === j_2.a) {
                        // Here variant 4 goes into SelectionCallback, where variant 0 passes 3, so
                        // the two renderers get distinct callbacks.
                        remembered = SelectionCallback(4, firstState, secondState)
                        composer.i0(remembered)
                    }
                    composer.p(false)
                    InstanceCacheCompat.render(
                        record,
                        remembered as g6.n_2,
                        composer,
                        48
                    )
                }
            }
        }
        return A_2.a
    }
}
