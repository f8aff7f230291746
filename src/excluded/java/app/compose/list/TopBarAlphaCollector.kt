/*
 * Wraps StateReader(2, state) with p_2.H and T_2.j, then hands a TaggedFlowCollector holding
 * theme, 0 and visibleState to the resulting flow's d method.
 */
package app.compose.list

import F7.y_2
import I7.T_2
import K5.a_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.p_2
import app.compose.state.StateReader
import c0.l_2

class TopBarAlphaCollector(
    private val state: l_2,
    private val theme: a_2,
    private val visibleState: a0_2,
) : suspend (y_2) -> Unit {
    override suspend fun invoke(scope: y_2) {
        val flow = T_2.j(p_2.H(StateReader(2, state)))
        flow.d(TaggedFlowCollector(theme, 0, visibleState))
    }
}
