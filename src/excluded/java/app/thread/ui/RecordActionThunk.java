/*
 * Each invoke calls the callback once with the captured record and returns A_2.a; both switch
 * branches are identical, so any kind gives the same call, and anything the callback throws passes
 * straight out.
 */
package app.thread.ui;

import S5.A_2;

import com.dalvalor.indexrecord.data.model.UniversalRecord;

/**
 * Passes the captured record to the callback.
 */
public final class RecordActionThunk implements g6.a_2 {
    public final g6.k_2 callback;
    public final UniversalRecord record;
    public final int kind;
    public RecordActionThunk(g6.k_2 callback, UniversalRecord record, int kind) {
        this.callback = callback;
        this.record = record;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object invoke() {
        switch(kind) {
            case 0:
                callback.invoke(record);
                return A_2.a;
            default:
                callback.invoke(record);
                return A_2.a;
        }
    }
}
