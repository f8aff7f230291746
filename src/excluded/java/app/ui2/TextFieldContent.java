/*
 * Holds the arguments of a BarChart call and replays them with a composer when invoked, returning
 * Unit. The items list, label, optional Integer, click callback, set and float are forwarded
 * unchanged. Both kind branches build the same call.
 */
package app.ui2;

import unit.Unit;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.p_2;

import java.util.List;
import java.util.Set;

import app.stats.BarChartComposables;

public final class TextFieldContent implements functions.BindAction {
    public final int kind;
    public final List items;
    public final int label;
    /**
     * The nullable Integer is forwarded as is, so a null here reaches BarChart as null.
     */
    public final Integer onChange;
    public final functions.ClickCallback options;
    public final Set size;
    public final float arrangement;

    public TextFieldContent(List items, int label, Integer onChange, functions.ClickCallback options, Set size, float arrangement, int flags, int kind) {
        this.kind = kind;
        this.items = items;
        this.label = label;
        this.onChange = onChange;
        this.options = options;
        this.size = size;
        this.arrangement = arrangement;
    }

    @Override
    public Object invoke(Object composerObject, Object changedObject) {
        switch (kind) {
            case 0: {
                H_2 composer = (H_2) composerObject;
                // The changed mask always comes from the constant 196609 through p_2.I, never from
                // changedObject, so the caller's mask has no effect.
                int changed = p_2.I(196609);
                Set set = this.size;
                BarChartComposables.BarChart(this.items, this.label, this.onChange, this.options, set, this.arrangement, composer, changed);
                return Unit.INSTANCE;
            }
            // Gives the same result as case 0, so any kind value draws the same bar chart.
            default: {
                H_2 composer2 = (H_2) composerObject;
                int changed2 = p_2.I(196609);
                Set set2 = this.size;
                BarChartComposables.BarChart(this.items, this.label, this.onChange, this.options, set2, this.arrangement, composer2, changed2);
                return Unit.INSTANCE;
            }
        }
    }
}
