/*
 * Coroutine body that calls B.G_2.j with state and snapshot. Invoke builds a fresh instance
 * through create, so each call starts at label 0.
 */
package app.compose.list

import app.core.h0_2

/** Suspend lambda that passes [snapshot] to B.G_2.j. */
internal class SuspendCollectLambda(
    val state: B.G_2,
    val snapshot: Int,
    continuation: W5.c_2?
) : Y5.j_2(2, continuation), g6.n_2 {
    private var label = 0

    override fun create(value: Any?, completion: W5.c_2): W5.c_2 =
        SuspendCollectLambda(state, snapshot, completion)

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as W5.c_2) as SuspendCollectLambda).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        val coroutine_suspended = X5.a_2.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                h0_2.b(result)
                // label is set to 1 before calling j, so a resume after suspension enters branch
                // 1, checks the result with h0_2.b and returns Unit.
                label = 1
                if (B.G_2.j(state, snapshot, this) === coroutine_suspended) return coroutine_suspended
            }
            1 -> h0_2.b(result)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
