/*
 * Binds a record list, a follow callback and a flag value to RecordList, called as a composable
 * two-argument callback. Both switch branches make the same call, so the variant number kept in
 * value does not change the output.
 */
package app.ui.content;

import androidx.compose.runtime.H_2;

import app.stats.RecordListKt;

import callbacks.BindAction;

import java.util.List;

import results.EmptyResult;

public final class RecordListItems implements BindAction {
    public final int value;
    public final Object action;
    public final int index;

    public final BindAction onAction;

    public RecordListItems(List records, BindAction onFollow, int i, int i2) {
        this.value = i2;
        this.action = records;
        this.onAction = onFollow;
        this.index = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.value) {
            case 0:
            H_2 composer = (H_2) obj;
            // The stored int is OR-ed with 1 before p_2.I, so for example i = 6 becomes p_2.I(7).
            int updatedFlags = androidx.compose.runtime.p_2.I(this.index | 1);
            RecordListKt.RecordList((List) this.action, this.onAction, composer, updatedFlags);
            return EmptyResult.INSTANCE;

            default:
            H_2 composer2 = (H_2) obj;
            int updatedFlags2 = androidx.compose.runtime.p_2.I(this.index | 1);
            RecordListKt.RecordList((List) this.action, this.onAction, composer2, updatedFlags2);
            return EmptyResult.INSTANCE;

        }
    }
}
