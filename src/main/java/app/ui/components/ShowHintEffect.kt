/*
 * When enabled, sets visibleState to true. When disabled, a visible hint stays shown for 2500 ms
 * and is then hidden, and one that is already hidden makes the call return at once.
 */
package app.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun ShowHintEffect(
    enabled: Boolean,
    visibleState: MutableState<Boolean>,
    delayState: MutableIntState,
    countState: MutableIntState,
) {
    if (enabled) {
        // Counters are reset only when the hint becomes visible.
        if (!visibleState.value) {
            delayState.intValue = 0
            countState.intValue = 0
        }
        visibleState.value = true
    } else {
        if (visibleState.value) {
            // If the coroutine is cancelled during this delay, visibleState stays true.
            delay(2500)
            visibleState.value = false
        }
    }
}
