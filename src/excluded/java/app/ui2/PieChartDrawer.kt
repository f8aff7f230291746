package app.ui2

import A0.v_2
import S5.A_2
import app.stats.PackageLabels

/** Draws up to four of the largest slices as segments spanning the canvas width. */
class PieChartDrawer(
    val mode: Int,
    val emptyColor: Long,
    val slices: Map<String, Int>,
    val strokeWidth: Float,
) : g6.k_2<C0.d_2, A_2> {
    override fun invoke(scope: C0.d_2): A_2 {
        // Mode 0 ignores slices and fills the canvas with emptyColor.
        if (mode == 0) {
            C0.d_2.M(scope, emptyColor, 0L, 0L, 0.0f, 126)
        } else {
            val sortedSlices =
                T5.n_2.W(
                    slices.entries,
                    ValueComparator(3),
                )
            val topEntries = if (sortedSlices.size > 4) T5.n_2.Y(sortedSlices, 4) else sortedSlices
            // coerceAtLeast(1) avoids dividing by zero when every value is 0. All segments then
            // get width 0.
            val total = topEntries.sumOf { it.value }.coerceAtLeast(1)
            var startAngle = 0f
            topEntries.forEach { entry ->
                // Segment width is the slice's share of the canvas width (high 32 bits of the size)
                val sweep = entry.value.toFloat() / total * Float.fromBits((scope.e() shr 32).toInt())
                val baseColor = PackageLabels.packageColor(entry.key)
                val color = v_2.b(strokeWidth, baseColor)
                // Offset(x, 0) and Size(width, height) are packed as two floats in one long
                val topLeft = (startAngle.toRawBits().toLong() shl 32) or (0.0f.toRawBits().toLong() and 0xffffffffL)
                val height = Float.fromBits((scope.e() and 0xffffffffL).toInt())
                val size = (height.toRawBits().toLong() and 0xffffffffL) or (sweep.toRawBits().toLong() shl 32)
                C0.d_2.M(
                    scope,
                    color,
                    topLeft,
                    size,
                    0.0f,
                    120,
                )
                // startAngle is the running x offset, so segments sit side by side from the left
                // edge.
                startAngle += sweep
            }
        }
        return A_2.a
    }
}
