/*
 * Holds the arguments of a StatsSection call and replays them with a composer when invoked. The
 * result is always Unit.
 */
package app.ui2;

import unit.Unit;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.p_2;

import app.stats.StatsComposables;

public final class ColoredContent implements functions.BindAction {
    public final long arrangement;
    public final boolean colorA;
    public final long colorB;
    public final int height;
    public final int padding;
    public final functions.ClickAction size;

    public ColoredContent(long arrangement, long colorB, int height, int padding, boolean colorA, functions.ClickAction size, int flags) {
        this.arrangement = arrangement;
        this.colorB = colorB;
        this.height = height;
        this.padding = padding;
        this.colorA = colorA;
        this.size = size;
    }

    @Override
    public Object invoke(Object composerObject, Object changedObject) {
        H_2 composer = (H_2) composerObject;
        // The changed mask passed on comes from the constant 1 through p_2.I, not from
        // changedObject.
        int changed = p_2.I(1);
        boolean colorA = this.colorA;
        functions.ClickAction option = this.size;
        // arrangement and colorB fill the two long parameters, and height and padding fill the two
        // int parameters, whatever their names suggest.
        StatsComposables.StatsSection(this.arrangement, this.colorB, this.height, this.padding, colorA, option, composer, changed);
        return Unit.INSTANCE;
    }
}
