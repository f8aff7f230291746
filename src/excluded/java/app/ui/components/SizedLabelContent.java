/*
 * Draws a URL image at a stored size with a stored modifier each time it is invoked with a
 * composer, passing the stored label, size and modifier together with a flag derived from the
 * stored changed bits.
 */
package app.ui.components;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.p_2;

import app.actions.BindAction;
import app.compose.ui.Modifier2;
import app.stats.ImageComposablesKt;

import kotlin.Unit;

public final class SizedLabelContent implements BindAction {
    public final String label;
    public final float size;
    public final Modifier2 modifier;
    public final int changed;
    public final int caseIndex;

    public SizedLabelContent(String label, float size, Modifier2 modifier, int changed, int caseIndex) {
        this.caseIndex = caseIndex;
        this.label = label;
        this.size = size;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedBits) {
        int i = this.caseIndex;
        H_2 composer2 = (H_2) composer;
        ((Integer) changedBits).intValue();
        // Case 0 and every other caseIndex call SizedUrlImage with the same arguments, so
        // caseIndex does not change the result.
        switch (i) {
            case 0:
                // The flag is p_2.I of changed with bit 1 set: changed 2 gives 3, while changed 3
                // stays 3.
                int i2 = p_2.I(this.changed | 1);
                ImageComposablesKt.SizedUrlImage(
                        this.label,
                        this.size, this.modifier, composer2, i2);
                return Unit.INSTANCE;
            default:
                int i3 = p_2.I(this.changed | 1);
                ImageComposablesKt.SizedUrlImage(
                        this.label,
                        this.size, this.modifier, composer2, i3);
                return Unit.INSTANCE;
        }
    }
}
