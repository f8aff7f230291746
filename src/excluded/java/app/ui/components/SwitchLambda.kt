/*
 * Packs several small callbacks into one function object. kind picks the branch, and payload is
 * cast to whatever that branch needs. args is read only by the semantics and transition branches.
 * A branch returns a Boolean, Unit or a ContentTransform.
 */
package app.ui.components

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.FloatState
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import app.capture.SlideOffset
import app.metadata.RecordKind
import app.metadata.RecordStatistic
import app.motion.Motion
import app.ui.content.DetailPageLambda

class SwitchLambda(
    val kind: Int, // 0=shadow drawing (built in ElevationShadow.kt), 1=threshold check, 2=semantics, 3=content transition, else=vector callbacks
    val payload: Any?
) : (Any?) -> Any? {

    override fun invoke(args: Any?): Any? {
        when (kind) {
            1 -> {
                val visible = payload as FloatState
                // The test is strictly greater than 1: a floatValue of 1.0 gives false, and 1.01
                // gives true.
                return visible.floatValue > 1f
            }
            2 -> {
                val sem = args as SemanticsPropertyReceiver
                val rec = payload as RecordStatistic
                var label = rec.label
                val recordKind = rec.kind
                // The label is rebuilt only for non-LOCATION kinds with a non-empty label, and
                // REPLY records take their own branch.
                if (recordKind != RecordKind.LOCATION && label != "") {
                    label = if (recordKind == RecordKind.REPLY) {
                        "" + label + ""
                    } else {
                        label + ""
                    }
                }
                // A non-null value wins and is turned into text by toString, so 3 becomes "3".
                // Only a null value falls back to rec.text.
                val value = rec.value?.toString() ?: rec.text
                sem.contentDescription = label + "" + value
                return Unit
            }
            3 -> { // AnimatedContent transition
                val scope = args as AnimatedContentTransitionScope<*>
                val direction = payload as Motion
                // PUSH brings new content in with SlideOffset(0) and sends old content out with
                // SlideOffset(2). Any other Motion uses 3 for entry and 0 for exit. All slides and
                // fades last 300 ms and run together.
                val transform = if (direction == Motion.PUSH) {
                    (slideInHorizontally(tween(300, easing = FastOutSlowInEasing), SlideOffset(0)) +
                        fadeIn(tween(300))) togetherWith
                        (slideOutHorizontally(tween(300, easing = FastOutSlowInEasing), SlideOffset(2)) +
                            fadeOut(tween(300)))
                } else {
                    (slideInHorizontally(tween(300, easing = FastOutSlowInEasing), SlideOffset(3)) +
                        fadeIn(tween(300))) togetherWith
                        (slideOutHorizontally(tween(300, easing = FastOutSlowInEasing), SlideOffset(0)) +
                            fadeOut(tween(300)))
                }
                // SizeTransform with clip off lets content draw outside the container while its
                // size animates.
                return with(scope) { transform using SizeTransform(clip = false) }
            }
            else -> {
                // Any kind other than 1 to 3 lands here. payload must be a MutableVector of S0.T_2
                // items, or the casts throw ClassCastException.
                val vector = payload as MutableVector<*>
                vector.forEach { (it as S0.T_2).b() }
                return Unit
            }
        }
    }
}
