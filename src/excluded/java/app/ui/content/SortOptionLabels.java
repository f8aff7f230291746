/*
 * Wraps the two shared sort-label contents in composable blocks once, at class load, giving one
 * reused block per sort option.
 */
package app.ui.content;

import composition.ComposableBlock;

public abstract class SortOptionLabels {
    public static final ComposableBlock interactionSortLabel;
    public static final ComposableBlock latestSortLabel;

    static {
        SortOptionContent interactionSort = SortOptionContent.INTERACTION_SORT;
        SortOptionContent latestSort = SortOptionContent.LATEST_SORT;
        interactionSortLabel = new ComposableBlock(1923599396, interactionSort, false);
        latestSortLabel = new ComposableBlock(491758157, latestSort, false);
    }

}
