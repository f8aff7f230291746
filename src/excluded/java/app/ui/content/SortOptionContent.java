/*
 * Draws one of two fixed sort labels as composable text: variant 0 shows the interaction-sort
 * label, and any other variant shows the latest label. Each call skips drawing when the low two
 * change bits equal 2 and z() returns true.
 */
package app.ui.content;

import app.compose.material.TextDisplay;

import androidx.compose.runtime.H_2;

import callbacks.BindAction;

import results.EmptyResult;

public final class SortOptionContent implements BindAction {

    public static final SortOptionContent INTERACTION_SORT = new SortOptionContent(0);

    public static final SortOptionContent LATEST_SORT = new SortOptionContent(1);
    public final int value;

    public SortOptionContent(int i) {
        this.value = i;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.value) {
            case 0:
                H_2 composer2 = (H_2) composer;
                // For example, a change value of 6 has low bits 6 & 3 = 2, so when z() is true R()
                // is called and no text is drawn.
                if ((((Number) changed).intValue() & 3) == 2 && composer2.z()) {
                    composer2.R();
                } else {
                    // Only the label text, the composer and the ints 6, 0 and 262142 carry values;
                    // every other parameter is null, zero or false.
                    TextDisplay.show("按互动排序", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 6, 0, 262142);
                }
                return EmptyResult.INSTANCE;
            default:
                H_2 composer3 = (H_2) composer;
                if ((((Number) changed).intValue() & 3) == 2 && composer3.z()) {
                    composer3.R();
                } else {
                    TextDisplay.show("最新", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer3, 6, 0, 262142);
                }
                return EmptyResult.INSTANCE;

        }
    }
}
