/*
 * Compares Map.Entry objects by their Integer values, swapping the two entries before calling
 * compareValues. The kind field picks a branch, but all four branches run the same comparison.
 */
package app.ui2;

import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

// Orders map entries by their Integer value, largest first.
public final class ValueComparator implements Comparator {
    public final int kind;

    public ValueComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (kind) {
            case 0:
                // With values 3 and 5, compareValues(5, 3) is positive, so the entry holding 3
                // sorts after the one holding 5. compareValues ranks null below any number, so
                // null-valued entries come last. A non-Integer value throws ClassCastException.
                return ComparisonsKt.compareValues((Integer) ((Map.Entry) second).getValue(), (Integer) ((Map.Entry) first).getValue());
            case 1:
                return ComparisonsKt.compareValues((Integer) ((Map.Entry) second).getValue(), (Integer) ((Map.Entry) first).getValue());
            case 2:
                return ComparisonsKt.compareValues((Integer) ((Map.Entry) second).getValue(), (Integer) ((Map.Entry) first).getValue());
            default:
                return ComparisonsKt.compareValues((Integer) ((Map.Entry) second).getValue(), (Integer) ((Map.Entry) first).getValue());
        }
    }
}
