/*
 * Draws one of three detail screens, chosen by kind, for a single UniversalRecord. The record,
 * back action, open callback and LazyListState pass unchanged to RecordDetailScreen (kind 0),
 * DetailContent (kind 1) or DetailPage (any other kind). The composer comes from the first
 * argument, and each branch returns Unit.INSTANCE.
 */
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
    public final Function0 onBack;
    public final Function1 onOpen;
    /**
     * Passed as the fourth argument to whichever screen kind selects.
     */
    public final LazyListState navigator;

    /**
     * Only kind decides the screen: 0 and 1 each name one, and every other value, such as 2 or -1,
     * falls through to DetailPage.
     */
    public ScreenContent(UniversalRecord record, Function0 onBack, Function1 onOpen, LazyListState navigator, int flags, int kind) {
        this.kind = kind;
        this.record = record;
        this.onBack = onBack;
        this.onOpen = onOpen;
        this.navigator = navigator;
    }

    @Override
    public final Object invoke(Object target, Object code) {
        Composer holder = (Composer) target;
        int changed;
        switch (this.kind) {
            case 0:
                // The incoming code argument is ignored. Each screen always gets updateChangedFlags(1).
                changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
                ui.recorddetail.RecordDetailScreenKt.RecordDetailScreen(this.record, this.onBack, this.onOpen, this.navigator, holder, changed);
                return Unit.INSTANCE;
            case 1:
                changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
                DetailScreenKt.DetailContent(this.record, this.onBack, this.onOpen, this.navigator, holder, changed);
                return Unit.INSTANCE;
            default:
                changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
                DetailPageKt.DetailPage(this.record, this.onBack, this.onOpen, this.navigator, holder, changed);
                return Unit.INSTANCE;
        }
    }
}
