/*
 * Draws a URL image from the stored text and modifier each time it is invoked with a composer,
 * passing p_2.I of the stored changed bits with bit 1 set.
 */
package app.ui.components;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.p_2;

import app.actions.BindAction;
import app.compose.ui.Modifier2;
import app.stats.ImageComposablesKt;

import kotlin.Unit;

public final class IconLabelContent implements BindAction {
    public final String text;
    public final Modifier2 modifier;
    public final int changed;
    public final int caseIndex;

    public IconLabelContent(String text, Modifier2 modifier, int changed, int caseIndex) {
        this.caseIndex = caseIndex;
        this.text = text;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedBits) {
        int i = this.caseIndex;
        H_2 composer2 = (H_2) composer;
        ((Integer) changedBits).intValue();
        // Case 0 and every other caseIndex make the identical UrlImage call, so caseIndex does not
        // change what is drawn.
        switch (i) {
            case 0:
                // With changed 4, the value given to p_2.I is 5; with changed 5, it stays 5.
                int i2 = p_2.I(this.changed | 1);
                ImageComposablesKt.UrlImage(text, modifier, composer2, i2);
                return Unit.INSTANCE;
            default:
                int i3 = p_2.I(this.changed | 1);
                ImageComposablesKt.UrlImage(text, modifier, composer2, i3);
                return Unit.INSTANCE;
        }
    }
}
