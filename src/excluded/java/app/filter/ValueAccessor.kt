/*
 * A function object that casts its argument to v6.k_2 and returns its o_4 result.
 */
package app.filter

import g6.k_2

object ValueAccessor : k_2 {
    override fun invoke(instance: Any): Any =
        (instance as v6.k_2).o_4()
}
