/*
 * Builds the entries of one option list from options and the current filters: kind 0 compares each
 * option with filters.platforms, and any other kind compares it with filters.types. An empty list
 * turns into a single entry whose title comes from FilterMenuSingletons and whose click handler is
 * a DefaultValueFactory(0). Otherwise each option becomes an m_2.b entry with its text wrapped in
 * ScreenContentLambda, a BoundCallback joining onOptionSelect to that option as click handler, and
 * a FilterPanelContent carrying whether the option is selected. Every X(...) call in a branch is
 * matched by a later p(false) in nested order, including one pair per loop pass.
 */
package app.download.ui

import androidx.compose.runtime.H_2
import androidx.compose.runtime.j_2
import app.detail.DefaultValueFactory
import app.search.SearchFilter
import app.ui.content.ScreenContentLambda
import Y.m_2

/**
 * options sets the entries in display order; kind 0 pairs them with filters.platforms and
 * BoundCallback third argument 0, and any other kind pairs them with filters.types and third
 * argument 1.
 */
class FilterDropdownContent(
    val options: List<String>,
    val filters: SearchFilter,
    val onOptionSelect: (String) -> Unit,
    val kind: Int,
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = p1 as z.w_2
                val composer = p2 as H_2
                val changed = (p3 as Number).toInt()
                // This is the same skip test as in DateFilterItem: R() alone runs when changed and
                // 17 equals 16 and z() returns true.
                if ((changed and 17) == 16 && composer.z()) {
                    composer.R()
                } else {
                    val items = options
                    // With no options, a single entry titled
                    // FilterMenuSingletons.emptyPlatformsText replaces the loop, so an empty list
                    // still yields one entry.
                    if (items.isEmpty()) {
                        composer.X(-894242849)
                        val title = FilterMenuSingletons.emptyPlatformsText
                        composer.X(-1552860642)
                        // The DefaultValueFactory(0) handler is created only when L() returns
                        // j_2.a and is then passed to i0; on every other pass the value from L()
                        // is used as the handler.
                        var onClick = composer.L()
                        if (onClick == j_2.a) {
                            onClick = DefaultValueFactory(0)
                            composer.i0(onClick)
                        }
                        composer.p(false)
                        m_2.b(
                            title,
                            onClick as () -> Unit,
                            null,
                            null,
                            false,
                            null,
                            null,
                            composer,
                            196662,
                            476
                        )
                        composer.p(false)
                    } else {
                        composer.X(-893962361)
                        var index = 0
                        // Each option yields exactly one entry, and selected is a contains test,
                        // so with options [a, b] and platforms {b} only the second entry gets
                        // true.
                        while (index < items.size) {
                            val item = items[index]
                            val selected = filters.platforms.contains(item)
                            val itemContent = n0.i.d(
                                1761678648,
                                ScreenContentLambda(
                                    item,
                                    8
                                ),
                                composer
                            )
                            composer.X(1235121049)
                            val callback = onOptionSelect
                            // The non-short-circuit or evaluates both f calls on every pass. A new
                            // BoundCallback is built when either the callback or the option
                            // reports a change, or when L() returned j_2.a.
                            val platformClick = composer.f(callback) or composer.f(item)
                            var dropdownOnClick = composer.L()
                            if (platformClick || dropdownOnClick == j_2.a) {
                                dropdownOnClick = BoundCallback(
                                    callback,
                                    item,
                                    0
                                )
                                composer.i0(dropdownOnClick)
                            }
                            composer.p(false)
                            // The FilterPanelContent built from selected is passed as the fourth
                            // argument, so the selection reaches the entry only through that
                            // wrapped content. The fixed 3078 and 500 differ from the 196662 and
                            // 476 passed for the empty-list entry.
                            m_2.b(
                                itemContent,
                                dropdownOnClick as () -> Unit,
                                null,
                                n0.i.d(
                                    1173751163,
                                    FilterPanelContent(
                                        selected,
                                        0
                                    ),
                                    composer
                                ),
                                false,
                                null,
                                null,
                                composer,
                                3078,
                                500
                            )
                            index++
                        }
                        // This closes the X(-893962361) opened before the loop; each item's
                        // X(1235121049) is already closed by its own p(false).
                        composer.p(false)
                    }
                }
                return Unit
            }
            else -> {
                // This branch has the same structure for any kind other than 0, but reads
                // filters.types, FilterMenuSingletons.emptyTypesText and BoundCallback third
                // argument 1.
                val scope = p1 as z.w_2
                val composer = p2 as H_2
                val changed = (p3 as Number).toInt()
                if ((changed and 17) == 16 && composer.z()) {
                    composer.R()
                } else {
                    val items = options
                    if (items.isEmpty()) {
                        composer.X(-892399713)
                        val title = FilterMenuSingletons.emptyTypesText
                        composer.X(-1552801186)
                        var onClick = composer.L()
                        if (onClick == j_2.a) {
                            onClick = DefaultValueFactory(0)
                            composer.i0(onClick)
                        }
                        composer.p(false)
                        m_2.b(
                            title,
                            onClick as () -> Unit,
                            null,
                            null,
                            false,
                            null,
                            null,
                            composer,
                            196662,
                            476
                        )
                        composer.p(false)
                    } else {
                        composer.X(-892119287)
                        var index = 0
                        while (index < items.size) {
                            val item = items[index]
                            val selected = filters.types.contains(item)
                            val itemContent = n0.i.d(
                                -1061010055,
                                ScreenContentLambda(
                                    item,
                                    10
                                ),
                                composer
                            )
                            composer.X(1235180596)
                            val callback = onOptionSelect
                            val typeClick = composer.f(callback) or composer.f(item)
                            var dropdownOnClick = composer.L()
                            if (typeClick || dropdownOnClick == j_2.a) {
                                dropdownOnClick = BoundCallback(
                                    callback,
                                    item,
                                    1
                                )
                                composer.i0(dropdownOnClick)
                            }
                            composer.p(false)
                            m_2.b(
                                itemContent,
                                dropdownOnClick as () -> Unit,
                                null,
                                n0.i.d(
                                    -1648937540,
                                    FilterPanelContent(
                                        selected,
                                        1
                                    ),
                                    composer
                                ),
                                false,
                                null,
                                null,
                                composer,
                                3078,
                                500
                            )
                            index++
                        }
                        composer.p(false)
                    }
                }
                return Unit
            }
        }
    }

}
