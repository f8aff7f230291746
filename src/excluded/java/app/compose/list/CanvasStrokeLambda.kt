package app.compose.list

import app.ui.draw.DrawScopeStub

// Mode 0 draws a progress segment, mode 1 a line across the full width at half the stroke height.
class CanvasStrokeLambda : (DrawScopeStub) -> Unit {
    val mode: Int
    val strokeWidth: Float
    val color: Long

    /**
     * The two constructors differ only in parameter order. Swapping the argument types silently
     * selects the other mode.
     */
    constructor(color: Long, strokeWidth: Float) {
        this.mode = 0
        this.color = color
        this.strokeWidth = strokeWidth
    }

    constructor(strokeWidth: Float, color: Long) {
        this.mode = 1
        this.strokeWidth = strokeWidth
        this.color = color
    }

    override fun invoke(scope: DrawScopeStub) {
        if (this.mode != 0) {
            val width = this.strokeWidth
            val strokePx = scope.toPx(width)
            // The line is drawn at half the stroke height, so its top edge touches y = 0. For
            // example, a stroke of 6 px is drawn at y = 3.
            val lineHeightPx = scope.toPx(width)
            val divisor = 2f
            // Offsets are packed as x in the high and y in the low 32 bits
            val start = (0.0f.toRawBits().toLong() shl 32) or ((lineHeightPx / divisor).toRawBits().toLong() and 0xFFFFFFFFL)
            // The canvas width is taken from the high 32 bits of the packed size.
            val sizeWidth = Float.fromBits((scope.size() shr 32).toInt())
            val endY = scope.toPx(width) / divisor
            val widthBits = sizeWidth.toRawBits().toLong()
            val end = (endY.toRawBits().toLong() and 0xFFFFFFFFL) or (widthBits shl 32)
            DrawScopeStub.drawLine(scope, this.color, start, end, strokePx, 0, 496)
        } else {
            val color = this.color
            val width = this.strokeWidth
            DrawScopeUtil.drawProgressSegment(scope, color, 0.0f, width, width)
        }
    }
}
