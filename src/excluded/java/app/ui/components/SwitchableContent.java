/*
 * Shows SelectableChips.Content for a list, a selected index and a click action each time it is
 * invoked with a composer.
 */
package app.ui.components;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.p_2;

import app.actions.BindAction;
import app.actions.ClickAction;
import app.stats.SelectableChips;

import java.util.List;

import kotlin.Unit;

public final class SwitchableContent implements BindAction {
    public final List items;
    public final int index;
    public final ClickAction onClick;
    public final int caseIndex;

    public SwitchableContent(List items, int index, ClickAction onClick, int flags, int caseIndex) {
        this.caseIndex = caseIndex;
        this.items = items;
        this.index = index;
        this.onClick = onClick;
    }

    @Override
    public final Object invoke(Object composer, Object changedBits) {
        int i = this.caseIndex;
        H_2 composer2 = (H_2) composer;
        ((Integer) changedBits).intValue();
        // Both branches make the same call, so caseIndex does not change what is drawn.
        switch (i) {
            case 0:
                // The flag is fixed: 384 | 1 equals 385, which goes through p_2.I whatever bits
                // were given at creation or to invoke.
                int i2 = p_2.I(384 | 1);
                SelectableChips.Content(items, this.index, this.onClick, composer2, i2);
                return Unit.INSTANCE;
            default:
                int i3 = p_2.I(384 | 1);
                SelectableChips.Content(items, this.index, this.onClick, composer2, i3);
                return Unit.INSTANCE;
        }
    }
}
