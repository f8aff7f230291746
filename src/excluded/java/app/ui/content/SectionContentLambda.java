/*
 * Adapts a boolean flag and one captured object into a BindAction whose variant picks the target.
 * Variants 0, 1 and 2 and the default forward to a composable, using the composer from the first
 * argument. Variant 3 instead draws a circle with the draw scope and size passed as its two
 * arguments. The object is cast per variant to List, StyleState, ClickAction, SwitchColors or
 * BindAction, so a mismatched construction fails with ClassCastException only when invoke runs.
 */
package app.ui.content;

import app.textfield.TextOffsets;

import app.state.StyleState;

import app.compose.material.SwitchColors;
import app.compose.material.Dimens;

import app.status.IndexStatusCounts;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.p_2;

import java.util.List;

import app.stats.RecordComposables;
import app.stats.StatisticsRowKt;

import app.function.ClickAction;
import app.function.BindAction;

import app.draw.DrawScopeUtil;

import app.geometry.SizeBox;

import app.base.BaseCallback;
import app.base.Unit;

public final class SectionContentLambda implements BindAction {
    public final int variant;
    public final boolean enabled;
    public final Object value;

    /**
     * Only this constructor fixes variant to 3, pairing SwitchColors with the drawing branch.
     */
    public SectionContentLambda(SwitchColors switchColors, boolean enabled) {
        this.variant = 3;
        this.value = switchColors;
        this.enabled = enabled;
    }

    public SectionContentLambda(Object value, boolean enabled, int changed, int variant) {
        this.variant = variant;
        this.value = value;
        this.enabled = enabled;
    }

    public SectionContentLambda(boolean enabled, BaseCallback callback, int changed, int variant) {
        this.variant = variant;
        this.enabled = enabled;
        this.value = callback;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        Unit unit = Unit.INSTANCE;
        Object value = this.value;
        boolean enabled = this.enabled;
        switch (this.variant) {
            case 0: {
                H_2 composer = (H_2) first;
                int changed = p_2.I(1);
                StatisticsRowKt.StatisticsRow((List) value, enabled, composer, changed);
                return unit;
            }
            case 1: {
                H_2 composer = (H_2) first;
                int changed = p_2.I(1);
                TextOffsets.Render((StyleState) value, enabled, composer, changed);
                return unit;
            }
            case 2: {
                H_2 composer = (H_2) first;
                // Variant 2 passes p_2.I(49), where every other composable branch passes p_2.I(1).
                int changed = p_2.I(49);
                RecordComposables.ContentSheet(enabled, (ClickAction) value, composer, changed);
                return unit;
            }
            case 3: {
                DrawScopeUtil drawScope = (DrawScopeUtil) first;
                SizeBox size = (SizeBox) second;
                Dimens dimens = Dimens.INSTANCE;
                long color = ((SwitchColors) value).color(enabled, true);
                long center = size.center;
                // The radius is half the indicator size in pixels; for example, an indicatorSize
                // that converts to 20 px gives a radius of 10. The circle is centred on
                // size.center and coloured by SwitchColors.color(enabled, true).
                DrawScopeUtil.drawCircle(drawScope, color, drawScope.toPx(Dimens.indicatorSize) / 2.0F, center, 120);
                return unit;
            }
            default: {
                H_2 composer = (H_2) first;
                int changed = p_2.I(1);
                IndexStatusCounts.Render(enabled, (BindAction) value, composer, changed);
                return unit;
            }
        }
    }
}
