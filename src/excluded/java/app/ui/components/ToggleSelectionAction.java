/*
 * Adds an item to a set held in a state holder when clicked, or removes it, depending on a mode
 * fixed at creation.
 */
package app.ui.components;

import androidx.compose.runtime.a0_2;

import app.actions.ClickAction;
import app.selection.SelectionSets;

import java.util.Set;

import kotlin.Unit;

public final class ToggleSelectionAction implements ClickAction {
    public final boolean addMode;
    public final String item;
    public final a0_2 selectionState;

    public ToggleSelectionAction(boolean addMode, String item, a0_2 selectionState) {
        this.addMode = addMode;
        this.item = item;
        this.selectionState = selectionState;
    }

    @Override
    public final Object invoke() {
        String item = this.item;
        boolean addMode = this.addMode;
        a0_2 selectionState = this.selectionState;
        // The current set is read at click time and the state receives whatever set SelectionSets
        // returns, so each click starts from the latest selection.
        selectionState.setValue(addMode ? SelectionSets.withAdded(item, (Set) selectionState.getValue()) : SelectionSets.withRemoved(item, (Set) selectionState.getValue()));
        return Unit.INSTANCE;
    }
}
