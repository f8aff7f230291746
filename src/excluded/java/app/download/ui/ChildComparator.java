/*
 * Orders l6.d_2 objects by their Integer field l in ascending natural order; a null l in either
 * object makes compare throw NullPointerException.
 */
package app.download.ui;

import java.util.Comparator;

public final class ChildComparator implements Comparator {
    @Override
    public int compare(final Object a, final Object b) {
        final l6.d_2 first = (l6.d_2) a;
        final l6.d_2 second = (l6.d_2) b;

        final Integer firstValue = first.l;
        final Integer secondValue = second.l;

        return firstValue.compareTo(secondValue);
    }
}
