/*
 * Provides one no-argument callback with five behaviours chosen by index. The four untyped fields
 * are cast differently in each branch, so the values a caller passes must match the chosen index
 * or the casts throw ClassCastException. Any index other than 0 to 3 runs the back-handling
 * branch.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.L0_2
import androidx.compose.runtime.P0_2
import androidx.compose.runtime.a0_2
import app.backup.HistoryDiffState
import app.backup.RecordCompareViewModel
import app.observe.HistoricalRecord
import app.update.AppUpdateInfo
import app.update.LocaleViewModel
import Y.b4_2
import Y.c4_2
import q.e0_2

// Several small actions share this class; [index] selects the one to run.
class DelegatingAction(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val index: Int,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (index) {
            0 -> {
                // Reports the option at the current position if it differs from the selected one.
                val position = (fourth as L0_2).f()
                val options = first as List<*>
                // Clamps the position into the list: with three options, position 7 picks index 2
                // and -1 picks 0. An empty list throws, because coerceIn(0, -1) has an empty
                // range.
                val option = options[position.coerceIn(0, options.lastIndex)]
                if (option != (second as Number)) {
                    (third as (Any?) -> Unit).invoke(option)
                }
            }

            1 -> {
                (first as LocaleViewModel).openDownloadPage(second as AppUpdateInfo, (fourth as a0_2).value as Boolean, third as Context)
            }

            2 -> {
                val sheetState = first as b4_2
                val currentValue = sheetState.c()
                val scope = second as F7.y_2
                // Two tasks start, one on sheetState and one on third, only when the state is
                // Expanded and f's check on PartiallyExpanded passes. Every other case starts one
                // task on sheetState and passes fourth along through h.
                if (currentValue == c4_2.Expanded && sheetState.f.f().c(c4_2.PartiallyExpanded)) {
                    F7.B_2.s(scope, null, Y.H_2(sheetState, null), 3)
                    F7.B_2.s(scope, null, Y.I_2(third as q.c_2, null), 3)
                } else {
                    F7.B_2.s(scope, null, Y.J_2(sheetState, null), 3).h(Y.A_2(sheetState, fourth as () -> Unit, 1))
                }
            }

            3 -> {
                val animationState = second as q.F_2
                val initial = first as Float
                // Float.equals treats NaN as equal to NaN and 0.0 as unequal to -0.0, so the reset
                // below runs only when either bound actually changes.
                val unchanged = initial.equals(animationState.l)
                val target = third as Float
                if (!unchanged || !target.equals(animationState.m)) {
                    animationState.l = initial
                    animationState.m = target
                    animationState.o = e0_2(fourth as q.E_2, q.d_2.j, initial, target, null)
                    (animationState.s.b as P0_2).value = true
                    animationState.p = false
                    animationState.q_3 = true
                }
            }

            else -> {
                // Back handling: closes the diff first, then the selected record, else delegates.
                val shownDiff = (third as a0_2).value as HistoryDiffState?
                val viewModel = first as RecordCompareViewModel
                // Each call clears only one level. With both a diff and a record shown, the first
                // call cancels the compare job and clears the diff, and the second call clears the
                // record.
                if (shownDiff != null) {
                    viewModel.compareJob?.c(null)
                    viewModel.diffResult.k(null)
                } else if (((fourth as a0_2).value as HistoricalRecord?) != null) {
                    viewModel.selectedRecord.k(null)
                } else {
                    (second as () -> Unit).invoke()
                }
            }
        }
    }
}
