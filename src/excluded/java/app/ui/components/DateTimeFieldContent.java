/*
 * Holds the nine values a filter dialog needs and, each time it is invoked with a composer, hands
 * them to FilterDialogKt.FilterDialogContent together with a flag derived from the bits stored at
 * creation. Creation captures the state, and every later invoke forwards the same captured values.
 */
package app.ui.components;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.p_2;

import app.actions.BindAction;
import app.actions.ClickAction;
import app.actions.ValueAction;
import app.stats.FilterDialogKt;

import java.util.List;
import java.util.Set;

import kotlin.Unit;

public final class DateTimeFieldContent implements BindAction {
    public final Long startMillis;
    public final Long endMillis;
    public final Set options;
    public final Set selectedOptions;
    public final List items;
    public final List labels;
    public final ClickAction onSelect;
    public final ValueAction onDismiss;
    public final ClickAction onConfirm;
    /**
     * These bits come from creation; invoke builds its flag from them, not from its own second
     * argument of the same name.
     */
    public final int changedBits;

    public DateTimeFieldContent(Long startMillis, Long endMillis, Set options,
                                Set selectedOptions, List items, List labels, ClickAction onSelect, ValueAction onDismiss,
                                ClickAction onConfirm, int changedBits) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.options = options;
        this.selectedOptions = selectedOptions;
        this.items = items;
        this.labels = labels;
        this.onSelect = onSelect;
        this.onDismiss = onDismiss;
        this.onConfirm = onConfirm;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object composer, Object changedBits) {
        H_2 composer2 = (H_2) composer;
        ((Integer) changedBits).intValue();
        // ORs 1 into the stored bits before p_2.I, so stored 6 becomes 7; the changedBits
        // parameter is only cast, which still requires an Integer argument.
        int i = p_2.I(this.changedBits | 1);
        FilterDialogKt.FilterDialogContent(
                this.startMillis, this.endMillis,
                this.options, this.selectedOptions, this.items, this.labels,
                this.onSelect, this.onDismiss, this.onConfirm, composer2, i);
        return Unit.INSTANCE;
    }
}
