/*
 * Calls Y.y0_2.p with the captured action and a content slot picked by kind, returning A_2.a. When
 * the low two bits of p2 are 0b10 and composer.z() returns true, it calls composer.R() instead and
 * passes nothing to Y.y0_2.p.
 */
package app.thread.ui;

import S5.A_2;

import Y.s2_2;

import androidx.compose.runtime.H_2;

import app.settings.PrimaryComposables;

import app.ui2.ComposableSlots;

import z.p0_2;
import z.y0_2;

/**
 * Button composables bound to a click action; {@code kind} selects the label and styling.
 */
public final class PlaceholderContent implements g6.n_2 {
    public final int kind;
    public final g6.a_2 action;
    public PlaceholderContent(int kind, g6.a_2 action) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object invoke(Object p1, Object p2) {
        switch(kind) {
            case 0: {
                H_2 composer  = (H_2)(p1);
                // Example: p2 = 6 gives 6 & 3 = 2, so the body runs only if composer.z() is false;
                // p2 = 1 gives 1, so it runs whatever z() returns.
                if ((((Number)(p2)).intValue() & 0b11) != 0b10 || !composer.z()) {
                    t0.q_2 mod = y0_2.d(t0.n_2.a, 1.0f);
                    t0.q_2 mod2 = y0_2.e(mod, 32);
                    // The shape comes from the value composer.j returns for s2_2.a, cast to Y.p2,
                    // so that lookup must yield a Y.p2 or the cast throws.
                    G.e_2 shape = ((Y.p2)(composer.j(s2_2.a))).c.b;
                    p0_2 padding = new p0_2(10, 0, 10, 0);
                    n0.d_2 cacheB = ComposableCacheB.CACHE_B;
                    Y.y0_2.p(action, mod2, false, shape, null, padding, cacheB, composer, 817889328, 372);
                } else {
                    composer.R();
                }
                return A_2.a;
            }
            case 1: {
                H_2 composer = (H_2)(p1);
                if ((((Number)(p2)).intValue() & 0b11) != 0b10 || !composer.z()) {
                    n0.d_2 label = PrimaryComposables.labelSlot;
                    // Unlike kind 0, this passes null for modifier, shape and padding, so Y.y0_2.p
                    // gets only the action and the label slot from PrimaryComposables.
                    Y.y0_2.p(action, null, false, null, null, null, label, composer, 0b110000000000000000000000000000, 0b111111110);
                } else {
                    composer.R();
                }
                return A_2.a;
            }
            default: {
                H_2 composer = (H_2)(p1);
                if ((((Number)(p2)).intValue() & 0b11) != 0b10 || !composer.z()) {
                    // Any kind other than 0 and 1 lands here; it differs from kind 1 only in
                    // taking its label slot from ComposableSlots.
                    n0.d_2 label = ComposableSlots.labelSlot;
                    Y.y0_2.p(action, null, false, null, null, null, label, composer, 0b110000000000000000000000000000, 0b111111110);
                } else {
                    composer.R();
                }
                return A_2.a;
            }
        }
    }
}
