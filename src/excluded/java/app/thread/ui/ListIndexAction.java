/*
 * Converts the argument to an int position and reads the list at it, discarding the element; every
 * kind value takes the same steps, so kind has no visible effect on the outcome.
 */
package app.thread.ui;

import java.util.ArrayList;

/**
 * Looks up the list entry at the given index and always answers null.
 */
public final class ListIndexAction implements g6.k_2 {
    public final ArrayList list;
    public final int kind;
    public ListIndexAction(int kind, ArrayList list) {
        this.kind = kind;
        this.list = list;
    }

    @Override
    public final Object invoke(Object index) {
        switch(kind) {
            case 0: {
                // A non-Number argument throws ClassCastException and null throws
                // NullPointerException; a position outside 0..size()-1 makes ArrayList.get throw
                // IndexOutOfBoundsException before null is returned.
                int position = ((Number) index).intValue();
                list.get(position);
                return null;
            }
            case 1:
                list.get(((Number) index).intValue());
                return null;
            default:
                list.get(((Number) index).intValue());
                return null;
        }
    }
}
