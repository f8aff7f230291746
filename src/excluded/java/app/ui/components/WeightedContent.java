/*
 * Renders RatingStars.Content with a stored weight, modifier and alpha each time it is invoked
 * with a composer.
 */
package app.ui.components;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.p_2;

import app.actions.BindAction;
import app.compose.ui.Modifier2;
import app.stats.RatingStars;

import kotlin.Unit;

public final class WeightedContent implements BindAction {
    public final double weight;
    public final Modifier2 modifier;
    public final float alpha;

    public WeightedContent(double weight, Modifier2 modifier, float alpha, int flags) {
        this.weight = weight;
        this.modifier = modifier;
        this.alpha = alpha;
    }

    @Override
    public final Object invoke(Object composer, Object changedBits) {
        H_2 composer2 = (H_2) composer;
        ((Integer) changedBits).intValue();
        // The flag is always p_2.I(1); neither the creation flags nor invoke's bits affect it.
        int i = p_2.I(1);
        RatingStars.Content(weight, modifier, alpha, composer2, i);
        return Unit.INSTANCE;
    }
}
