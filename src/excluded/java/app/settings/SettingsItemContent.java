/*
 * Replays one of two settings rows with stored arguments. The constructor taking a title first
 * builds kind 0, which forwards to ScreenUiKt.ShowSwitchItem. The one taking a click action first
 * builds kind 1, which forwards to I1_2.h. Both pass p_2.I(1) and the stored defaults, since
 * neither constructor keeps its changed argument.
 */
package app.settings;

import Y.I1_2;

public final class SettingsItemContent implements g6.n_2 {
    public final int kind;
    /**
     * Holds the value string for kind 0 and the click action for kind 1.
     */
    public final Object $value;
    /**
     * Holds the checked-change handler for kind 0 and the icon for kind 1; invoke casts it by
     * kind.
     */
    public final Object $handler;
    public final String $title;
    public final t0.q_2 $modifier;
    public final boolean $showChevron;
    public final int $$default;

    public SettingsItemContent(String title, boolean showChevron, g6.k_2 onCheckedChange, t0.n_2 modifier, String value, int changed, int defaults) {
        this.kind = 0;
        this.$title = title;
        this.$showChevron = showChevron;
        this.$handler = onCheckedChange;
        this.$modifier = modifier;
        this.$value = value;
        this.$$default = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                androidx.compose.runtime.ComposerImpl composer = (androidx.compose.runtime.ComposerImpl) composerArg;
                ((Integer) changedArg).getClass();
                int changed = androidx.compose.runtime.p_2.I(1);
                String value = (String) this.$value;
                ScreenUiKt.ShowSwitchItem(this.$title, this.$showChevron, (g6.k_2) this.$handler, (t0.n_2) this.$modifier, value, composer, changed, this.$$default);
                return S5.A_2.a;
            }
            default: {
                androidx.compose.runtime.ComposerImpl composer = (androidx.compose.runtime.ComposerImpl) composerArg;
                ((Integer) changedArg).getClass();
                int changed = androidx.compose.runtime.p_2.I(1);
                H0.f_2 icon = (H0.f_2) this.$handler;
                // Any kind other than 0 reaches this branch, so the casts of $value and $handler
                // assume the second constructor.
                I1_2.h((g6.a_2) this.$value, icon, this.$title, this.$modifier, this.$showChevron, composer, changed, this.$$default);
                return S5.A_2.a;
            }
        }
    }

    public SettingsItemContent(g6.a_2 onClick, H0.f_2 icon, String title, t0.q_2 modifier, boolean showChevron, int changed, int defaults) {
        this.kind = 1;
        this.$value = onClick;
        this.$handler = icon;
        this.$title = title;
        this.$modifier = modifier;
        this.$showChevron = showChevron;
        this.$$default = defaults;
    }
}
