/*
 * Passes args to a c_2 from a starting index and returns the next unused index, so calls can be
 * chained.
 */
package app.search

import m3.c_2
import java.util.ArrayList

/** 按 [kind] 绑定参数：0 为字符串对，其余为依次执行的绑定动作。 */
internal class BindArgsAction(
    private val kind: Int,
    private val args: ArrayList<Any?>,
) : (c_2, Int) -> Int {
    override fun invoke(stmt: c_2, index: Int): Int {
        return when (kind) {
            0 -> {
                var i = index
                for (pair in args) {
                    // Any element that is not a Pair of Strings fails a cast; from index 1, two
                    // pairs use 1 to 4 and return 5.
                    pair as Pair<*, *>
                    stmt.c(i++, pair.first as String)
                    stmt.c(i++, pair.second as String)
                }
                i
            }
            else -> {
                var i = index
                for (action in args) {
                    @Suppress("UNCHECKED_CAST")
                    action as (c_2, Int) -> Int
                    // Each nested action starts where the previous one ended.
                    i = action(stmt, i)
                }
                i
            }
        }
    }
}
