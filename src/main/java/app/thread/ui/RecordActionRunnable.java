/*
 * Implements Kotlin's Function0 by calling callback.invoke(record) and returning Unit.INSTANCE;
 * the three branches are identical, so kind changes nothing, and any exception from the callback
 * reaches the caller. Each invoke repeats the call with the same record.
 */
package app.thread.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.dalvalor.indexrecord.data.model.UniversalRecord;

/**
 * Passes the captured record to the callback.
 */
public final class RecordActionRunnable implements Function0 {
    public final int kind;
    public final Function1 callback;
    public final UniversalRecord record;

    /**
     * Takes the callback first, the record second and kind last, the same order RecordActionThunk
     * uses.
     */
    public RecordActionRunnable(Function1 callback, UniversalRecord record, int kind) {
        this.callback = callback;
        this.record = record;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch(kind) {
            case 0:
                callback.invoke(record);
                return Unit.INSTANCE;
            case 1: {
                callback.invoke(record);
                return Unit.INSTANCE;
            }
            default: {
                callback.invoke(record);
                return Unit.INSTANCE;
            }
        }
    }
}
