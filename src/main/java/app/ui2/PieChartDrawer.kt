package app.ui2

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import app.stats.PackageLabels

/** Draws up to four of the largest slices as segments spanning the canvas width. */
class PieChartDrawer(
    val mode: Int,
    val emptyColor: Color,
    val slices: Map<String, Int>,
    val alpha: Float,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // Mode 0 ignores slices and fills the canvas with emptyColor.
        if (mode == 0) {
            scope.drawRect(emptyColor)
        } else {
            val sortedSlices =
                slices.entries.sortedWith(
                    ValueComparator(3),
                )
            val topEntries = if (sortedSlices.size > 4) sortedSlices.take(4) else sortedSlices
            // coerceAtLeast(1) avoids dividing by zero when every value is 0. All segments then
            // get width 0.
            val total = topEntries.sumOf { it.value }.coerceAtLeast(1)
            var left = 0f
            topEntries.forEach { entry ->
                // Segment width is the slice's share of the canvas width (high 32 bits of the size)
                val segmentWidth = entry.value.toFloat() / total * Float.fromBits((scope.size.packedValue shr 32).toInt())
                val baseColor = PackageLabels.packageColor(entry.key)
                val color = baseColor.copy(alpha = alpha)
                // Offset(x, 0) and Size(width, height) are packed as two floats in one long
                val topLeft = (left.toRawBits().toLong() shl 32) or (0.0f.toRawBits().toLong() and 0xffffffffL)
                val height = Float.fromBits((scope.size.packedValue and 0xffffffffL).toInt())
                val size = (height.toRawBits().toLong() and 0xffffffffL) or (segmentWidth.toRawBits().toLong() shl 32)
                scope.drawRect(
                    color,
                    Offset(topLeft),
                    Size(size),
                )
                // left is the running x offset, so segments sit side by side from the left
                // edge.
                left += segmentWidth
            }
        }
    }
}
