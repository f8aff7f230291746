/*
 * Mode 0 orders File objects by lastModified, oldest first. Any other mode orders SearchCandidate
 * objects by descending score, for example 0.9 before 0.4.
 */
package app.search;

import java.io.File;
import java.util.Comparator;

public final class ModifiedOrScoreComparator implements Comparator {
    public final int mode;

    public ModifiedOrScoreComparator(int i2) {
        this.mode = i2;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (mode) {
            case 0:
                return Long.valueOf(((File) obj).lastModified()).compareTo(Long.valueOf(((File) obj2).lastModified()));
            default:
                // The arguments are swapped to reverse the order, which also means a NaN score
                // sorts before every other score.
                return Double.valueOf(((SearchCandidate) obj2).score).compareTo(Double.valueOf(((SearchCandidate) obj).score));
        }
    }
}
