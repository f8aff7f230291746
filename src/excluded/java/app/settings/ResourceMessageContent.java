/*
 * Draws either a top bar or a button for one string and one click action. The argument order of
 * the constructor picks the kind: (String, action) builds kind 0 and (action, String) builds kind
 * 1. In both kinds, invoke calls composer.R() and draws nothing when the low two bits of the
 * changed argument equal 2 and composer.z() is true.
 */
package app.settings;

import app.ui.content.ScreenContentLambda;

import app.stats.TopBarKt;

import Y.y0_2;

import app.core.r6_2;

public final class ResourceMessageContent implements g6.n_2 {
    public final g6.a_2 $onClick;
    public final String $placeholder;
    public final int kind;

    public ResourceMessageContent(String placeholder, g6.a_2 onClick) {
        this.kind = 0;
        this.$placeholder = placeholder;
        this.$onClick = onClick;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                androidx.compose.runtime.ComposerImpl composer = (androidx.compose.runtime.ComposerImpl) composerArg;
                if ((((Number) changedArg).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // The content description is read from a string resource through r6_2.a, using
                    // the composer passed in.
                    String contentDescription = r6_2.a(2131623993, composer);
                    TopBarKt.TopBar(this.$placeholder, this.$onClick, 0L, null, 0L, contentDescription, null, composer, 0, 92);
                }
                return S5.A_2.a;
            }
            default: {
                androidx.compose.runtime.ComposerImpl composer = (androidx.compose.runtime.ComposerImpl) composerArg;
                if ((((Number) changedArg).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // The string becomes the button's content by wrapping a ScreenContentLambda in
                    // n0.i.d before y0_2.h receives it.
                    n0.d_2 buttonContent = n0.i.d(1060443103, new ScreenContentLambda(this.$placeholder, 15), composer);
                    y0_2.h(this.$onClick, null, false, null, null, buttonContent, composer, 1572864, 62);
                }
                return S5.A_2.a;
            }
        }
    }

    public ResourceMessageContent(g6.a_2 onClick, String placeholder) {
        this.kind = 1;
        this.$onClick = onClick;
        this.$placeholder = placeholder;
    }
}
