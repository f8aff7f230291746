/*
 * Draws a SourceLinkButton for a resolved source link and its text each time it is invoked with a
 * composer.
 */
package app.ui.components;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.p_2;

import app.actions.BindAction;
import app.core.SourceLinkActions;
import app.metadata.ResolvedSourceLink;

import kotlin.Unit;

public final class StatusTextContent implements BindAction {
    public final ResolvedSourceLink state;
    public final String text;
    public final int caseIndex;

    public StatusTextContent(ResolvedSourceLink resolvedSourceLink, String text, int flags, int caseIndex) {
        this.caseIndex = caseIndex;
        this.state = resolvedSourceLink;
        this.text = text;
    }

    @Override
    public final Object invoke(Object composer, Object changedBits) {
        int i = this.caseIndex;
        H_2 composer2 = (H_2) composer;
        ((Integer) changedBits).intValue();
        // Both cases make the same call, and in both the flag is p_2.I(1), independent of any bits
        // given at creation or to invoke.
        switch (i) {
            case 0:
                int i2 = p_2.I(1);
                SourceLinkActions.SourceLinkButton(state, text, composer2, i2);
                return Unit.INSTANCE;
            default:
                int i3 = p_2.I(1);
                SourceLinkActions.SourceLinkButton(state, text, composer2, i3);
                return Unit.INSTANCE;
        }
    }
}
