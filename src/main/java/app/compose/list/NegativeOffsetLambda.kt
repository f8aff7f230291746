/*
 * Builds an IntOffset whose x is the negated, rounded pixel size of nudeYIndex plus boatYIndex in
 * dp, and whose y is boatXIndex.
 */
package app.compose.list

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/** Modifier.offset lambda with a negated, density-scaled horizontal offset. */
internal class NegativeOffsetLambda(
    private val density: Density,
    private val boatXIndex: Int,
    private val nudeYIndex: Float,
    private val boatYIndex: Float
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val totalY = nudeYIndex + boatYIndex
        val y = with(density) { totalY.dp.toPx() }.roundToInt()
        val x = boatXIndex
        // For example, 4 + 6 = 10 dp at density 2 gives 20 px, so x becomes -20.
        val negativeY = -y
        return IntOffset(
            ((negativeY.toLong() shl 32) or (x.toLong() and 0xFFFFFFFFL))
        )
    }
}
