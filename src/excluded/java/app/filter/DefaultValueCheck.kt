/*
 * A function object that casts its argument to Q_2 and returns its C0 result.
 */
package app.filter

import g6.k_2
import kotlin.jvm.internal.j_2
import y6.Q_2

object DefaultValueCheck :
    j_2(1, Q_2::class.java, "declaresDefaultValue", "declaresDefaultValue()Z", 0),
    k_2 {
    override fun invoke(instance: Any): Any =
        (instance as Q_2).C0()
}
