/*
 * Sets visibleState to false after 1800 ms, only when durationState is nonzero and enabled is
 * false; otherwise it returns at once.
 */
package app.ui.components

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun HideHintEffect(enabled: Boolean, durationState: MutableLongState, visibleState: MutableState<Boolean>) {
    if (durationState.longValue != 0L && !enabled) {
        delay(1800)
        visibleState.value = false
    }
}
