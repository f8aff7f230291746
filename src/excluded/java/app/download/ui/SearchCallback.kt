/*
 * Holds five untyped slots and a kind code, and each invoke casts the slots back to what that kind
 * expects. Depending on kind, it commits a picked date as the view model's start or end bound,
 * runs a traced style build on a node, formats typed date text, builds a J1_2 holder, forwards
 * four filter states to an apply callback, or clears two flags and runs another callback. The
 * secondary constructors put their arguments in the slots that kinds 2 and 4 cast, so other
 * callers must use the same order.
 */
package app.download.ui

import Y.H0_2
import Y.J1_2
import Y.K0_2
import android.os.Trace
import androidx.compose.runtime.L0_2
import androidx.compose.runtime.Y0_2
import androidx.compose.runtime.a0_2
import app.backup.SearchViewModel
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale

/** Several small callbacks sharing one class; [kind] selects which one runs. */
class SearchCallback(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
    @JvmField val kind: Int,
) : g6.a_2 {

    /**
     * Stores formatter, parser, dateFormat, textState and locale as first to fifth, matching the
     * casts in kind 2.
     */
    constructor(formatter: H0_2, parser: Z.v_2, dateFormat: Z.B_2, locale: Locale, textState: a0_2) :
        this(formatter, parser, dateFormat, textState, locale, 2)

    /**
     * Puts onApply first, then platformsState, typesState, startState and endState, because kind 4
     * reads the start and end bounds from the fourth and fifth slots.
     */
    constructor(onApply: g6.p_2, startState: a0_2, endState: a0_2, platformsState: a0_2, typesState: a0_2) :
        this(onApply, platformsState, typesState, startState, endState, 4)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val selected = (first as J1_2).b()
                (fourth as a0_2).value = false
                if (selected != null) {
                    // The picked millis are read as a UTC date and then re-anchored in zone. With
                    // selected 0 the date is 1970-01-01, so a start bound becomes that day's
                    // midnight in zone and an end bound 23:59:59.999 there, which keeps the whole
                    // last day.
                    val date: LocalDate = Instant.ofEpochMilli(selected).atZone(ZoneId.of("UTC")).toLocalDate()
                    val isStart = (fifth as a0_2).value as Boolean
                    val viewModel = third as SearchViewModel
                    val zone = second as ZoneId
                    if (isStart) {
                        viewModel.updateStartDate(date.atStartOfDay(zone).toInstant().toEpochMilli())
                    } else {
                        viewModel.updateEndDate(date.atTime(23, 59, 59, 999000000).atZone(zone).toInstant().toEpochMilli())
                    }
                }
                S5.A_2.a
            }
            1 -> {
                val density = second as r1.c_2
                val node = first as H.s_2
                val styles = node.D
                val block = node.C
                // The finally block ends the trace section even if block.a throws.
                Trace.beginSection("Compose:Styles:build")
                try {
                    styles.m = node
                    styles.l = density.c()
                    val current = styles.n_3
                    // n_3 and o trade places: the old n_3 goes to o, and n_3 receives the old o
                    // after H.u_2.n.f, or a new H.t when o was null.
                    var next = styles.o
                    if (next != null) {
                        H.u_2.n.f(next)
                    } else {
                        next = H.t()
                    }
                    styles.n_3 = next
                    styles.o = current
                    styles.t = null
                    block.a(styles)
                    styles.b()
                } finally {
                    Trace.endSection()
                }
                val builder = node.D
                val target = third as H.t
                builder.i(0, target)
                node.E = target
                node.F = fourth as H.t
                val result = builder.d()
                (fifth as kotlin.jvm.internal.w_2).l = result
                S5.A_2.a
            }
            2 -> {
                val textState: Y0_2 = fourth as a0_2
                val formatted: String
                // Empty text skips the parser and yields an empty string; otherwise the text is
                // parsed with the format's pattern and locale and then reformatted.
                if ((textState.value as k1.v_2).a.m.length > 0) {
                    val text = (textState.value as k1.v_2).a.m
                    val dateFormat = third as Z.B_2
                    val parser = second as Z.v_2
                    val pattern = dateFormat.c
                    val locale = fifth as Locale
                    val parsed = parser.c(text, pattern, locale)
                    formatted = (first as H0_2).a(parsed, locale)
                } else {
                    formatted = ""
                }
                // Kind 2 returns the result of this call, not the unit value.
                androidx.compose.runtime.p_2.z(formatted)
            }
            3 -> {
                val initialSelection = first as Long?
                val selectableDates = fourth as K0_2
                val locale = fifth as Locale
                val displayedMonth = second as Long?
                val yearRange = third as l6.d_2
                J1_2(initialSelection, displayedMonth, yearRange, 0, selectableDates, locale)
            }
            4 -> {
                val start = (fourth as a0_2).value as Long?
                val end = (fifth as a0_2).value as Long?
                val platforms = (second as a0_2).value as Set<*>?
                val types = (third as a0_2).value as Set<*>?
                (first as g6.p_2).x(start, end, platforms, types)
                S5.A_2.a
            }
            else -> {
                // Both flags are cleared before first runs, so that callback sees them already
                // false.
                val index = (second as L0_2).f()
                app.core.K_2.c(third as L0_2, index)
                val visibleState = fourth as a0_2
                val hidden = false
                visibleState.value = hidden
                (fifth as a0_2).value = hidden
                (first as g6.a_2).invoke()
                S5.A_2.a
            }
        }
    }
}
