/*
 * Holds a list and a kind, but every kind runs the same steps: unbox the argument to an int, call
 * get on the list, discard the item and return null.
 */
package app.detail;

import java.util.List;

import kotlin.jvm.functions.Function1;

// Reads the item at the given index and yields no key.
public final class ListItemGetter implements Function1 {
    public final int kind;
    public final List items;

    public ListItemGetter(int kind, List list) {
        this.kind = kind;
        this.items = list;
    }

    @Override
    public final Object invoke(Object charCode) {
        switch (this.kind) {
            case 0:
                int index = ((Number) charCode).intValue();
                // get still runs, so a standard List throws IndexOutOfBoundsException for an index
                // outside 0..size-1, and a null argument throws NullPointerException when unboxed.
                this.items.get(index);
                return null;
            case 1:
                int index2 = ((Number) charCode).intValue();
                this.items.get(index2);
                return null;
            case 2:
                int index3 = ((Number) charCode).intValue();
                this.items.get(index3);
                return null;
            case 3:
                int index4 = ((Number) charCode).intValue();
                this.items.get(index4);
                return null;
            default:
                int index5 = ((Number) charCode).intValue();
                this.items.get(index5);
                return null;
        }
    }
}
