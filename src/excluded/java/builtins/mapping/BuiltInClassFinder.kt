package builtins.mapping

import app.stats.G2_2
import v6.y_2
import y6.w_2

object BuiltInClassFinder : g6.k_2 {
    override fun invoke(module: Any?): Any? {
        // Throws ClassCastException unless module is a y_2 and the lookup yields a w_2.
        val fragments = G2_2.b(((module as y_2).v(u6.g_2.f) as w_2).p, w_2.s[0]) as List<*>
        // Keeps only the fragments of type m7.d_2 and picks one of them
        val builtInFragments = ArrayList<Any?>()
        for (fragment in fragments) {
            if (fragment is m7.d_2) {
                builtInFragments.add(fragment)
            }
        }
        return T5.n_2.B(builtInFragments) as v6.k_2?
    }
}
