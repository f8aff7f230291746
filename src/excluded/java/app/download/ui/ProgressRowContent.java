/*
 * Captures two strings, four ints and a float, and on invoke passes them in the same order to
 * StorageScreenKt.d with the H_2 composer taken from arg1 and p_2.I(1). arg2 is ignored, and
 * S5.A_2.a is returned.
 */
package app.download.ui;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.p_2;

import app.stats.StorageScreenKt;

public final class ProgressRowContent implements g6.n_2 {

    public final String title;
    public final String subtitle;
    public final int lineColor;
    public final int fillColor;
    public final int textColor;
    public final int labelRes;
    /**
     * Forwarded as is; no range check is made on it here.
     */
    public final float progress;

    public ProgressRowContent(
            final String title,
            final String subtitle,
            final int lineColorRes,
            final int fillColorRes,
            final int textColorRes,
            final int labelRes,
            final float progress,
            final int unused
    ) {
        this.title = title;
        this.subtitle = subtitle;
        this.lineColor = lineColorRes;
        this.fillColor = fillColorRes;
        this.textColor = textColorRes;
        this.labelRes = labelRes;
        this.progress = progress;
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        final H_2 composer = (H_2) arg1;
        // Always p_2.I(1), independent of arg2 and of the stored values.
        final int changed = p_2.I(1);

        StorageScreenKt.d(
                title,
                subtitle,
                lineColor,
                fillColor,
                textColor,
                labelRes,
                progress,
                composer,
                changed
        );
        return S5.A_2.a;
    }
}
