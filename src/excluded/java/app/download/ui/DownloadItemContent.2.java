/*
 * Holds seven untyped slots plus a variant number and, when invoked with a composer and an int,
 * emits one of two pieces of UI. Variant 0 reads first as a ModelDownloadState and second as the
 * model name. It builds an outer node with a header node holding a title and the actions for the
 * status ordinal, then a status message, and for DOWNLOADING, PAUSED or VERIFYING a further w3_2
 * call. Any other variant casts first, second and third to J1_2, ZoneId and Context, caches a
 * ShowTimePickerAction built from them and four a0_2 states, and passes it to Y.y0_2.p.
 */
package app.download.ui;

import Y.J1_2;
import Y.P4;
import Y.p2;
import Y.s2_2;
import Y.w3_2;

import android.content.Context;

import androidx.compose.runtime.Z0_2;
import androidx.compose.runtime.a0_2;
import androidx.compose.runtime.j0_2;

import app.indexrecord.dispatch.S_2;

import java.io.Serializable;
import java.time.ZoneId;

import schedule.ScheduleButtonLabels;
import app.ui.components.ShowTimePickerAction;

import app.search.DownloadStatus;
import app.search.ModelDownloadState;

import tracker.ProgressSource;

import app.core.r6_2;

import z.g0_2;
import z.t0_2;
import z.u0_2;
import z.y0_2;

public final class DownloadItemContent implements g6.n_2 {
    /**
     * Selects the branch in invoke: 0 gives the download item and every other value the
     * time-picker branch, so the meaning of the seven slots depends on it.
     */
    public final int variant;
    /**
     * Untyped slots cast inside invoke. In variant 0, first is the ModelDownloadState, fourth the
     * action paired with the delete label, fifth the one paired with download, resume or retry,
     * sixth the cancel action and seventh the pause action, each cast to g6.a_2.
     */
    public final Object first;
    /**
     * In variant 0 this is the model name String formatted into most status messages; in the other
     * variant it is a ZoneId. Both types satisfy the Serializable declaration.
     */
    public final Serializable second;
    /**
     * In variant 0 a String placed before the model name in the messages for ordinals 1 and 2; in
     * the other variant a Context.
     */
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;
    public final Object seventh;

    /**
     * variant is the last argument even though it is stored first. Wrong slot types are not caught
     * here; they fail later in invoke with ClassCastException.
     */
    public DownloadItemContent(Object first, Serializable second, Object third, Object fourth, Object fifth, Object sixth, Object seventh, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
    }

