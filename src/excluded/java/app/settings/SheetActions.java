/*
 * Supplies one action per kind value, which picks a TweetRecordMode label and an ExportViewModel
 * method. Each call checks the second argument's low bits, then either calls composer.R() alone or
 * fetches a cached method reference from the composer. It builds that reference only when needed
 * and passes it, with the label, to y0_2.p. Every case follows the same order: X with a case
 * constant, the cache lookup, p(false), and then y0_2.p.
 */
package app.settings;

import Y.y0_2;

import app.backup.ExportViewModel;
import app.detail.IndexRecordActions;

public final class SheetActions implements g6.n_2 {

    /**
     * Kinds 0 to 5 each have their own case and every other value takes the default branch. For
     * example, 4 is the only kind bound to discardStaged, and the default is the only one using
     * closeLabel with ViewModelReference.
     */
    public final int kind;

    /**
     * Receiver of every cached reference; composer.h is asked about this instance to decide
     * whether the stored reference must be rebuilt.
     */
    public final ExportViewModel viewModel;

    public SheetActions(ExportViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                androidx.compose.runtime.H_2 composer = (androidx.compose.runtime.H_2) obj;
                // Only composer.R() runs when the low two bits of the flag equal 2 and
                // composer.z() is true. For example, a flag of 6 gives 6 & 3 = 2, while 7 gives 3
                // and always takes the else branch.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // Each case passes its own constant here, so the six cases and the default
                    // never share a key.
                    composer.X(1842873095);
                    ExportViewModel viewModel = this.viewModel;
                    boolean changed = composer.h(viewModel);
                    Object remembered = composer.L();
                    // A new reference is built when composer.h reports true for the view model or
                    // L() returns the j_2.a marker. Otherwise the value from L() is reused, and i0
                    // stores any newly built value for later calls.
                    if (changed || remembered == androidx.compose.runtime.j_2.a) {
                        // The final constructor argument differs per case (16, 18, 20, 22, 23, 25
                        // and 0 for the default), while the method name and descriptor repeat
                        // across most cases.
                        remembered = new IndexRecordActions(0, viewModel, ExportViewModel.class, "dismissResult", "dismissResult()V", 0, 16);
                        composer.i0(remembered);
                    }
                    // The stored value is cast to m6.g_2 and then to g6.a_2 for y0_2.p, so
                    // whatever i0 stored must implement both types.
                    m6.g_2 action = (m6.g_2) remembered;
                    composer.p(false);
                    // Only the action and the label change between cases; the null, false and
                    // numeric arguments are the same in all seven calls.
                    y0_2.p((g6.a_2) action, null, false, null, null, null, TweetRecordMode.okLabel, composer, 805306368, 510);
                }
                return S5.A_2.a;
            }
            case 1: {
                androidx.compose.runtime.H_2 composer = (androidx.compose.runtime.H_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // Same flow as kind 0, with doneLabel and a different final reference
                    // argument.
                    composer.X(1842900679);
                    ExportViewModel viewModel = this.viewModel;
                    boolean changed = composer.h(viewModel);
                    Object remembered = composer.L();
                    if (changed || remembered == androidx.compose.runtime.j_2.a) {
                        remembered = new IndexRecordActions(0, viewModel, ExportViewModel.class, "dismissResult", "dismissResult()V", 0, 18);
                        composer.i0(remembered);
                    }
                    m6.g_2 action = (m6.g_2) remembered;
                    composer.p(false);
                    y0_2.p((g6.a_2) action, null, false, null, null, null, TweetRecordMode.doneLabel, composer, 805306368, 510);
                }
                return S5.A_2.a;
            }
            case 2: {
                androidx.compose.runtime.H_2 composer = (androidx.compose.runtime.H_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // Kind 2 pairs dismissLabel with dismissResult.
                    composer.X(1842928647);
                    ExportViewModel viewModel = this.viewModel;
                    boolean changed = composer.h(viewModel);
                    Object remembered = composer.L();
                    if (changed || remembered == androidx.compose.runtime.j_2.a) {
                        remembered = new IndexRecordActions(0, viewModel, ExportViewModel.class, "dismissResult", "dismissResult()V", 0, 20);
                        composer.i0(remembered);
                    }
                    m6.g_2 action = (m6.g_2) remembered;
                    composer.p(false);
                    y0_2.p((g6.a_2) action, null, false, null, null, null, TweetRecordMode.dismissLabel, composer, 805306368, 510);
                }
                return S5.A_2.a;
            }
            case 3: {
                androidx.compose.runtime.H_2 composer = (androidx.compose.runtime.H_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // Kind 3 pairs gotItLabel with dismissResult.
                    composer.X(1842955815);
                    ExportViewModel viewModel = this.viewModel;
                    boolean changed = composer.h(viewModel);
                    Object remembered = composer.L();
                    if (changed || remembered == androidx.compose.runtime.j_2.a) {
                        remembered = new IndexRecordActions(0, viewModel, ExportViewModel.class, "dismissResult", "dismissResult()V", 0, 22);
                        composer.i0(remembered);
                    }
                    m6.g_2 action = (m6.g_2) remembered;
                    composer.p(false);
                    y0_2.p((g6.a_2) action, null, false, null, null, null, TweetRecordMode.gotItLabel, composer, 805306368, 510);
                }
                return S5.A_2.a;
            }
            case 4: {
                androidx.compose.runtime.H_2 composer = (androidx.compose.runtime.H_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    composer.X(1842993735);
                    ExportViewModel viewModel = this.viewModel;
                    boolean changed = composer.h(viewModel);
                    Object remembered = composer.L();
                    if (changed || remembered == androidx.compose.runtime.j_2.a) {
                        // The only case bound to discardStaged rather than dismissResult, so this
                        // label is the only one that leaves the result in place.
                        remembered = new IndexRecordActions(0, viewModel, ExportViewModel.class, "discardStaged", "discardStaged()V", 0, 23);
                        composer.i0(remembered);
                    }
                    m6.g_2 action = (m6.g_2) remembered;
                    composer.p(false);
                    y0_2.p((g6.a_2) action, null, false, null, null, null, TweetRecordMode.discardLabel, composer, 805306368, 510);
                }
                return S5.A_2.a;
            }
            case 5: {
                androidx.compose.runtime.H_2 composer = (androidx.compose.runtime.H_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    composer.X(1843029415);
                    ExportViewModel viewModel = this.viewModel;
                    boolean changed = composer.h(viewModel);
                    Object remembered = composer.L();
                    if (changed || remembered == androidx.compose.runtime.j_2.a) {
                        // continueLabel still calls dismissResult, the same as the ok, done,
                        // dismiss and gotIt labels.
                        remembered = new IndexRecordActions(0, viewModel, ExportViewModel.class, "dismissResult", "dismissResult()V", 0, 25);
                        composer.i0(remembered);
                    }
                    m6.g_2 action = (m6.g_2) remembered;
                    composer.p(false);
                    y0_2.p((g6.a_2) action, null, false, null, null, null, TweetRecordMode.continueLabel, composer, 805306368, 510);
                }
                return S5.A_2.a;
            }
            default: {
                androidx.compose.runtime.H_2 composer = (androidx.compose.runtime.H_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    composer.X(1842833863);
                    ExportViewModel viewModel = this.viewModel;
                    boolean changed = composer.h(viewModel);
                    Object remembered = composer.L();
                    if (changed || remembered == androidx.compose.runtime.j_2.a) {
                        // The default builds ViewModelReference instead of IndexRecordActions, and
                        // its final argument is 0.
                        remembered = new ViewModelReference(0, viewModel, ExportViewModel.class, "dismissResult", "dismissResult()V", 0, 0);
                        composer.i0(remembered);
                    }
                    m6.g_2 action = (m6.g_2) remembered;
                    composer.p(false);
                    y0_2.p((g6.a_2) action, null, false, null, null, null, TweetRecordMode.closeLabel, composer, 805306368, 510);
                }
                return S5.A_2.a;
            }
        }
    }
}
