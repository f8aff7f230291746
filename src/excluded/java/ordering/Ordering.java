/*
 * Defines a chainable comparison in which each compare step returns the Ordering to continue with
 * and getSign reads the result; LESS and GREATER are shared FixedOrdering instances with signs -1
 * and 1.
 */
package ordering;

import java.util.Comparator;

public abstract class Ordering {
    public static final EmptyOrdering EMPTY = new EmptyOrdering();
    public static final FixedOrdering LESS = new FixedOrdering(-1);
    public static final FixedOrdering GREATER = new FixedOrdering(1);

    public abstract Ordering compareInts(int left, int right);
    public abstract Ordering compareObjects(Object left, Object right, Comparator comparator);
    public abstract Ordering compareBooleans(boolean left, boolean right);
    public abstract Ordering compareBooleansReversed(boolean left, boolean right);

    public abstract int getSign();
}
