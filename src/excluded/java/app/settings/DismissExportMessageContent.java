/*
 * Draws a dismiss button whose click calls dismissExportMessage on an ExportViewModel2. When the
 * low two bits of the changed argument equal 2 and composer.z() is true, invoke calls composer.R()
 * and draws nothing. Otherwise it opens a group, gets a dispatcher object, closes the group and
 * passes the dispatcher to y0_2.p. The two kinds differ only in the group key, the last
 * ExportDispatcher argument and which ComposableSingletons$ExportScreenKt content the button
 * shows.
 */
package app.settings;

import app.backup.ExportViewModel2;

import Y.y0_2;

public final class DismissExportMessageContent implements g6.n_2 {
    public final int kind;
    public final ExportViewModel2 viewModel;

    public DismissExportMessageContent(ExportViewModel2 exportViewModel, int kind) {
        // Any value other than 0 selects the second branch.
        this.kind = kind;
        this.viewModel = exportViewModel;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                androidx.compose.runtime.ComposerImpl composer = (androidx.compose.runtime.ComposerImpl) composerArg;
                if ((((Number) changedArg).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    composer.X(-1100995646);
                    boolean viewModelChanged = composer.h(this.viewModel);
                    Object remembered = composer.L();
                    // A new ExportDispatcher is built only when composer.h reports true for the
                    // view model or composer.L() returns the j_2.a marker. The new one is handed
                    // to composer.i0; otherwise the object from L() is reused as is.
                    if (viewModelChanged || remembered == androidx.compose.runtime.j_2.a) {
                        remembered = new ExportDispatcher(0, this.viewModel, ExportViewModel2.class, "dismissExportMessage", "dismissExportMessage()V", 0, 3);
                        composer.i0(remembered);
                    }
                    m6.g_2 dismissFunction = (m6.g_2) remembered;
                    // Closes the group opened by composer.X above, before the button call.
                    composer.p(false);
                    y0_2.p((g6.a_2) dismissFunction, null, false, null, null, null, ComposableSingletons$ExportScreenKt.dismissButtonContent, composer, 805306368, 510);
                }
                return S5.A_2.a;
            }
            default: {
                androidx.compose.runtime.ComposerImpl composer = (androidx.compose.runtime.ComposerImpl) composerArg;
                if ((((Number) changedArg).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    composer.X(-1100979390);
                    boolean viewModelChanged = composer.h(this.viewModel);
                    Object remembered = composer.L();
                    if (viewModelChanged || remembered == androidx.compose.runtime.j_2.a) {
                        remembered = new ExportDispatcher(0, this.viewModel, ExportViewModel2.class, "dismissExportMessage", "dismissExportMessage()V", 0, 5);
                        composer.i0(remembered);
                    }
                    m6.g_2 dismissFunction = (m6.g_2) remembered;
                    composer.p(false);
                    y0_2.p((g6.a_2) dismissFunction, null, false, null, null, null, ComposableSingletons$ExportScreenKt.otherDismissButtonContent, composer, 805306368, 510);
                }
                return S5.A_2.a;
            }
        }
    }
}
