/*
 * Picks one of four screen calls on ScreenUiKt by kind and passes each the same SettingsViewModel
 * and export action. Kind 0 calls SettingsContent, 1 calls ShowDetailsScreen, 2 calls
 * ShowAdvancedScreen, and every other value calls ShowNotesScreen.
 */
package app.settings;

import app.backup.SettingsViewModel;

public final class SectionContent implements g6.n_2 {
    public final int kind;
    public final SettingsViewModel $viewModel;
    public final g6.a_2 $onOpenExport;

    /**
     * The changed argument is dropped; every branch passes p_2.I(1) rather than a stored value.
     */
    public SectionContent(SettingsViewModel viewModel, g6.a_2 onOpenExport, int changed, int kind) {
        this.kind = kind;
        this.$viewModel = viewModel;
        this.$onOpenExport = onOpenExport;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        androidx.compose.runtime.ComposerImpl composer = (androidx.compose.runtime.ComposerImpl) composerArg;
        Integer num = (Integer) changedArg;
        switch (kind) {
            case 0:
                // The cast and getClass() make invoke throw when the second argument is not a
                // non-null Integer. Its value is unused, so a kind of 7, say, still reaches
                // ShowNotesScreen.
                num.getClass();
                int contentChanged = androidx.compose.runtime.p_2.I(1);
                ScreenUiKt.SettingsContent(this.$viewModel, this.$onOpenExport, composer, contentChanged);
                return S5.A_2.a;
            case 1:
                num.getClass();
                int detailsChanged = androidx.compose.runtime.p_2.I(1);
                ScreenUiKt.ShowDetailsScreen(this.$viewModel, this.$onOpenExport, composer, detailsChanged);
                return S5.A_2.a;
            case 2:
                num.getClass();
                int advancedChanged = androidx.compose.runtime.p_2.I(1);
                ScreenUiKt.ShowAdvancedScreen(this.$viewModel, this.$onOpenExport, composer, advancedChanged);
                return S5.A_2.a;
            default:
                num.getClass();
                int notesChanged = androidx.compose.runtime.p_2.I(1);
                ScreenUiKt.ShowNotesScreen(this.$viewModel, this.$onOpenExport, composer, notesChanged);
                return S5.A_2.a;
        }
    }
}
