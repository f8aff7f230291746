/*
 * Holds an item, an owner and a checked flag and, on invoke, issues one of two sets of composer
 * calls chosen by index. Branches 0 and 1 are identical: they read the title of a
 * RecordListPresentation and pass it to P4.b with A0.v_2.d when checked or with the CardColors
 * contentColor otherwise. The default branch treats item as a FailedState and owner as a g6.a_2.
 * It starts a node with composer.b0() and stores five values on it, then passes the failure
 * message to P4.b. While checked it adds a w3_2 call, and it disables the Y.y0_2.p call, before
 * ending with composer.p(true).
 */
package app.download.ui;

import Y.P4;
import Y.p2;
import Y.s2_2;
import Y.w3_2;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.j0_2;
import androidx.compose.runtime.p_2;

import app.backup.DetailUiState2;
import app.backup.FailedState;
import app.metadata.RecordListPresentation;
import app.compose.list.NavIconContent;
import app.palette.CardColors;

import z.y0_2;

public final class DownloadItemContent implements g6.n_2 {

    /**
     * Values 0 and 1 run the same code; 2 and every other value run the default branch.
     */
    public final int index;
    /**
     * A RecordListPresentation in branches 0 and 1 and a DetailUiState2 that must be a FailedState
     * in the default branch; any other type throws ClassCastException.
     */
    public final Object item;
    /**
     * In branches 0 and 1 it picks the text color; in the default branch it adds the w3_2 call and
     * passes enabled as false to Y.y0_2.p.
     */
    public final boolean checked;
    /**
     * CardColors in branches 0 and 1, and the callback given to Y.y0_2.p in the default branch.
     */
    public final Object owner;

