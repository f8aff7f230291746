/*
 * Hands value to b at the given index and returns the next index; every kind behaves identically.
 */
package app.search

import m3.c_2

internal class BindLongAction(
    private val kind: Int,
    private val value: Long,
) : (c_2, Int) -> Int {
    override fun invoke(stmt: c_2, index: Int): Int {
        return when (kind) {
            0 -> { stmt.b(index, value); index + 1 }
            else -> { stmt.b(index, value); index + 1 }
        }
    }
}
