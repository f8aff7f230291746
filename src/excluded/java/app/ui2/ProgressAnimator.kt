/*
 * Moves a FloatAnimatable toward target. When animate is true it snaps there with no callback; a
 * target of zero or less snaps to 0; any other target runs a tween and then calls onFinished.
 */
package app.ui2

import animation.AnimationDefaults
import animation.ComposeDefaults
import animation.FloatAnimatable
import functions.ClickAction

class ProgressAnimator(
    @JvmField val animate: Boolean,
    @JvmField val target: Long,
    @JvmField val animatable: FloatAnimatable,
    @JvmField val onFinished: ClickAction,
) {
    suspend operator fun invoke() {
        if (animate) {
            // Snaps only when the current value differs from target.
            if (animatable.value != target.toFloat()) {
                animatable.snapTo(target.toFloat())
            }
        } else if (target <= 0L) {
            animatable.snapTo(0f)
        } else {
            animatable.animateTo(
                targetValue = target.toFloat(),
                animationSpec = ComposeDefaults.tween(850, 2, AnimationDefaults.easing),
            )
            onFinished.invoke()
        }
    }
}
