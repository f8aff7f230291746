/*
 * Builds content through a one-argument receiver in one of two modes chosen by constructor. With
 * the pager constructor (variant 0) it registers two scroll actions on a semantics receiver, each
 * a PagerSemanticsAction bound to the pager state and scope. With the diff constructor (variant 1)
 * it fills a list scope with a header, then, for each visible section, a section entry followed by
 * one item per visible diff part; flag controls how much is hidden.
 */
package indexrecord.compose

import app.backup.HistoryDiffState
import app.capture.ChangeType
import app.detail.FlowContentLambda
import app.diff.DiffPartItems
import app.thread.ui.ListIndexAction
import app.ui.content.ScreenRenderer

class LazyListBuilder : g6.k_2 {
    @JvmField val variant: Int
    @JvmField val subject: Any?
    @JvmField val extra: Any?
    @JvmField val flag: Boolean

    constructor(diffState: HistoryDiffState, action: g6.a_2, showAll: Boolean) {
        variant = 1
        subject = diffState
        extra = action
        flag = showAll
    }

    constructor(vertical: Boolean, pagerState: ImageIndexMode, scope: F7.y_2) {
        variant = 0
        flag = vertical
        subject = pagerState
        extra = scope
    }

    override fun invoke(p0: Any?): Any? {
        // flag means vertical in variant 0 and showAll in variant 1, whatever this local name
        // suggests.
        val onAction = flag

        when (variant) {

            0 -> {
                val semantics = p0 as c1.A_2
                val pagerState = subject as ImageIndexMode
                val scope = extra as F7.y_2

                // Vertical pagers get keys y and A with action codes 0 and 1; otherwise keys z and
                // B get codes 2 and 3.
                if (onAction) {
                    val pageUp = PagerSemanticsAction(pagerState, scope, 0)
                    c1.y_2.a
                    semantics.b(c1.m_2.y, c1.a_2(null, pageUp))
                    val pageDown = PagerSemanticsAction(pagerState, scope, 1)
                    semantics.b(c1.m_2.A, c1.a_2(null, pageDown))
                } else {
                    val pageLeft = PagerSemanticsAction(pagerState, scope, 2)
                    c1.y_2.a
                    semantics.b(c1.m_2.z, c1.a_2(null, pageLeft))
                    val pageRight = PagerSemanticsAction(pagerState, scope, 3)
                    semantics.b(c1.m_2.B, c1.a_2(null, pageRight))
                }
            }

            else -> {
                val scope = p0 as B.j_2
                val uiState = subject as HistoryDiffState

                B.j_2.r(
                    scope,
                    null,
                    n0.d_2(
                        -351170247,
                        ScreenRenderer(uiState, 15, extra as g6.a_2),
                        true
                    ),
                    3
                )

                // With showAll false only sections whose hasChanges() is true are kept; with true
                // every section stays.
                val visibleSections = uiState.c.filter { section ->
                    onAction || section.hasChanges()
                }

                // Parts of kind UNCHANGED are dropped unless showAll is set, so [ADDED, UNCHANGED,
                // REMOVED] gives two items. The count passed to s and the list given to
                // ListIndexAction and DiffPartItems are the same filtered list, so their indices
                // line up.
                visibleSections.forEach { section ->

                    B.j_2.r(
                        scope,
                        null,
                        n0.d_2(
                            -901476094,
                            FlowContentLambda(11, section),
                            true
                        ),
                        3
                    )

                    // --- Filter DiffParts ---
                    val visibleParts = section.diff.a.filterTo(ArrayList()) { part ->
                        onAction || part.kind != ChangeType.UNCHANGED
                    }

                    // --- DiffParts ---
                    scope.s(
                        visibleParts.size,
                        null,
                        ListIndexAction(2, visibleParts),
                        n0.d_2(
                            802480018,
                            DiffPartItems(1, visibleParts),
                            true
                        )
                    )
                }
            }
        }
        return Unit
    }
}