    public DownloadItemContent(
            final int index,
            final Object item,
            final Object owner,
            final boolean checked
    ) {
        this.index = index;
        this.item = item;
        this.checked = checked;
        this.owner = owner;
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        switch (index) {
            case 0: {
                final H_2 composer = (H_2) arg1;
                final int flags = ((Number) arg2).intValue();

                if ((flags & 3) == 2 && composer.z()) {
                    composer.R();
                    return S5.A_2.a;
                }

                final RecordListPresentation recordListPresentation = (RecordListPresentation) item;
                final String text = recordListPresentation.title;
                // When checked is true the constant A0.v_2.d is used and owner is never cast, so
                // owner may then be of any type.
                final long color = checked
                    ? A0.v_2.d
                    : ((CardColors) owner).contentColor;
                // The modifier z.c_2.z(t0.n_2.a, 6, 2) and the style value themeColors.b.o are the
                // same in both of the first two branches.
                final t0.q_2 modifier = z.c_2.z(t0.n_2.a, 6, 2);
                final p2 themeColors = (p2) composer.j(s2_2.a);

                P4.b(
                        text,
                        modifier,
                        color,
                        0L,
                        j1.k_2.o,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        themeColors.b.o,
                        composer,
                        1_572_912,
                        0,
                        131_000
                );
                return S5.A_2.a;
            }
            case 1: {
                final H_2 composer = (H_2) arg1;
                final int flags = ((Number) arg2).intValue();

                if ((flags & 3) == 2 && composer.z()) {
                    composer.R();
                    return S5.A_2.a;
                }

                // Duplicate of branch 0; editing one branch does not change the other.
                final RecordListPresentation recordListPresentation = (RecordListPresentation) item;
                final String text = recordListPresentation.title;
                final long color = checked
                    ? A0.v_2.d
                    : ((CardColors) owner).contentColor;
                final t0.q_2 modifier = z.c_2.z(t0.n_2.a, 6, 2);
                final p2 themeColors = (p2) composer.j(s2_2.a);

                P4.b(
                        text,
                        modifier,
                        color,
                        0L,
                        j1.k_2.o,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        themeColors.b.o,
                        composer,
                        1_572_912,
                        0,
                        131_000
                );
                return S5.A_2.a;
            }
            case 2:
            default: {
                final H_2 composer = (H_2) arg1;
                final int flags = ((Number) arg2).intValue();

                if ((flags & 3) == 2 && composer.z()) {
                    composer.R();
                    return S5.A_2.a;
                }

                // Built from y0_2.d(t0.n_2.a, 1.0F) and then z.c_2.z with 16 and 8; it reaches the
                // node only through t0.a_2.d below.
                final t0.q_2 modifier = z.c_2.z(y0_2.d(t0.n_2.a, 1.0F), 16, 8);
                // The value built from z.j_2.g(12) and t0.b_2.v is the one stored under key
                // U0.g_2.f below; 54 is passed as its changed flags.
                final z.u0_2 columnLayoutMeasure = z.t0_2.a(
                        z.j_2.g(12),
                        t0.b_2.v,
                        composer,
                        54
                );
                // hashCode, localMap and materialized are read before composer.b0() and written
                // into the node after it with p_2.G.
                final int hashCode = Long.hashCode(composer.T);
                final j0_2 localMap = composer.l();
                final t0.q_2 materialized = t0.a_2.d(composer, modifier);
                final U0.f_2 constructor = U0.g_2.b;
                composer.b0();

                // Creates the layout node on insertion, otherwise reuses the existing one.
                if (composer.S) {
                    composer.k(constructor);
                } else {
                    composer.l0();
                }

                // Each value is paired with its own U0.g_2 key; key h goes through p_2.C, which
                // takes no value.
                p_2.G(composer, U0.g_2.f, columnLayoutMeasure);
                p_2.G(composer, U0.g_2.e, localMap);
                p_2.G(composer, U0.g_2.g, hashCode);
                p_2.C(composer, U0.g_2.h);
                p_2.G(composer, U0.g_2.d, materialized);

                // The cast happens after the node was started, so an item that is not a
                // FailedState throws with the node still open.
                final FailedState uiState = (FailedState) ((DetailUiState2) item);
                final String message = uiState.message;
                final float weight = 1.0F;

                if (!(weight > 0.0)) {
                    A.a_2.a("invalid weight; must be greater than zero");
                }

                // Holds the result of D_2.d(1.0F, Float.MAX_VALUE) and true, and is used only as
                // the modifier of the message.
                final z.g0_2 errorModifier = new z.g0_2(
                        app.stats.D_2.d(
                                weight,
                                Float.MAX_VALUE
                        ),
                        true
                );
                // The message uses themeColors.b.k, while branches 0 and 1 use themeColors.b.o.
                final p2 themeColors = (p2) composer.j(s2_2.a);

                P4.b(
                        message,
                        errorModifier,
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
                        themeColors.b.k,
                        composer,
                        0,
                        0,
                        131_068
                );

                // This X call and the p(false) after the if both run whatever checked is, so the
                // same number of calls surrounds the optional w3_2 call on both paths.
                composer.X(-496_613_515);

                if (checked) {
                    // Runs only while checked, with a modifier of size 20 from y0_2.m.
                    w3_2.a(
                            y0_2.m(t0.n_2.a, 20),
                            0L,
                            0.0F,
                            0L,
                            0,
                            0.0F,
                            composer,
                            6,
                            62
                    );
                }

                composer.p(false);

                // NavIconContent gets checked and branch 2; n0.i.d wraps it with the key
                // -335_158_220 and the composer.
                final n0.d_2 checkedIcon = n0.i.d(
                        -335_158_220,
                        new NavIconContent(checked, 2),
                        composer
                );
                final g6.a_2 onCheckedChange = (g6.a_2) owner;
                // The Y.y0_2.p call is enabled only when checked is false; the owner callback is
                // passed in both cases.
                final boolean enabled = !checked;
                final int changed = 805_306_368;
                final int changed1 = 506;

                Y.y0_2.p(
                        onCheckedChange,
                        null,
                        enabled,
                        null,
                        null,
                        null,
                        checkedIcon,
                        composer,
                        changed,
                        changed1
                );

                // Reached on every path of this branch that passed the early skip, after all calls
                // made since composer.b0().
                composer.p(true);
                return S5.A_2.a;
            }
        }
    }
}