    @Override // g6.n_2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0: {
                androidx.compose.runtime.H_2 composer = (androidx.compose.runtime.H_2) obj;
                // Skips all content and calls composer.R() only when the low two bits of the int
                // argument equal 2 and composer.z() is true. For example, 6 & 3 = 2 can skip,
                // while 7 & 3 = 3 always emits the content.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    t0.n_2 modifier = t0.n_2.a;
                    t0.q_2 paddedModifier = z.c_2.y(modifier, 12);
                    z.v_2 columnPolicy = z.u_2.a(z.j_2.c, t0.b_2.x, composer, 0);
                    // Long.hashCode folds the 64-bit composer.T into an int by xoring its two
                    // halves, so 0x1_00000002 gives 1 ^ 2 = 3. Each nested node below reads it
                    // again just before its own setup.
                    int compositeKey = Long.hashCode(composer.T);
                    j0_2 localMap = composer.l();
                    t0.q_2 columnModifier = t0.a_2.d(composer, paddedModifier);
                    U0.h_2.d.getClass();
                    U0.f_2 nodeFactory = U0.g_2.b;
                    composer.b0();
                    // composer.S decides between k(nodeFactory) and l0(). The same two-way choice
                    // is repeated for the header node and for each action group below.
                    if (composer.S) {
                        composer.k(nodeFactory);
                    } else {
                        composer.l0();
                    }
                    U0.e_2 setMeasurePolicy = U0.g_2.f;
                    androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, columnPolicy);
                    U0.e_2 setLocalMap = U0.g_2.e;
                    androidx.compose.runtime.p_2.G(composer, setLocalMap, localMap);
                    Integer boxedKey = Integer.valueOf(compositeKey);
                    U0.e_2 setCompositeKey = U0.g_2.g;
                    androidx.compose.runtime.p_2.G(composer, setCompositeKey, boxedKey);
                    U0.d_2 applyCompositeKey = U0.g_2.h;
                    androidx.compose.runtime.p_2.C(composer, applyCompositeKey);
                    U0.e_2 setModifier = U0.g_2.d;
                    androidx.compose.runtime.p_2.G(composer, setModifier, columnModifier);
                    t0.q_2 fullWidth = y0_2.d(modifier, 1.0f);
                    u0_2 headerPolicy = t0_2.a(z.j_2.g, t0.b_2.v, composer, 54);
                    int headerKey = Long.hashCode(composer.T);
                    j0_2 headerLocalMap = composer.l();
                    t0.q_2 headerModifier = t0.a_2.d(composer, fullWidth);
                    composer.b0();
                    if (composer.S) {
                        composer.k(nodeFactory);
                    } else {
                        composer.l0();
                    }
                    androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, headerPolicy);
                    androidx.compose.runtime.p_2.G(composer, setLocalMap, headerLocalMap);
                    // B.r_2.u receives the key together with setCompositeKey and
                    // applyCompositeKey, the pair the outer node applied one by one through p_2.G
                    // and p_2.C.
                    B.r_2.u(headerKey, composer, setCompositeKey, composer, applyCompositeKey);
                    androidx.compose.runtime.p_2.G(composer, setModifier, headerModifier);
                    String title = r6_2.a(2131624313, composer);
                    Z0_2 themeLocal = s2_2.a;
                    S_2 titleStyle = ((p2) composer.j(themeLocal)).b.i;
                    j1.k_2 weight = j1.k_2.p;
                    if (!(1.0F > 0.0)) {
                        A.a_2.a("invalid weight; must be greater than zero");
                    }
                    float clampedWeight = app.stats.D_2.d(1.0F, Float.MAX_VALUE);
                    P4.b(title, new g0_2(clampedWeight, true), 0L, 0L, weight, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 1572864, 0, 131004);
                    // first and fifth are cast only here, after the title has already been passed
                    // to P4.b. A variant-0 instance holding another type in first fails with
                    // ClassCastException at this point.
                    ModelDownloadState modelDownloadState = (ModelDownloadState) this.first;
                    g6.a_2 startAction = (g6.a_2) this.fifth;
                    // Action buttons for the current status
                    switch (modelDownloadState.status.ordinal()) {
                        // Ordinal 0 offers only the fifth action, paired with the download label.
                        case 0:
                            composer.X(318583792);
                            Y.y0_2.f(startAction, null, false, null, null, null, null, DownloadButtonLabels.download, composer, 805306368);
                            composer.p(false);
                            break;
                        // Ordinal 1 groups two actions in a nested node spaced by z.j_2.g(4):
                        // sixth with the cancel-downloading label and seventh with the pause
                        // label.
                        case 1: {
                            composer.X(320631807);
                            u0_2 buttonsPolicy = t0_2.a(z.j_2.g(4), t0.b_2.u, composer, 6);
                            int buttonsKey = Long.hashCode(composer.T);
                            j0_2 buttonsLocalMap = composer.l();
                            t0.q_2 buttonsModifier = t0.a_2.d(composer, modifier);
                            composer.b0();
                            if (composer.S) {
                                composer.k(nodeFactory);
                            } else {
                                composer.l0();
                            }
                            androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, buttonsPolicy);
                            androidx.compose.runtime.p_2.G(composer, setLocalMap, buttonsLocalMap);
                            B.r_2.u(buttonsKey, composer, setCompositeKey, composer, applyCompositeKey);
                            androidx.compose.runtime.p_2.G(composer, setModifier, buttonsModifier);
                            Y.y0_2.p((g6.a_2) this.sixth, null, false, null, null, null, DownloadButtonLabels.cancelDownloading, composer, 805306368, 510);
                            n0.d_2 pauseLabel = DownloadButtonLabels.pause;
                            Y.y0_2.n((g6.a_2) this.seventh, null, false, null, null, null, null, pauseLabel, composer, 805306368, 510);
                            composer.p(true);
                            composer.p(false);
                            break;
                        }
                        // Ordinal 2 uses the same nested layout but pairs sixth with the
                        // cancel-paused label and fifth with the resume label, so no pause action
                        // appears.
                        case 2: {
                            composer.X(319031959);
                            u0_2 buttonsPolicy = t0_2.a(z.j_2.g(4), t0.b_2.u, composer, 6);
                            int buttonsKey = Long.hashCode(composer.T);
                            j0_2 buttonsLocalMap = composer.l();
                            t0.q_2 buttonsModifier = t0.a_2.d(composer, modifier);
                            composer.b0();
                            if (composer.S) {
                                composer.k(nodeFactory);
                            } else {
                                composer.l0();
                            }
                            androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, buttonsPolicy);
                            androidx.compose.runtime.p_2.G(composer, setLocalMap, buttonsLocalMap);
                            B.r_2.u(buttonsKey, composer, setCompositeKey, composer, applyCompositeKey);
                            androidx.compose.runtime.p_2.G(composer, setModifier, buttonsModifier);
                            Y.y0_2.p((g6.a_2) this.sixth, null, false, null, null, null, DownloadButtonLabels.cancelPaused, composer, 805306368, 510);
                            Y.y0_2.f(startAction, null, false, null, null, null, null, DownloadButtonLabels.resume, composer, 805306368);
                            composer.p(true);
                            composer.p(false);
                            break;
                        }
                        // Ordinal 3 offers no action; it passes an 18-unit modifier to w3_2.a
                        // instead.
                        case 3:
                            composer.X(321360710);
                            w3_2.a(y0_2.m(modifier, 18), 0L, 2, 0L, 0, 0.0f, composer, 390, 58);
                            composer.p(false);
                            break;
                        // Ordinal 4 offers only fourth, the action paired with the delete label.
                        case 4: {
                            composer.X(318189286);
                            n0.d_2 deleteLabel = DownloadButtonLabels.delete;
                            Y.y0_2.p((g6.a_2) this.fourth, null, false, null, null, null, deleteLabel, composer, 805306368, 510);
                            composer.p(false);
                            break;
                        }
                        // Ordinal 5 always offers fifth with the retry label. The cancel action is
                        // added before it only when some bytes were already downloaded.
                        case 5: {
                            composer.X(319783957);
                            u0_2 buttonsPolicy = t0_2.a(z.j_2.g(4), t0.b_2.u, composer, 6);
                            int buttonsKey = Long.hashCode(composer.T);
                            j0_2 buttonsLocalMap = composer.l();
                            t0.q_2 buttonsModifier = t0.a_2.d(composer, modifier);
                            composer.b0();
                            if (composer.S) {
                                composer.k(nodeFactory);
                            } else {
                                composer.l0();
                            }
                            androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, buttonsPolicy);
                            androidx.compose.runtime.p_2.G(composer, setLocalMap, buttonsLocalMap);
                            B.r_2.u(buttonsKey, composer, setCompositeKey, composer, applyCompositeKey);
                            androidx.compose.runtime.p_2.G(composer, setModifier, buttonsModifier);
                            composer.X(1420470637);
                            // The test is strictly greater than zero. With downloadedBytes of 0
                            // only retry appears; with 1 or more the cancel-failed action appears
                            // as well.
                            if (modelDownloadState.downloadedBytes > 0L) {
                                Y.y0_2.p((g6.a_2) this.sixth, null, false, null, null, null, DownloadButtonLabels.cancelFailed, composer, 805306368, 510);
                            }
                            composer.p(false);
                            Y.y0_2.f(startAction, null, false, null, null, null, null, DownloadButtonLabels.retry, composer, 805306368);
                            composer.p(true);
                            composer.p(false);
                            break;
                        }
                        // Any ordinal past 5 throws what v4.g_2.b returns. A new DownloadStatus
                        // constant therefore needs a case here and in the message switch below.
                        default:
                            throw v4.g_2.b(1672833139, composer, false);
                    }
                    composer.p(true);
                    DownloadStatus downloadStatus = modelDownloadState.status;
                    // second is cast to String here. The same modelName feeds the messages for
                    // ordinals 0, 1, 2 and 4 and the fallback of ordinal 5.
                    String modelName = (String) this.second;
                    String message;
                    switch (downloadStatus.ordinal()) {
                        case 0:
                            composer.X(-241047572);
                            message = r6_2.b(2131624306, new Object[]{modelName}, composer);
                            composer.p(false);
                            break;
                        case 1:
                            composer.X(-241043879);
                            // Ordinals 1 and 2 format two arguments, third first and then the
                            // model name, so the resource text must expect them in that order.
                            message = r6_2.b(2131624305, new Object[]{(String) this.third, modelName}, composer);
                            composer.p(false);
                            break;
                        case 2:
                            composer.X(-241039948);
                            message = r6_2.b(2131624308, new Object[]{(String) this.third, modelName}, composer);
                            composer.p(false);
                            break;
                        case 3:
                            composer.X(-241036100);
                            // Ordinal 3 uses a fixed resource with no arguments, so neither the
                            // model name nor third appears.
                            message = r6_2.a(2131624314, composer);
                            composer.p(false);
                            break;
                        case 4:
                            composer.X(-241033117);
                            message = r6_2.b(2131624309, new Object[]{modelName}, composer);
                            composer.p(false);
                            break;
                        case 5:
                            composer.X(1118009027);
                            String errorMessage = modelDownloadState.errorMessage;
                            // A non-null errorMessage is shown as is, even when empty. Only null
                            // falls back to the same resource and argument used for ordinal 0.
                            message = errorMessage == null ? r6_2.b(2131624306, new Object[]{modelName}, composer) : errorMessage;
                            composer.p(false);
                            break;
                        default:
                            throw v4.g_2.b(-241049249, composer, false);
                    }
                    S_2 messageStyle = ((p2) composer.j(themeLocal)).b.l;
                    long messageColor;
                    // The color is chosen by comparing with DownloadStatus.FAILED rather than by
                    // ordinal. Only that constant gets a.w; every other status gets a.s.
                    if (downloadStatus == DownloadStatus.FAILED) {
                        composer.X(1118283470);
                        messageColor = ((p2) composer.j(themeLocal)).a.w;
                        composer.p(false);
                    } else {
                        composer.X(1118360195);
                        messageColor = ((p2) composer.j(themeLocal)).a.s;
                        composer.p(false);
                    }
                    P4.b(message, null, messageColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, messageStyle, composer, 0, 0, 131066);
                    composer.X(-241014280);
                    // The extra part below the message appears only for these three statuses. For
                    // the others the block is skipped, but the X(-241014280) and p(false) calls
                    // around it still run.
                    if (downloadStatus == DownloadStatus.DOWNLOADING || downloadStatus == DownloadStatus.PAUSED || downloadStatus == DownloadStatus.VERIFYING) {
                        z.c_2.h(composer, y0_2.e(modifier, 8));
                        // VERIFYING passes no progress value to w3_2.d, only the modifier wrapped
                        // by y0_2.d and y0_2.e. DOWNLOADING and PAUSED go to w3_2.c with a
                        // ProgressSource.
                        if (downloadStatus == DownloadStatus.VERIFYING) {
                            composer.X(1118778013);
                            w3_2.d(y0_2.e(y0_2.d(modifier, 1.0f), 5), 0L, 0L, 0, 0.0f, composer, 6);
                            composer.p(false);
                        } else {
                            composer.X(1118999849);
                            composer.X(-240995524);
                            // The ProgressSource(5, state) stored through i0 is reused while
                            // composer.f reports no change for modelDownloadState and the value
                            // from L() is not j_2.a. A new state object yields a fresh source.
                            boolean changed = composer.f(modelDownloadState);
                            Object cached = composer.L();
                            if (changed || cached == androidx.compose.runtime.j_2.a) {
                                cached = new ProgressSource(5, modelDownloadState);
                                composer.i0(cached);
                            }
                            g6.a_2 progressSource = (g6.a_2) cached;
                            composer.p(false);
                            w3_2.c(progressSource, y0_2.e(y0_2.d(modifier, 1.0f), 5), 0L, 0L, 0, 0.0f, null, composer, 48);
                            composer.p(false);
                        }
                    }
                    composer.p(false);
                    composer.p(true);
                }
                return S5.A_2.a;
            }
            default: {
                androidx.compose.runtime.H_2 composer = (androidx.compose.runtime.H_2) obj;
                // Same skip rule as variant 0: low bits equal to 2 plus composer.z() lead to R()
                // and nothing else.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    composer.X(-1288522436);
                    // Uses | rather than || so all three composer checks run on every pass. Only
                    // first, second and third take part, so a change to the four a0_2 states alone
                    // keeps the cached action.
                    boolean changed = composer.f((J1_2) this.first) | composer.h((ZoneId) this.second) | composer.h((Context) this.third);
                    Object cached = composer.L();
                    if (changed || cached == androidx.compose.runtime.j_2.a) {
                        a0_2 sixthState = (a0_2) this.sixth;
                        a0_2 seventhState = (a0_2) this.seventh;
                        a0_2 fourthState = (a0_2) this.fourth;
                        a0_2 fifthState = (a0_2) this.fifth;
                        J1_2 pickerState = (J1_2) this.first;
                        ZoneId zone = (ZoneId) this.second;
                        Context context = (Context) this.third;
                        // The a0_2 states are passed in the order fourth, fifth, sixth, seventh,
                        // even though they are cast in a different order above.
                        cached = new ShowTimePickerAction(pickerState, zone, context, fourthState, fifthState, sixthState, seventhState);
                        composer.i0(cached);
                    }
                    g6.a_2 showPicker = (g6.a_2) cached;
                    composer.p(false);
                    // Only the cached action and ScheduleButtonLabels.pickTimeLabel differ here;
                    // the remaining arguments are the same constants the variant-0 calls to
                    // Y.y0_2.p use.
                    Y.y0_2.p(showPicker, null, false, null, null, null, ScheduleButtonLabels.pickTimeLabel, composer, 805306368, 510);
                }
                return S5.A_2.a;
            }
        }
    }
}
