/*
 * Adapts the update screen to a two-argument composable slot: invoke casts the first argument to
 * the composer and renders UpdateScreen.Content for the stored controller.
 */
package app.update;

import app.base.Unit;
import app.functions.BindAction;
import app.ui.UpdateScreen;

import androidx.compose.runtime.H_2;

public final class SlotLambda implements BindAction {
    public final int kind;
    public final SearchRepository controller;

    public SlotLambda(SearchRepository searchRepository, int i, int i2) {
        this.kind = i2;
        this.controller = searchRepository;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        H_2 composer = (H_2) obj;
        ((Number) obj2).intValue();
        // Both branches are identical, so every kind value renders the same content.
        switch (i) {
            case 0:
                int i2 = androidx.compose.runtime.p_2.I(1);
                SearchRepository searchRepository = this.controller;
                UpdateScreen.Content(searchRepository, composer, i2);
                return Unit.INSTANCE;
            default:
                int i3 = androidx.compose.runtime.p_2.I(1);
                SearchRepository searchRepository2 = this.controller;
                UpdateScreen.Content(searchRepository2, composer, i3);
                return Unit.INSTANCE;
        }
    }
}
