/*
 * Runs the action only while loadingState is true, and clears that flag afterwards even when the
 * action throws. The action returns a number of seconds, which either shows a message and records
 * a timestamp or starts the countdown held in countState.
 */
package app.ui.components

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

suspend fun ResendCodeEffect(
    action: suspend () -> Int,
    enabled: Boolean,
    dismissed: Boolean,
    context: Context,
    loadingState: MutableState<Boolean>,
    countState: MutableIntState,
    textState: MutableState<String>,
    flagState: MutableState<Boolean>,
    visibleState: MutableState<Boolean>,
    timeState: MutableLongState,
) {
    if (loadingState.value) {
        // The loading flag is cleared whether or not the action succeeds.
        try {
            val secondsRemaining = action()
            // Example: a result of 30 with countState at 0 sets countState to 30, while a result
            // of 30 with 12 already counting leaves the count unchanged.
            if (enabled && secondsRemaining == 0 && countState.intValue == 0 && !dismissed) {
                textState.value = context.getString(2131624467)
                flagState.value = false
                visibleState.value = true
                timeState.longValue = System.currentTimeMillis()
            } else if (secondsRemaining > 0 && countState.intValue == 0) {
                countState.intValue = secondsRemaining
            }
        } finally {
            loadingState.value = false
        }
    }
}
