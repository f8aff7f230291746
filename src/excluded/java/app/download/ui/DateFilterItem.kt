/*
 * Produces the content for one date bound of the filters: kind 0 works on filters.startMillis with
 * onSelect, and any other kind works on filters.endMillis. DateFormats.formatDate turns the millis
 * value into text, and that text picks one of two labels. The label is wrapped in
 * ScreenContentLambda through n0.i.d, and the result goes with the selected flag and onSelect into
 * v0_2.b. FilterRowContent creates one instance with kind 0 for start_time and one with kind 1 for
 * end_time.
 */
package app.download.ui

import androidx.compose.runtime.H_2
import androidx.compose.runtime.j_2
import app.search.SearchFilter
import app.ui.content.ScreenContentLambda
import app.stats.DateFormats
import Y.v0_2
import app.core.r6_2

/**
 * filters is read on every call and onSelect is passed through unchanged; kind 0 selects the start
 * bound and every other value selects the end bound.
 */
class DateFilterItem(
    val filters: SearchFilter,
    val onSelect: () -> Unit,
    val kind: Int,
) : (Any?, Any?, Any?) -> Any? {
    /**
     * p1 is cast but never read, p2 supplies the composer for every later call and p3 carries the
     * changed bits, so a third argument that is not a Number fails with ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val scope = p1 as B.c_2
        val composer = p2 as H_2
        val changed = (p3 as Number).toInt()
        when (kind) {
            0 -> {
                // Only R() runs, and nothing else is built, when changed masked with 17 is exactly
                // 16 and z() returns true; for example changed 16 masks to 16 and may skip, while
                // 17 or 0 always builds.
                if ((changed and 17) == 16 && composer.z()) {
                    composer.R()
                } else {
                    val value = filters.startMillis
                    composer.X(1455571784)
                    val changed1 = composer.f(value)
                    var value2 = composer.L()
                    val matches = filters.startMillis
                    // formatDate runs again only when f reports the millis value as changed or L()
                    // returned j_2.a, and the new text is handed to i0; otherwise the value from
                    // L() is used as the text.
                    if (changed1 || value2 == j_2.a) {
                        value2 = DateFormats.formatDate(matches)
                        composer.i0(value2)
                    }
                    composer.p(false)
                    // A non-null formatted date goes into r6_2.b with 2131624168 as its one
                    // argument, while a null result falls back to the argument-free
                    // r6_2.a(2131624165).
                    val arg = value2 as String?
                    val label = if (arg != null) {
                        composer.X(-2121753781)
                        val str = r6_2.b(
                            2131624168,
                            arrayOf<Any>(arg),
                            composer
                        )
                        composer.p(false)
                        str
                    } else {
                        composer.X(-2121660006)
                        val str = r6_2.a(2131624165, composer)
                        composer.p(false)
                        str
                    }
                    // selected follows the raw field rather than the text, so it is true exactly
                    // when startMillis is non-null.
                    val selected = matches != null
                    val icon = n0.i.d(
                        1081655724,
                        ScreenContentLambda(
                            label,
                            5
                        ),
                        composer
                    )
                    v0_2.b(
                        selected,
                        onSelect,
                        icon,
                        null,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        composer,
                        384,
                        16376
                    )
                }
            }
            else -> {
                // Mirrors the kind-0 branch but reads endMillis and uses 2131624167 and 2131624158
                // for the two label cases.
                if ((changed and 17) == 16 && composer.z()) {
                    composer.R()
                } else {
                    val value = filters.endMillis
                    composer.X(1455591044)
                    val changed2 = composer.f(value)
                    var value2 = composer.L()
                    val matches = filters.endMillis
                    if (changed2 || value2 == j_2.a) {
                        value2 = DateFormats.formatDate(matches)
                        composer.i0(value2)
                    }
                    composer.p(false)
                    val arg = value2 as String?
                    val label = if (arg != null) {
                        composer.X(-2121164657)
                        val str = r6_2.b(
                            2131624167,
                            arrayOf<Any>(arg),
                            composer
                        )
                        composer.p(false)
                        str
                    } else {
                        composer.X(-2121074788)
                        val str = r6_2.a(2131624158, composer)
                        composer.p(false)
                        str
                    }
                    val selected = matches != null
                    val icon = n0.i.d(
                        330291683,
                        ScreenContentLambda(
                            label,
                            6
                        ),
                        composer
                    )
                    v0_2.b(
                        selected,
                        onSelect,
                        icon,
                        null,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        composer,
                        384,
                        16376
                    )
                }
            }
        }
        return Unit
    }

}
