/*
 * Binds one record and a follow callback to a composable drawing, chosen by the variant number: 0
 * draws a list row through RecordItem, and any other value draws a card through RecordCard.
 */
package app.ui.content;

import androidx.compose.runtime.H_2;

import app.stats.RecordCardKt;
import app.stats.RecordListKt;

import callbacks.BindAction;

import com.dalvalor.indexrecord.data.model.RecordContent;

import results.EmptyResult;

public final class RecordContentItem implements BindAction {
    public final int value;

    public final RecordContent action;
    public final BindAction index;

    public RecordContentItem(RecordContent record, BindAction onFollow, int i, int i2) {
        this.value = i2;
        this.action = record;
        this.index = onFollow;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.value) {
            case 0:
            H_2 composer = (H_2) obj;
            // Both branches pass p_2.I(49) as the flag value, so the incoming second argument has
            // no effect on what is drawn.
            int updatedFlags = androidx.compose.runtime.p_2.I(49);
            RecordListKt.RecordItem(this.action, this.index, composer, updatedFlags);
            return EmptyResult.INSTANCE;

            default:
            H_2 composer2 = (H_2) obj;
            int updatedFlags2 = androidx.compose.runtime.p_2.I(49);
            RecordCardKt.RecordCard(this.action, this.index, composer2, updatedFlags2);
            return EmptyResult.INSTANCE;

        }
    }
}
