package stats

import app.backup.Cancelable
import app.backup.DefaultPredicate
import app.backup.NeverCancelled
import app.backup.Preparing
import app.backup.SavingState

/** The shared isCancelled() of the data page's states: true while an export, save, import or reset runs. */
object CancelDefaults {
    @JvmStatic
    fun isDefault(state: Cancelable): Boolean =
        state is Preparing || state is SavingState || state === NeverCancelled.INSTANCE || state === DefaultPredicate.INSTANCE
}
