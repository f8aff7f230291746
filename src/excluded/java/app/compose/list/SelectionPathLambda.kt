/*
 * Fills a callback result in one of two ways chosen by kind. Mode 0 sets up a keyframes builder
 * with a fixed duration and two keyframes, going from start to start + end. Mode 1 computes the
 * selection path for a text range inside one paragraph. It shifts that path into the enclosing
 * layout's coordinates and appends it to a target path. Both modes return A_2.a.
 */
package app.compose.list

import S5.A_2
import android.graphics.Path
import animation.KeyframeEntry
import animation.KeyframesBuilder
import callback.ClickCallback
import graphics.Canvas3
import text.IndexRange
import util.RangeChecks

class SelectionPathLambda : ClickCallback {
    // Selects which of the two constructors built this instance
    val kind: Int
    /**
     * In mode 1, start and end are indices that the IndexRange converts before use.
     */
    val start: Int
    val end: Int
    val target: Any?

    constructor(start: Int, target: KeyframeEntry, end: Int) {
        kind = 0
        this.start = start
        this.target = target
        this.end = end
    }
    constructor(target: Canvas3, start: Int, end: Int) {
        kind = 1
        this.target = target
        this.start = start
        this.end = end
    }
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val keyframesBuilder = p1 as KeyframesBuilder
                val startVal = 1800
                // Example: start 10 and end 5 give a keyframe of 10 at 0 with the target easing,
                // then 15 at 1.0.
                keyframesBuilder.durationMillis = startVal
                val endInt = 0f
                val endVal = start
                val endPoint = keyframesBuilder.at(endInt, endVal)
                endPoint.easing = target as KeyframeEntry
                keyframesBuilder.at(1.0f, endVal + end)
                A_2.a
            }
            else -> {
                val indexRange = p1 as IndexRange
                val text = indexRange.paragraph
                // Indices are converted into the paragraph's own index space before they are
                // checked and used for layout.
                val start = indexRange.toLocalIndex(this.start)
                val end = indexRange.toLocalIndex(this.end)
                val layoutText = text.charSequence

                // Requires 0 <= start <= end <= text length; otherwise RangeChecks.fail is
                // reached.
                if ((start < 0 || start > end) || end > layoutText.length) {
                    RangeChecks.fail("start($start) or end($end) is out of range [0..${layoutText.length}], or start > end!")
                }

                val path = Path()
                val multiParagraph = text.textLayout

                multiParagraph.layout.getSelectionPath(start, end, path)
                val height = multiParagraph.topPadding
                // The top padding is applied only when it is nonzero and the path has something to
                // move.
                if (height != 0 && !path.isEmpty) {
                    path.offset(0f, height.toFloat())
                }
                val canvasBinding = Canvas3(path)
                // Packed offset: x in the high 32 bits, y in the low 32 bits
                canvasBinding.translate((0f.toRawBits().toLong() shl 32) or (indexRange.top.toRawBits().toLong() and 0xffffffffL))
                Canvas3.addPath(target as Canvas3, canvasBinding)
                A_2.a
            }
        }
    }
}
