/*
 * Emits the progress line for a download from a DownloadProgressState, a percent and three flags.
 * Inside one outer node, showProgress picks between two branches. The progress branch places an
 * inner node, whose w3_2 call depends on preparing and the VERIFYING status, next to a label whose
 * wording depends on inProgress, isComplete and overall. The other branch shows a check-circle
 * vector built lazily into the static y5_2.a, with a message chosen by isVerified. highlighted
 * only changes the label color in the progress branch.
 */
package app.download.ui;

import A0.c0_2;

import E6.Y_2;

import S0.S_2;

import Y.P4;
import Y.c2_2;
import Y.p2;
import Y.s2_2;
import Y.w3_2;

import androidx.compose.runtime.Z0_2;
import androidx.compose.runtime.j0_2;

import search.DownloadProgressState;
import app.search.DownloadStatus;

import tracker.ProgressSource;

import app.core.r6_2;
import app.core.y5_2;

import z.u0_2;
import z.y0_2;

public final class DownloadProgressView implements g6.n_2 {
    /**
     * Selects the branch; when it is false, percent, overall and highlighted are not read.
     */
    public final boolean showProgress;
    public final DownloadProgressState progress;
    /**
     * Only formatted, never checked, so a value such as 120 is shown as given.
     */
    public final int percent;
    public final boolean overall;
    public final boolean highlighted;

    public DownloadProgressView(boolean showProgress, DownloadProgressState progress, int percent, boolean overall, boolean highlighted) {
        this.showProgress = showProgress;
        this.progress = progress;
        this.percent = percent;
        this.overall = overall;
        this.highlighted = highlighted;
    }

