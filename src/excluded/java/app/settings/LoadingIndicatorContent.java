/*
 * Replays one of three UI calls for a long size and one stored object. Kind 0 forwards to
 * ScreenUiKt.ShowIndicator. Any other kind except 1 forwards to ExportScreenKt.LabelRow, with the
 * object as a String. Kind 1 draws I.d_2.b itself, wrapping it in a sized layout node unless the
 * size equals one fixed constant.
 */
package app.settings;

import androidx.compose.runtime.j0_2;

import z.y0_2;

public final class LoadingIndicatorContent implements g6.n_2 {
    public final long $size;
    public final Object $toastMessage;
    public final int kind;

    public LoadingIndicatorContent(long size, Object value, int changed, int kind) {
        this.kind = kind;
        this.$size = size;
        this.$toastMessage = value;
    }

    public LoadingIndicatorContent(long size, t0.q_2 modifier) {
        this.kind = 1;
        this.$size = size;
        this.$toastMessage = modifier;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        androidx.compose.runtime.ComposerImpl composer = (androidx.compose.runtime.ComposerImpl) composerArg;
        Integer num = (Integer) changedArg;
        switch (kind) {
            case 0:
                num.getClass();
                int changed = androidx.compose.runtime.p_2.I(1);
                ScreenUiKt.ShowIndicator(this.$size, (t0.q_2) this.$toastMessage, composer, changed);
                return S5.A_2.a;
            case 1:
                int flags = num;
                // Drawing goes ahead only when composer.O accepts bit 0 of the flags together with
                // the check that the low two bits are not 2. For flags 3 that check is true; for
                // flags 2 it is false.
                if (composer.O(flags & 1, (flags & 3) != 2)) {
                    long size = this.$size;
                    t0.q_2 modifier = (t0.q_2) this.$toastMessage;
                    // A specified size wraps the handle in a box with that minimum size
                    if (size != 9205357640488583168L) {
                        composer.X(-1244013944);
                        t0.q_2 sizedModifier = y0_2.k(modifier, r1.h_2.b(size), r1.h_2.a(size), 0.0f, 0.0f, 12);
                        S0.S_2 measurePolicy = z.p_2.d(t0.b_2.m, false);
                        int keyHash = Long.hashCode(composer.T);
                        j0_2 localMap = composer.l();
                        t0.q_2 materializedModifier = t0.a_2.d(composer, sizedModifier);
                        U0.h_2.d.getClass();
                        U0.f_2 constructor = U0.g_2.b;
                        // A new node is created through composer.k only when composer.S is true;
                        // otherwise composer.l0 is called. The p_2.G calls after it then set the
                        // measure policy, locals, key hash and modifier.
                        composer.b0();
                        if (composer.S) {
                            composer.k(constructor);
                        } else {
                            composer.l0();
                        }
                        androidx.compose.runtime.p_2.G(composer, U0.g_2.f, measurePolicy);
                        androidx.compose.runtime.p_2.G(composer, U0.g_2.e, localMap);
                        androidx.compose.runtime.p_2.G(composer, U0.g_2.g, Integer.valueOf(keyHash));
                        androidx.compose.runtime.p_2.C(composer, U0.g_2.h);
                        androidx.compose.runtime.p_2.G(composer, U0.g_2.d, materializedModifier);
                        // The modifier already went to the sized box, so the inner call gets null.
                        // The following composer.p(true) and composer.p(false) match composer.b0
                        // and composer.X in reverse order.
                        I.d_2.b(null, composer, 0, 1);
                        composer.p(true);
                        composer.p(false);
                    } else {
                        composer.X(-1243644858);
                        I.d_2.b(modifier, composer, 0, 0);
                        composer.p(false);
                    }
                } else {
                    composer.R();
                }
                return S5.A_2.a;
            default:
                num.getClass();
                int labelChanged = androidx.compose.runtime.p_2.I(1);
                ExportScreenKt.LabelRow(this.$size, (String) this.$toastMessage, composer, labelChanged);
                return S5.A_2.a;
        }
    }
}
