/*
 * Renders TitledSection.Content with a stored title and composable content each time it is invoked
 * with a composer, passing the stored changed bits with bit 1 set and the stored index as the
 * final argument.
 */
package app.ui.components;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.p_2;

import app.actions.BindAction;
import app.compose.runtime.ComposableLambda;
import app.stats.TitledSection;

import kotlin.Unit;

public final class TitledContent implements BindAction {
    public final String title;
    public final ComposableLambda content;
    public final int changed;
    public final int index;

    public TitledContent(String title, ComposableLambda content, int changed, int index) {
        this.title = title;
        this.content = content;
        this.changed = changed;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object changedBits) {
        H_2 composer2 = (H_2) composer;
        ((Integer) changedBits).intValue();
        // Only the stored bits feed the flag; changed 8 gives 9.
        int i = p_2.I(this.changed | 1);
        TitledSection.Content(title, content, composer2, i, index);
        return Unit.INSTANCE;
    }
}
