package app.detail;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import com.dalvalor.indexrecord.data.model.UniversalRecord;

import app.stats.DetailPageKt;
import app.stats.DetailScreenKt;

public final class ScreenContent implements Function2<Object, Object, Object> {
    public final int kind;
    public final UniversalRecord record;
    public final Function0 onAction;
    public final Function1 onChange;
    public final LazyListState modifier;

    /**
     * The flags argument is not stored. Only kind picks the screen.
     */
    public ScreenContent(UniversalRecord record, Function0 clickAction, Function1 clickCallback, LazyListState onChipClick, int flags, int kind) {
        this.kind = kind;
        this.record = record;
        this.onAction = clickAction;
        this.onChange = clickCallback;
        this.modifier = onChipClick;
    }

    @Override
    public final Object invoke(Object target, Object code) {
        Composer holder = (Composer) target;
        int changed;
        // Kind 0, kind 1 and every other value go to three different screens with the same four
        // arguments.
        switch (this.kind) {
            case 0:
                // The incoming code argument is ignored. Each screen always gets updateChangedFlags(1).
                changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
                ui.recorddetail.RecordDetailScreenKt.RecordDetailScreen(this.record, this.onAction, this.onChange, this.modifier, holder, changed);
                return Unit.INSTANCE;
            case 1:
                changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
                DetailScreenKt.DetailContent(this.record, this.onAction, this.onChange, this.modifier, holder, changed);
                return Unit.INSTANCE;
            default:
                changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
                DetailPageKt.DetailPage(this.record, this.onAction, this.onChange, this.modifier, holder, changed);
                return Unit.INSTANCE;
        }
    }
}
