/*
 * Draws one fixed text label through P4.b, unless the caller's flags allow skipping. Two shared
 * instances cover both kinds, and each call returns A_2.a.
 */
package app.detail;

import S5.A_2;

import Y.P4;

import androidx.compose.runtime.H_2;

// Renders the label of a sort chip; kind 0 sorts by votes, any other kind by time.
public final class SortChipContent implements g6.n_2 {
    /**
     * Shared kind-0 instance; SortOptions wraps it as VOTES_OPTION.
     */
    public static final SortChipContent BY_VOTES = new SortChipContent(0);
    public static final SortChipContent BY_TIME = new SortChipContent(1);
    public final int kind;

    public SortChipContent(int type) {
        this.kind = type;
    }

    @Override
    public final Object invoke(Object holder, Object target) {
        int garbage = ((Number) target).intValue();
        switch (this.kind) {
            case 0: {
                H_2 composer = (H_2) holder;
                // Skips only when the flags' low two bits are 2 and z() is true; then R() runs
                // instead of drawing.
                if ((garbage & 3) == 2) {
                    if (composer.z()) {
                        composer.R();
                        return A_2.a;
                    }
                }
                P4.b("按赞同", null, 0, 0, null, 0, null, 0, 0, false, 0, 0, null, composer, 6, 0, 262142);
                return A_2.a;
            }
            default: {
                H_2 composer = (H_2) holder;
                if ((garbage & 3) == 2) {
                    if (composer.z()) {
                        composer.R();
                        return A_2.a;
                    }
                }
                P4.b("按时间", null, 0, 0, null, 0, null, 0, 0, false, 0, 0, null, composer, 6, 0, 262142);
                return A_2.a;
            }
        }
    }
}
