/*
 * Hands a title, summary, selected flag and click callback to one of two ScreenUiKt functions,
 * chosen by kind. Kind 0 calls ShowSelectableItem and any other value calls ShowLabeledRow; the
 * second invoke argument is never read.
 */
package app.settings;

public final class ContentLambda implements g6.n_2 {

    public final String title;

    public final String summary;

    public final boolean selected;

    public final g6.a_2 onClick;

    public final int kind;

    /**
     * The changed argument is not stored, so invoke always computes its own flag value instead of
     * using it.
     */
    public ContentLambda(String title, String summary, boolean selected, g6.a_2 onClick, int changed, int kind) {
        this.kind = kind;
        this.title = title;
        this.summary = summary;
        this.selected = selected;
        this.onClick = onClick;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        if (this.kind != 0) {
            androidx.compose.runtime.H_2 composer = (androidx.compose.runtime.H_2) obj;
            // The value given to p_2.I differs by branch: 1 here and 3073 for the selectable item
            // below.
            int changed = androidx.compose.runtime.p_2.I(1);
            boolean selected = this.selected;
            g6.a_2 onClick = this.onClick;
            ScreenUiKt.ShowLabeledRow(this.title, this.summary, selected, onClick, composer, changed);
            return S5.A_2.a;
        }
        androidx.compose.runtime.H_2 composer = (androidx.compose.runtime.H_2) obj;
        int changed = androidx.compose.runtime.p_2.I(3073);
        boolean selected = this.selected;
        g6.a_2 onClick = this.onClick;
        ScreenUiKt.ShowSelectableItem(this.title, this.summary, selected, onClick, composer, changed);
        return S5.A_2.a;
    }
}
