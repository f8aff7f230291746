/*
 * Shows one related-record row. It marks the link as RECORDED or MISSING depending on whether the
 * record is present. It builds a RelatedRecordClick from the record, the callback and pageState,
 * then hands everything to RelatedRecordRenderer.render with the fixed label "tieba" and a
 * modifier built from 16 through z.c_2.A.
 */
package app.thread.ui

import app.core.RelatedRecordRenderer
import app.lambdas.RelatedRecordClick
import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import com.dalvalor.indexrecord.data.model.RecordRelation
import com.dalvalor.indexrecord.data.model.RelatedTargetState
import com.dalvalor.indexrecord.data.model.UniversalRecord

class RelatedRecordItem(
    val record: UniversalRecord?,
    val floor: RecordRelation.FloorInThread,
    val pageState: a0_2,
    val onClick: g6.k_2,
) : g6.o_2 {
    override fun i(
        itemScope: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any {
        val composer = composerArg as H_2
        val changedNumber = changedArg as Number

        val changed = changedNumber.toInt()
        // Only changed decides the early path: when changed & 0x11 equals 16 (bit 16 set, bit 1
        // clear) and composer.z() is true, just composer.R() runs. itemScope is never read.
        if (changed and 0x11 == 16 && composer.z()) {
            composer.R()
        } else {
            // A null record still reaches render; only the state value tells the two cases apart.
            val state = if (record != null) RelatedTargetState.RECORDED else RelatedTargetState.MISSING

            composer.X(-2002940895)

            val currentPageState = pageState

            val pageStateChanged = composer.f(currentPageState)

            val currentRecord = record
            val recordChanged = pageStateChanged or composer.h(currentRecord)

            val currentOnClick = onClick
            // Kotlin's infix or does not short-circuit, so composer.f and composer.h are called
            // for pageState, record and onClick on every pass. Any true result, or the j_2.a
            // marker from composer.L(), rebuilds the click action.
            val invalid = recordChanged or composer.f(currentOnClick)
            var remembered = composer.L()

            if (invalid || remembered == androidx.compose.runtime.j_2.a) {
                remembered = RelatedRecordClick(currentRecord, currentOnClick, currentPageState, 2)
                composer.i0(remembered)
            }
            val clickAction = remembered as g6.a_2

            composer.p(false)

            val modifier = t0.n_2.a
            val paddedModifier = z.c_2.A(modifier, 16, 0.0f, 2)

            RelatedRecordRenderer.render(record, floor, state, "tieba", clickAction, paddedModifier, composer, 199680, 0)
        }
        return Unit
    }
}
