/*
 * Dispatches a four-argument callback by caseId: running composable item content with change
 * tracking, starting a text selection from a pointer position, resolving a typeface for paragraph
 * layout, and forwarding arguments to other callbacks. Arguments arrive untyped and each branch
 * casts them to what it needs, so a caseId paired with the wrong target fails only when invoked.
 * Geometry values travel packed into a Long, with the two 32-bit halves holding x and y or width
 * and height.
 */
package app.lambdas

import android.graphics.Typeface
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import callbacks.QuadCallback
import callbacks.TriCallback
import composables.ComposableContent
import focus.FocusRequests
import font.FontFamilyKey
import font.FontResolverImpl
import font.FontStyleBox
import font.FontSynthesisBox
import font.FontWeightValue
import font.ResolvedTypeface
import geometry.SizeBox
import layout.Coordinates
import paragraph.ParagraphLayout
import selection.Adjustment
import selection.SelectionController
import tracking.TypefaceTracker

// Runs one of several four-argument callbacks, picked by caseId.
class SwitchQuadLambda(val caseId: Int,
    val target: Any) : QuadCallback {
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
        p4: Any?
    ): Any {
        // Any caseId above 3 takes the last branch, which reads its callback out of a State.
        return when (caseId) {
            0 -> {
                // p2 is unused; when the change bits masked by 6 are zero, the composer is asked
                // whether the scope changed and 4 or 2 is ORed in accordingly.
                val scope = p1 as ItemScope
                val composer = p3 as Composer
                var changed = p4 as Int
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changed(scope)) 4 else 2
                }
                // The content runs only when shouldExecute allows it and receives only the bits
                // masked by 0xe; otherwise the group is skipped so its earlier output is reused.
                if (composer.shouldExecute((changed and 0x83) != 130, changed and 1)) {
                    (target as ComposableContent).invoke(scope, composer, changed and 0xe)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            1 -> {
                val isInTouchMode = p1 as Boolean
                val coordinates = p2 as Coordinates
                val rawPosition = p3 as SizeBox
                val adjustment = p4 as Adjustment
                // The layout size is packed as integers, width high and height low, while the
                // position is packed as float bits.
                val size = coordinates.size
                var width = (size shr 32).toInt().toFloat()
                var height = (size and 0xffffffffL).toInt().toFloat()
                val packed = rawPosition.packedValue
                val x = Float.fromBits((packed shr 32).toInt())
                val inside = if (0.0f <= x && x <= width) {
                    val y = Float.fromBits((packed and 0xffffffffL).toInt())
                    0.0f <= y && y <= height
                } else {
                    false
                }
                var position = rawPosition.packedValue
                // Each coordinate is clamped into 0..width or 0..height, reusing width and height
                // to hold the result: a size of 100 by 50 with position (120, -5) becomes (100,
                // 0).
                if (!inside) {
                    // clamp the position into the layout's bounds
                    val xBits = (position shr 32).toInt()
                    if (Float.fromBits(xBits) < 0.0f) {
                        width = 0.0f
                    } else if (!(Float.fromBits(xBits) > width)) {
                        width = Float.fromBits(xBits)
                    }
                    val yBits = (position and 0xffffffffL).toInt()
                    if (Float.fromBits(yBits) < 0.0f) {
                        height = 0.0f
                    } else if (!(Float.fromBits(yBits) > height)) {
                        height = Float.fromBits(yBits)
                    }
                    position = (width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 0xffffffffL)
                }
                val controller = target as SelectionController
                // The clamped local position is converted into the controller's container
                // coordinates before the check below.
                val containerPosition = controller.toContainerPosition(coordinates, position)
                // only act on a specified position
                if ((0x7fffffff7fffffffL and containerPosition) != 9205357640488583168L) {
                    controller.setInTouchMode(isInTouchMode)
                    controller.previousLayout = null
                    // The selection update passes the constant tested above as its second
                    // position; focus is then requested, the toolbar hidden and selectionStarted
                    // set.
                    controller.updateSelection(containerPosition, 9205357640488583168L, false, adjustment)
                    FocusRequests.request(controller.focusRequester)
                    controller.setShowToolbar(false)
                    controller.selectionStarted = true
                }
                Unit
            }
            2 -> {
                val family = p1 as FontFamilyKey
                val weight = p2 as FontWeightValue
                val style = p3 as FontStyleBox
                val synthesis = p4 as FontSynthesisBox
                val paragraph = target as ParagraphLayout
                // The resolver is cast to FontResolverImpl, so any other resolver type throws
                // here.
                val resolver = paragraph.fontResolver
                val result = (resolver as FontResolverImpl).resolve(family, weight, style.value, synthesis.value)
                val typeface: Typeface
                // A result that is not a ResolvedTypeface is wrapped in a TypefaceTracker chained
                // to the paragraph's previous tracker, which it replaces, and the tracker's
                // initial value is used as the typeface.
                if (result !is ResolvedTypeface) {
                    val tracker = TypefaceTracker(result, paragraph.typefaceTracker)
                    paragraph.typefaceTracker = tracker
                    typeface = tracker.initialValue as Typeface
                } else {
                    typeface = result.value as Typeface
                }
                typeface
            }
            3 -> {
                (target as TriCallback).invoke(p2 as Float, p3 as SizeBox, p4 as Float)
                Unit
            }
            else -> {
                ((target as State<*>).value as QuadCallback)
                    .invoke(p1 as SizeBox, p2 as Float, p3 as SizeBox, p4 as Float)
                Unit
            }
        }
    }
}
