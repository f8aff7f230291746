/*
 * Works as a draw lambda: on every call it reads alphaState, calls alphaProvider, and passes the
 * color, 0 and both values to DrawScopeUtil.drawProgressSegment.
 */
package app.compose.list

import androidx.compose.runtime.State
import app.ui.draw.DrawScopeStub

class CanvasAlphaLambda(
    val color: Long,
    val alphaProvider: () -> Float,
    val alphaState: State<Float>
) : (DrawScopeStub) -> Unit {

    override fun invoke(scope: DrawScopeStub) {
        val stateValue = alphaState.value
        val providedValue = alphaProvider()
        DrawScopeUtil.drawProgressSegment(scope, this.color, 0.0f, stateValue, providedValue)
    }
}
