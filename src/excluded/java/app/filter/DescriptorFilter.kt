/*
 * Multi-mode element filter whose behaviour is chosen by kind: 0 captures the first element that
 * passes a k_2 predicate, 1 maps an element's property from U.b to an n_2 visibility value, and
 * any other kind records whether any element matched. The argument, state and kind are shared by
 * b, c and k, so a caller feeds elements through b and c and then reads the outcome from k. The
 * secondary constructor always builds kind 0.
 */
package app.filter

import g6.k_2
import java.io.Serializable
import kotlin.jvm.internal.Ref
import builtins.mapping.n_2
import builtins.mapping.s_2
import app.core.U
import y7.j_2

class DescriptorFilter(
    val argument: Any,
    val state: Serializable,
    val kind: Int,
) : j_2() {
    constructor(state: Ref.ObjectRef<*>, argument: k_2) : this(argument, state, 0)

    override fun b(element: Any?) {
        when (kind) {
            0 -> {
                val current = element as v6.c_2
                val match = state as Ref.ObjectRef<v6.c_2?>
                // The null check keeps the first match: later elements that also pass the
                // predicate are not tested and do not replace it.
                if (match.element == null &&
                    (argument as k_2).invoke(current) as Boolean
                ) {
                    match.element = current
                }
            }
            else -> Unit
        }
    }

    override fun c(element: Any?): Boolean =
        when (kind) {
            0 -> {
                val match = state as Ref.ObjectRef<v6.c_2?>
                // For kind 0, c stays true only until b has stored a match.
                match.element == null
            }
            1 -> {
                val member = element as v6.e_2
                val property = U.b(member, argument as String)
                val actual = state as Ref.ObjectRef<n_2?>
                // The s_2 sets are tried in this order, so a property in several sets gets the
                // first hit; a property in none leaves the result null and c keeps returning true.
                when (property) {
                    in s_2.b -> actual.element = n_2.HIDDEN
                    in s_2.d -> actual.element = n_2.VISIBLE
                    in s_2.c -> actual.element = n_2.DEPRECATED_LIST_METHODS
                    in s_2.a -> actual.element = n_2.DROP
                }
                actual.element == null
            }
            else -> {
                val matches = (argument as k_2).invoke(element) as Boolean
                val found = state as BooleanArray
                // found[0] is never reset, so once one element matches, c returns false for every
                // later element.
                if (matches) found[0] = true
                !found[0]
            }
        }

    override fun k(): Any? =
        when (kind) {
            0 -> (state as Ref.ObjectRef<v6.c_2?>).element
            1 -> (state as Ref.ObjectRef<n_2?>).element
                ?: n_2.NOT_CONSIDERED
            else -> (state as BooleanArray)[0]
        }
}
