/*
 * Defers a two-argument call: a list and an int are stored at construction, and when invoked with
 * no arguments both are handed to the stored content action.
 */
package app.ui.content;

import callbacks.ClickAction;
import callbacks.BindAction;

import java.util.List;

import results.EmptyResult;

public final class RecordContentAction implements ClickAction {
    public final BindAction content;
    public final Object value;
    public final int changed;

    public RecordContentAction(BindAction content, List records, int onSortSelected) {
        this.content = content;
        this.value = records;
        this.changed = onSortSelected;
    }

    @Override
    public final Object invoke() {
        // The int is boxed to Integer so it can travel as the Object second argument.
        Integer changed = this.changed;
        Object value = this.value;
        content.invoke(value, changed);
        return EmptyResult.INSTANCE;
    }
}
