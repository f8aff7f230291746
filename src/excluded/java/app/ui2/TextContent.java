/*
 * Holds the arguments of a LoadingIndicator call and replays them with a composer when invoked,
 * always returning Unit.
 */
package app.ui2;

import unit.Unit;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.p_2;

import app.stats.RecordComposables;

import modifiers.Modifier2;

public final class TextContent implements functions.BindAction {
    public final Modifier2 color;
    public final int label;
    public final boolean onChange;
    public final int options;
    public final String size;

    public TextContent(boolean onChange, String size, Modifier2 color, int label, int options) {
        this.onChange = onChange;
        this.size = size;
        this.color = color;
        this.label = label;
        this.options = options;
    }

    @Override
    public Object invoke(Object composerObject, Object changedObject) {
        H_2 composer = (H_2) composerObject;
        // The stored label is ORed with 1 before p_2.I derives the changed mask. A label of 6
        // becomes 7, and one that already has bit 0 set is unchanged.
        int changed = p_2.I(this.label | 1);
        Modifier2 modifier = this.color;
        int options = this.options;
        // onChange, size and color go in as the boolean, string and modifier arguments, with
        // options passed last.
        RecordComposables.LoadingIndicator(this.onChange, this.size, modifier, composer, changed, options);
        return Unit.INSTANCE;
    }
}
