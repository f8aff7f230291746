package stats

import app.backup.Cancelable
import app.backup.ImportRunning
import app.backup.Preparing
import app.backup.ResetRunning
import app.backup.SavingState

/** The shared isRunning() of the data page's states: true while an export, save, import or reset runs. */
object RunningStates {
    @JvmStatic
    fun isRunning(state: Cancelable): Boolean =
        state is Preparing || state is SavingState || state === ImportRunning.INSTANCE || state === ResetRunning.INSTANCE
}
