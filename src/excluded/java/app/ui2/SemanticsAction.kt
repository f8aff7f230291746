/*
 * Dispatches on actionType to an action built from argument, casting target to whatever the branch
 * needs: d_2 for kinds 0 and 1, Pattern for kind 16, C7.h_2 for kind 17, and A_2 for all others.
 * Several kinds share identical bodies. Any kind without a branch, including 3, falls to the else
 * body, which matches kind 12 and throws ClassCastException unless target is an A_2.
 */
package app.ui2

import C0.d_2
import c1.A_2
import c1.w_2
import c1.y_2
import com.dalvalor.indexrecord.parser.douban.DoubanHotInterestsParser
import com.dalvalor.indexrecord.parser.nga.NgaParser
import app.stats.PackageLabels
import java.util.regex.Pattern

class SemanticsAction(
    val argument: String,
    val actionType: Int,
) : (Any?) -> Any? {
    /**
     * Every branch returns Unit except 3, which returns a new filter, and 16 and 17, which return
     * parser results. Kind 3 stands in src/main/java/app/ui2/SemanticsAction.kt.
     */
    override fun invoke(target: Any?): Any? =
        when (actionType) {
            // Kinds 0 and 1 are identical, and both read argument as a package name for
            // PackageLabels.packageColor.
            0 -> {
                d_2.l(target as d_2, PackageLabels.packageColor(argument), 0.0f, 0L, 126)
                Unit
            }

            1 -> {
                d_2.l(target as d_2, PackageLabels.packageColor(argument), 0.0f, 0L, 126)
                Unit
            }

            2 -> {
                y_2.c(target as A_2, argument)
                Unit
            }

            4 -> {
                y_2.c(target as A_2, argument)
                Unit
            }

            // Kind 5 applies argument through y_2.e and then stores 0.0f under w_2.u on the same
            // receiver.
            5 -> {
                val receiver = target as A_2
                y_2.e(receiver, argument)
                receiver.b(w_2.u, 0.0f)
                Unit
            }

            // Kinds 6 and 9 are identical, and both call y_2.d with 0 before y_2.c with argument.
            6 -> {
                val receiver = target as A_2
                y_2.d(receiver, 0)
                y_2.c(receiver, argument)
                Unit
            }

            // Kinds 7 and 10 store argument, wrapped by f1.h_2 in a one-element list, under w_2.C,
            // then call y_2.g with 0.
            7 -> {
                val receiver = target as A_2
                receiver.b(w_2.C, listOf(f1.h_2(argument)))
                y_2.g(receiver, 0)
                Unit
            }

            8 -> {
                y_2.e(target as A_2, argument)
                Unit
            }

            9 -> {
                val receiver = target as A_2
                y_2.d(receiver, 0)
                y_2.c(receiver, argument)
                Unit
            }

            10 -> {
                val receiver = target as A_2
                receiver.b(w_2.C, listOf(f1.h_2(argument)))
                y_2.g(receiver, 0)
                Unit
            }

            11 -> {
                y_2.e(target as A_2, argument)
                Unit
            }

            12 -> {
                val receiver = target as A_2
                y_2.c(receiver, argument)
                y_2.g(receiver, 5)
                Unit
            }

            // Kinds 13 and 14 are identical, and both call y_2.d with 1 before y_2.e with
            // argument.
            13 -> {
                val receiver = target as A_2
                y_2.d(receiver, 1)
                y_2.e(receiver, argument)
                Unit
            }

            14 -> {
                val receiver = target as A_2
                y_2.d(receiver, 1)
                y_2.e(receiver, argument)
                Unit
            }

            15 -> {
                (target as A_2).b(w_2.M, argument)
                Unit
            }

            16 -> DoubanHotInterestsParser.findByPattern(argument, target as Pattern)

            17 -> NgaParser.parseWith(argument, target as C7.h_2)

            else -> {
                val receiver = target as A_2
                y_2.c(receiver, argument)
                y_2.g(receiver, 5)
                Unit
            }
        }
}
