package app.sync

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

// Reports the position of the first down event, consuming both the down and the matching up.
internal fun sourceCollectJob(callback: (Offset) -> Unit): suspend AwaitPointerEventScope.() -> Unit = {
    val down = awaitFirstDown()
    down.consume()
    callback(down.position)
    val up = waitForUpOrCancellation(PointerEventPass.Main)
    up?.consume()
}
