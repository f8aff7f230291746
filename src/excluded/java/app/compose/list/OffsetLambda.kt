package app.compose.list

import A0.W
import Y.S_2

/** Modifier.offset lambda (kind 0) or graphics layer lambda (other kinds), both driven by one float. */
internal class OffsetLambda(private val kind: Int, private val nudeYIndex: Float) : g6.k_2 {
    /**
     * Kind 0 ignores p1. Every other kind requires p1 to be a W and throws ClassCastException
     * otherwise.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val y = i6.a_2.f(nudeYIndex)
                // x (always 0) in the high 32 bits, y in the low 32 bits
                return r1.j_2((0L shl 32) or (y.toLong() and 0xFFFFFFFFL))
            }
            else -> {
                val scope = p1 as W
                val c = S_2.c(scope, nudeYIndex)
                val d = S_2.d(scope, nudeYIndex)
                // A zero d yields the ratio 1 instead of dividing by zero.
                scope.r(if (d == 0.0f) 1.0f else c / d)
                scope.x(S_2.c)
                return Unit
            }
        }
    }
}
