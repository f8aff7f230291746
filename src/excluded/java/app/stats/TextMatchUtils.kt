/*
 * Two extension helpers: one runs a regex search from a given offset and wraps a hit with its
 * input, the other compares two values through one of two paths chosen by a flag.
 */
package app.stats

import java.util.regex.Matcher

public fun Matcher.matchFrom(start: Int, input: CharSequence): C7.k_2? =
    if (find(start)) C7.k_2(this, input) else null

public infix fun m6.w_2.areTypesEqual(other: m6.w_2): Boolean =
    if (markdown.Z1_2.a) {
        (this as A7.j_2).m == (other as A7.j_2).m
    } else {
        val state = p7.N_2(false, false, false, A7.r_2.a, p7.h_2.a, p7.i.a)
        p7.d_2.m(
            p7.d_2.a,
            state,
            this as A7.a_2,
            other as A7.a_2
        )
    }
