/*
 * Holds the arguments of one of two UI calls and replays them when invoke receives a ComposerImpl.
 * The constructor choice sets kind. The one taking a click action builds kind 1, which forwards to
 * y0_2.n. The one taking a title string builds kind 0, which forwards to
 * ScreenUiKt.ShowOptionPicker. Both kinds share the same Object-typed fields, so a field's name
 * only matches its content for kind 1, and each cast in invoke relies on kind matching the
 * constructor used.
 */
package app.settings;

import A0.Z_2;

import Y.T_2;
import Y.y0_2;

import java.util.List;

import z.p0_2;

public final class DialogContent implements g6.n_2 {
    /**
     * Either 0 or 1, fixed by the constructor; invoke treats every value other than 0 as the kind
     * 1 call.
     */
    public final int kind;
    public final Object $clickAction;
    public final Object $modifier;
    public final boolean isSelected;
    public final Object $shape;
    public final Object $colors;
    public final Object $border;
    public final Object $contentPadding;
    public final n0.d_2 content;
    /**
     * Stored flags; invoke ORs in 1 before passing them through p_2.I, so 6 becomes 7 and 7 stays
     * 7.
     */
    public final int $$changedFlags;
    public final int defaultFlags;

    public DialogContent(g6.a_2 clickAction, t0.q_2 modifier, boolean enabled, Z_2 shape, T_2 colors, s.F_2 border, p0_2 contentPadding, n0.d_2 content, int changedFlags, int defaultFlags) {
        this.kind = 1;
        this.$clickAction = clickAction;
        this.$modifier = modifier;
        this.isSelected = enabled;
        this.$shape = shape;
        this.$colors = colors;
        this.$border = border;
        this.$contentPadding = contentPadding;
        this.content = content;
        this.$$changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                androidx.compose.runtime.ComposerImpl composer = (androidx.compose.runtime.ComposerImpl) composerArg;
                ((Integer) changedArg).getClass();
                int changed = androidx.compose.runtime.p_2.I(this.$$changedFlags | 1);
                g6.o_2 optionLabel = (g6.o_2) this.$colors;
                // For kind 0 the trailing slot lives in $contentPadding and the leading slot in
                // content, matching how the title constructor stores them.
                n0.d_2 trailing = (n0.d_2) this.$contentPadding;
                int defaults = this.defaultFlags;
                ScreenUiKt.ShowOptionPicker((String) this.$clickAction, (Enum) this.$modifier, (List) this.$shape, optionLabel, (g6.k_2) this.$border, this.isSelected, this.content, trailing, composer, changed, defaults);
                return S5.A_2.a;
            }
            default: {
                androidx.compose.runtime.ComposerImpl composer = (androidx.compose.runtime.ComposerImpl) composerArg;
                ((Integer) changedArg).getClass();
                int changed = androidx.compose.runtime.p_2.I(this.$$changedFlags | 1);
                n0.d_2 content = this.content;
                int defaults = this.defaultFlags;
                y0_2.n((g6.a_2) this.$clickAction, (t0.q_2) this.$modifier, this.isSelected, (Z_2) this.$shape, (T_2) this.$colors, (s.F_2) this.$border, (p0_2) this.$contentPadding, content, composer, changed, defaults);
                return S5.A_2.a;
            }
        }
    }

    public DialogContent(String title, Enum selected, List options, g6.o_2 optionLabel, g6.k_2 onSelect, boolean enabled, n0.d_2 leading, n0.d_2 trailing, int changedFlags, int defaultFlags) {
        this.kind = 0;
        this.$clickAction = title;
        this.$modifier = selected;
        this.$shape = options;
        this.$colors = optionLabel;
        this.$border = onSelect;
        this.isSelected = enabled;
        this.content = leading;
        this.$contentPadding = trailing;
        this.$$changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }
}
