package app.detail;

import app.lambdas.DetailNavigator;

import S5.A_2;

import androidx.compose.runtime.H_2;

import com.dalvalor.indexrecord.data.model.UniversalRecord;

import app.stats.DetailPageKt;
import app.stats.DetailScreen;

public final class ScreenContent implements g6.n_2 {
    public final int kind;
    public final UniversalRecord record;
    public final g6.a_2 onAction;
    public final g6.k_2 onChange;
    public final DetailNavigator modifier;

    /**
     * The flags argument is not stored. Only kind picks the screen.
     */
    public ScreenContent(UniversalRecord record, g6.a_2 clickAction, g6.k_2 clickCallback, DetailNavigator onChipClick, int flags, int kind) {
        this.kind = kind;
        this.record = record;
        this.onAction = clickAction;
        this.onChange = clickCallback;
        this.modifier = onChipClick;
    }

    @Override
    public final Object invoke(Object target, Object code) {
        H_2 holder = (H_2) target;
        int changed;
        // Kind 0, kind 1 and every other value go to three different screens with the same four
        // arguments.
        switch (this.kind) {
            case 0:
                // The incoming code argument is ignored. Each screen always gets p_2.I(1).
                changed = androidx.compose.runtime.p_2.I(1);
                ui.recorddetail.RecordDetailScreen.Content(this.record, this.onAction, this.onChange, this.modifier, holder, changed);
                return A_2.a;
            case 1:
                changed = androidx.compose.runtime.p_2.I(1);
                DetailScreen.DetailContent(this.record, this.onAction, this.onChange, this.modifier, holder, changed);
                return A_2.a;
            default:
                changed = androidx.compose.runtime.p_2.I(1);
                DetailPageKt.DetailPage(this.record, this.onAction, this.onChange, this.modifier, holder, changed);
                return A_2.a;
        }
    }
}
