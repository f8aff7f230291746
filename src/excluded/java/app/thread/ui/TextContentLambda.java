/*
 * Passes the captured text to one of several composables chosen by kind: kinds 0 and 1 use
 * StatsSection.showHeader and ExportScreenKt.SectionTitle, while 2, 3 and any other value call
 * P4.b after composer.O decides between the body and composer.R(). Only kind 2 adds a click
 * modifier, built from a callback stored once in the composer.
 */
package app.thread.ui;

import app.settings.ExportScreenKt;

import S5.A_2;

import Y.P4;
import Y.Z_2;

import androidx.compose.runtime.H_2;

import app.stats.StatsSection;

/**
 * Composable lambdas showing a single text; {@code kind} selects the body.
 */
public final class TextContentLambda implements g6.n_2 {

    public final String text;
    public final int kind;

    public TextContentLambda(String text, int kind) {
        this.text = text;
        this.kind = kind;
    }

    public TextContentLambda(String text, int ignored, int kind) {
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch(kind) {
            case 0: {
                H_2 composer = (H_2) p1;
                ((Integer)(p2)).intValue();
                // showHeader gets p_2.I(7) and SectionTitle below gets p_2.I(1); these constants
                // do not depend on p2, which must still be an Integer for the unboxing to succeed.
                StatsSection.showHeader(text, composer, androidx.compose.runtime.p_2.I(7));
                return A_2.a;
            }
            case 1: {
                H_2 composer = (H_2) p1;
                ((Integer)(p2)).intValue();
                ExportScreenKt.SectionTitle(text, composer, androidx.compose.runtime.p_2.I(1));
                return A_2.a;
            }
            case 2: {
                H_2 composer = (H_2) p1;
                int flags = ((Integer)(p2)).intValue();
                // composer.O gets bit 0 of p2 and whether its low two bits are not 0b10; p2 = 2
                // passes 0 and false, p2 = 1 passes 1 and true.
                if (composer.O(flags & 1, (flags & 3) != 2)) {
                    t0.n_2 mod = t0.n_2.a;
                    Object result$iv = composer.L();
                    // Z_2(2) is created only while the stored value is the j_2.a marker and reused
                    // on later passes, as no input is compared.
                    if (result$iv == androidx.compose.runtime.j_2.a) {
                        result$iv = new Z_2(2);
                        composer.i0(result$iv);
                    }
                    g6.k_2 onLinkClick = (g6.k_2)(result$iv);
                    t0.q_2 clickableMod = c1.p_2.a(mod, onLinkClick);
                    // Mask 262140 differs from the 262142 of the other P4.b calls only in bit 1
                    // (value 2), matching that this call passes clickableMod where they pass null.
                    P4.b(
                            text,
                            clickableMod,
                            0L,
                            0L,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            composer,
                            0,
                            0,
                            262140);
                } else {
                    composer.R();
                }
                return A_2.a;
            }
            case 3: {
                H_2 composer = (H_2) p1;
                int flags = ((Integer)(p2)).intValue();
                if (composer.O(flags & 1, (flags & 3) != 2)) {
                    // Kind 3 and the default branch make identical calls, so any kind of 4 or more
                    // behaves like 3.
                    P4.b(
                            text,
                            null,
                            0L,
                            0L,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            composer,
                            0,
                            0,
                            262142);
                } else {
                    composer.R();
                }
                return A_2.a;
            }
            default: {
                H_2 composer = (H_2) p1;
                int flags = ((Integer)(p2)).intValue();
                if (composer.O(flags & 1, (flags & 3) != 2)) {
                    P4.b(
                            text,
                            null,
                            0L,
                            0L,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            composer,
                            0,
                            0,
                            262142);
                } else {
                    composer.R();
                }
                return A_2.a;
            }
        }
    }
}
