/*
 * Emits the statistics block. When expanded, it adds an 8f spacer and then a z.c_2.b layout that
 * uses 8f spacing in both arguments and whose content is HighlightFlowRowContent(2, statistics).
 * In every case it ends with a 32f spacer and registers a restart lambda. queryAll asks a scope
 * for entries with a filter chosen by a mask bit.
 */
package app.stats

import androidx.compose.runtime.H_2
import app.detail.HighlightFlowRowContent
import app.ui.content.SectionContentLambda

fun StatisticsRow(
    statistics: List<*>,
    expanded: Boolean,
    composer: H_2,
    changed: Int,
) {
    composer.Z(1960986372)
    // statistics contributes 4/2 and expanded contributes 32/16. The body is bypassed only when
    // the masked value is 18 and composer.z() is true.
    if ((((if (composer.h(statistics)) 4 else 2) or changed or (if (composer.g(expanded)) 32 else 16)) and 0x13) == 18 &&
        composer.z()
    ) {
        composer.R()
    } else {
        composer.X(-643464482)
        val modifier = t0.n_2.a
        if (expanded) {
            val spacing = 8f
            z.c_2.h(composer, z.y0_2.e(modifier, spacing))
            z.c_2.b(
                z.y0_2.d(modifier, 1.0f),
                z.j_2.g(spacing),
                z.j_2.g(spacing),
                null,
                0,
                0,
                n0.i.d(
                    698755204,
                    HighlightFlowRowContent(2, statistics), composer
                ),
                composer, 1573302, 56
            )
        }
        composer.p(false)
        z.c_2.h(composer, z.y0_2.e(modifier, 32f))
    }
    val lastScope = composer.r()
    if (lastScope != null) {
        lastScope.d = SectionContentLambda(
            statistics,
            expanded,
            changed,
            0,
        )
    }
}

// Bit 0 of mask selects the default kind filter.
fun queryAll(
    scope: i7.r_2,
    kindFilter: i7.g_2?,
    mask: Int,
): Collection<*> {
    // mask = 1 discards kindFilter in favour of i7.g_2.m, while mask = 0 passes kindFilter
    // through, even when it is null.
    val filter = if ((mask and 1) != 0) i7.g_2.m else kindFilter
    return scope.g(
        filter, i7.m_2.m,
    )
}
