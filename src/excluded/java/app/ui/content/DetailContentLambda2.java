/*
 * Adapts a captured DetailRecord, RelatedContent and ClickCallback into a BindAction. invoke casts
 * its first argument to the H_2 composer and passes it to
 * RelatedTargetSectionKt.RelatedTargetSection along with the three captured references and the
 * value from p_2.I(1). The variant field selects a switch branch, but both branches make the same
 * call, so every variant renders the same section.
 */
package app.ui.content;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.p_2;

import com.dalvalor.indexrecord.data.model.DetailRecord;

import app.observe.RelatedContent;

import app.stats.RelatedTargetSectionKt;

import app.function.ClickCallback;
import app.function.BindAction;

import app.base.Unit;

public final class DetailContentLambda2 implements BindAction {
    public final int variant;
    public final DetailRecord record;
    public final ClickCallback onAction;
    public final RelatedContent viewModel;

    /**
     * No null checks are made here, so a null record, view model or callback reaches
     * RelatedTargetSection as given.
     */
    public DetailContentLambda2(DetailRecord detailRecord, RelatedContent relatedTargetViewModel, ClickCallback clickCallback, int changed, int variant) {
        this.variant = variant;
        this.record = detailRecord;
        this.viewModel = relatedTargetViewModel;
        this.onAction = clickCallback;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        int variant = this.variant;
        H_2 composer = (H_2) first;
        switch (variant) {
            case 0: {
                int n = p_2.I(1);
                RelatedContent viewModel = this.viewModel;
                ClickCallback onAction = this.onAction;
                RelatedTargetSectionKt.RelatedTargetSection(record, viewModel, onAction, composer, n);
                return Unit.INSTANCE;
            }
            default: {
                int n = p_2.I(1);
                RelatedContent viewModel = this.viewModel;
                ClickCallback onAction = this.onAction;
                RelatedTargetSectionKt.RelatedTargetSection(record, viewModel, onAction, composer, n);
                return Unit.INSTANCE;
            }
        }
    }
}
