/*
 * Wraps table.m in j_2 when non-empty, otherwise returns j_2.b.
 */
package app.core

import T6.h0_2
import V6.j_2

fun getRequirements(table: h0_2): j_2 {
    return table.m.takeUnless { it.isEmpty() }?.let { j_2(it) } ?: j_2.b
}
