/*
 * Aligns a reference record list with a sequence that is treated as circular. It anchors on the
 * sequence entry whose shape center is nearest the first reference shape. Each later reference is
 * then matched to the nearest entry after the previous match. A center is the midpoint of a
 * shape's first and last vertices.
 */
package app.core

import app.collections.RecordList
import app.shapes.IndexedShape
import app.shapes.Point
import app.shapes.Shape

fun matchTrajectory(reference: RecordList, sequence: RecordList): ArrayList<Point> {
    val refStart = reference[0].shape
    val bestBase = sequence.indices.minByCenterDistance(refStart) { sequence[it].shape }
    val additional = ArrayList<Point>()
    val (refCount, actualCount) = reference.size to sequence.size
    additional.add(sequence[bestBase])
    var prev = bestBase

    for (j in 1 until refCount) {
        val lowerBound = prev + 1
        // 为剩余的参考项留足候选位置，必要时绕回序列开头
        val upperBound = (bestBase - (refCount - j)).let { if (it <= prev) it + actualCount else it }
        val bestIndex = (lowerBound..upperBound).minByCenterDistance(reference[j].shape) {
            val actualBase = sequence[it % actualCount]
            actualBase.shape
        }
        additional.add(sequence[bestIndex % actualCount])
        prev = bestIndex
    }
    return additional
}

private fun Shape.getCenter(): Pair<Float, Float> {
    val (x0, y0) = vertices.first().coords.let { it[0] to it[1] }
    val (x1, y1) = vertices.last().let { it.x() to it.y() }
    return (x1 + x0) / 2f to (y1 + y0) / 2f
}

fun Shape.centerDistanceSquared(other: Shape): Float {
    // Indexed shapes with different indices rank last, so they are never preferred over a
    // same-index shape.
    if (this is IndexedShape && other is IndexedShape && index != other.index) return Float.MAX_VALUE
    val (x0, y0) = getCenter()
    val (x1, y1) = other.getCenter()
    return (x0-x1).let { it*it } + (y0-y1).let { it*it }
}

private fun Iterable<Int>.minByCenterDistance(
    base: Shape,
    diff: (Int) -> Shape
): Int {
    return minBy { base.centerDistanceSquared(diff(it)) }
}
