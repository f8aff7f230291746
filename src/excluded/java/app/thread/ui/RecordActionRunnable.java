package app.thread.ui;

import S5.A_2;

import com.dalvalor.indexrecord.data.model.UniversalRecord;

/**
 * Passes the captured record to the callback.
 */
public final class RecordActionRunnable implements g6.a_2 {
    public final int kind;
    public final g6.k_2 callback;
    public final UniversalRecord record;

    public RecordActionRunnable(g6.k_2 callback, UniversalRecord record, int kind) {
        this.callback = callback;
        this.record = record;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // All kinds make the same call. A null callback throws NullPointerException, while a null
        // record is passed on as is.
        switch(kind) {
            case 0:
                callback.invoke(record);
                return A_2.a;
            case 1: {
                callback.invoke(record);
                return A_2.a;
            }
            default: {
                callback.invoke(record);
                return A_2.a;
            }
        }
    }
}