    @Override // g6.n_2
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.H_2 composer = (androidx.compose.runtime.H_2) obj;
        // Skips when the low two bits are 2 (for example 2, 6 or 10) and composer.z() holds; then
        // only R() runs.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.z()) {
            composer.R();
        } else {
            t0.n_2 modifier = t0.n_2.a;
            // The value 6 serves both as the second padding argument of z.c_2.z and as the spacing
            // given to z.j_2.g, so changing it moves both.
            float spacing = 6;
            t0.q_2 paddedModifier = z.c_2.z(modifier, 10, spacing);
            t0.h_2 centerVertically = t0.b_2.v;
            u0_2 rowPolicy = z.t0_2.a(z.j_2.g(spacing), centerVertically, composer, 54);
            int compositeKey = Long.hashCode(composer.T);
            j0_2 localMap = composer.l();
            t0.q_2 rowModifier = t0.a_2.d(composer, paddedModifier);
            U0.h_2.d.getClass();
            U0.f_2 nodeFactory = U0.g_2.b;
            composer.b0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.l0();
            }
            U0.e_2 setMeasurePolicy = U0.g_2.f;
            androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, rowPolicy);
            U0.e_2 setLocalMap = U0.g_2.e;
            androidx.compose.runtime.p_2.G(composer, setLocalMap, localMap);
            Integer boxedKey = Integer.valueOf(compositeKey);
            U0.e_2 setCompositeKey = U0.g_2.g;
            androidx.compose.runtime.p_2.G(composer, setCompositeKey, boxedKey);
            U0.d_2 applyCompositeKey = U0.g_2.h;
            androidx.compose.runtime.p_2.C(composer, applyCompositeKey);
            U0.e_2 setModifier = U0.g_2.d;
            androidx.compose.runtime.p_2.G(composer, setModifier, rowModifier);
            boolean showProgress = this.showProgress;
            DownloadProgressState progress = this.progress;
            if (showProgress) {
                composer.X(-111167313);
                S_2 boxPolicy = z.p_2.d(t0.b_2.p, false);
                int boxKey = Long.hashCode(composer.T);
                j0_2 boxLocalMap = composer.l();
                t0.q_2 boxModifier = t0.a_2.d(composer, modifier);
                composer.b0();
                if (composer.S) {
                    composer.k(nodeFactory);
                } else {
                    composer.l0();
                }
                androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, boxPolicy);
                androidx.compose.runtime.p_2.G(composer, setLocalMap, boxLocalMap);
                B.r_2.u(boxKey, composer, setCompositeKey, composer, applyCompositeKey);
                androidx.compose.runtime.p_2.G(composer, setModifier, boxModifier);
                // Determinate indicator unless the download is preparing or being verified
                if (!progress.preparing && progress.downloadState.status != DownloadStatus.VERIFYING) {
                    composer.X(-1265753187);
                    composer.X(1067550604);
                    // The ProgressSource(4, progress) is rebuilt only when composer.f flags
                    // progress as changed or the slot holds j_2.a. Otherwise the one stored by i0
                    // is reused.
                    boolean changed = composer.f(progress);
                    Object cached = composer.L();
                    if (changed || cached == androidx.compose.runtime.j_2.a) {
                        cached = new ProgressSource(4, progress);
                        composer.i0(cached);
                    }
                    g6.a_2 progressSource = (g6.a_2) cached;
                    composer.p(false);
                    // Both paths pass the same 16-unit modifier, so they differ only in the called
                    // method and the progress argument.
                    w3_2.b(progressSource, y0_2.m(modifier, 16), 0L, 2, 0L, 0, 0.0f, composer, 3120);
                    composer.p(false);
                } else {
                    composer.X(-1265968544);
                    w3_2.a(y0_2.m(modifier, 16), 0L, 2, 0L, 0, 0.0f, composer, 390, 58);
                    composer.p(false);
                }
                composer.p(true);
                boolean inProgress = progress.inProgress;
                int percent = this.percent;
                String label;
                // Three wordings for the same number. With percent 42, an in-progress, incomplete
                // state formats 42 into one resource, an overall view formats it into another, and
                // anything else yields the plain string 42%.
                if (inProgress && !progress.isComplete()) {
                    composer.X(1520462520);
                    label = r6_2.b(2131624336, new Object[]{percent}, composer);
                    composer.p(false);
                } else if (this.overall) {
                    composer.X(1520467129);
                    label = r6_2.b(2131624339, new Object[]{percent}, composer);
                    composer.p(false);
                } else {
                    composer.X(1520470373);
                    composer.p(false);
                    // Built by concatenation with no resource lookup; for example, 7 becomes 7%.
                    label = percent + "%";
                }
                Z0_2 themeLocal = s2_2.a;
                app.indexrecord.dispatch.S_2 textStyle = ((p2) composer.j(themeLocal)).b.n;
                j1.k_2 weight = j1.k_2.p;
                long color;
                // highlighted switches the color between a.i and a.d of the theme read through
                // s2_2.a, while the weight j1.k_2.p stays the same.
                if (this.highlighted) {
                    composer.X(-109849007);
                    color = ((p2) composer.j(themeLocal)).a.i;
                    composer.p(false);
                } else {
                    composer.X(-109749869);
                    color = ((p2) composer.j(themeLocal)).a.d;
                    composer.p(false);
                }
                P4.b(label, null, color, 0L, weight, 0L, null, 0L, 0, false, 0, 0, textStyle, composer, 1572864, 0, 131002);
                composer.p(false);
            } else {
                composer.X(-109600108);
                // Outlined.CheckCircle icon, built once and cached
                H0.f_2 checkCircle = y5_2.a;
                // The null check runs on every pass, but the path is built only while y5_2.a is
                // unset. Because the field is static, all instances share one vector.
                if (checkCircle == null) {
                    H0.e_2 builder = new H0.e_2("Outlined.CheckCircle", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                    int fillType = H0.I_2.a;
                    c0_2 fill = new c0_2(A0.v_2.b);
                    Y_2 path = new Y_2(1, false);
                    path.w(12.0f, 2.0f);
                    path.n(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f);
                    path.y(4.48f, 10.0f, 10.0f, 10.0f);
                    path.y(10.0f, -4.48f, 10.0f, -10.0f);
                    path.x(17.52f, 2.0f, 12.0f, 2.0f);
                    path.m();
                    path.w(12.0f, 20.0f);
                    path.o(-4.41f, 0.0f, -8.0f, -3.59f, -8.0f, -8.0f);
                    path.y(3.59f, -8.0f, 8.0f, -8.0f);
                    path.y(8.0f, 3.59f, 8.0f, 8.0f);
                    path.y(-3.59f, 8.0f, -8.0f, 8.0f);
                    path.m();
                    path.w(16.59f, 7.58f);
                    path.u(10.0f, 14.17f);
                    path.v(-2.59f, -2.58f);
                    path.u(6.0f, 13.0f);
                    path.v(4.0f, 4.0f);
                    path.v(8.0f, -8.0f);
                    path.m();
                    // The path segments and the fill go into the builder before b() produces the
                    // vector. The result is stored so later passes skip this block.
                    H0.e_2.a(builder, path.a, fill);
                    checkCircle = builder.b();
                    y5_2.a = checkCircle;
                }
                String description = r6_2.a(2131624338, composer);
                t0.q_2 iconModifier = y0_2.m(modifier, 16);
                Z0_2 themeLocal = s2_2.a;
                // The icon takes its color from a.a of the theme, separate from the a.s used for
                // the message text.
                c2_2.b(checkCircle, description, iconModifier, ((p2) composer.j(themeLocal)).a.a, composer, 384, 0);
                String message;
                // isVerified alone chooses between the two fixed messages; percent and overall are
                // not used in this branch.
                if (progress.isVerified()) {
                    composer.X(-109243701);
                    message = r6_2.a(2131624337, composer);
                    composer.p(false);
                } else {
                    composer.X(-109138332);
                    message = r6_2.a(2131624335, composer);
                    composer.p(false);
                }
                app.indexrecord.dispatch.S_2 textStyle = ((p2) composer.j(themeLocal)).b.n;
                P4.b(message, null, ((p2) composer.j(themeLocal)).a.s, 0L, null, 0L, null, 0L, 0, false, 0, 0, textStyle, composer, 0, 0, 131066);
                composer.p(false);
            }
            composer.p(true);
        }
        return S5.A_2.a;
    }
}
