/*
 * Renders the related-records section of a lazy list, reading the current RecordSortMode from the
 * sortByDate state and giving RelatedRecordsSection a setter that writes back to that same state,
 * together with the items, span count, spacing and limit.
 */
package app.ui

import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import app.lambdas.LazyItemScope
import app.stats.RelatedRecordsSection
import app.ui.content.StateUpdaters

class ListItemRenderer(
    @JvmField val items: List<*>,
    @JvmField val sortByDate: a0_2<*>,
    @JvmField val spanCount: Int,
    @JvmField val spacing: Int,
    @JvmField val limit: Int
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        scope as LazyItemScope
        val composer = composerArg as H_2
        val changed = (changedArg as Number).toInt()
        if ((changed and 17) == 16 && composer.z()) {
            composer.R()
        } else {
            val state = this.sortByDate
            // The state must hold a RecordSortMode; any other value fails this cast every time
            // this branch runs.
            val value = state.value as RecordSortMode
            composer.X(-914224369)
            val stateChanged = composer.f(state)
            var updater = composer.L()
            // the setter is remembered and rebuilt only when the state object changes
            if (stateChanged || updater == androidx.compose.runtime.j_2.a) {
                updater = StateUpdaters(1, state)
                composer.i0(updater)
            }
            val onSortChange = updater as Function1<*, *>
            composer.p(false)
            RelatedRecordsSection.show(items, value, onSortChange, spanCount, this.spacing, limit, composer, 0)
        }
        return Unit
    }
}
