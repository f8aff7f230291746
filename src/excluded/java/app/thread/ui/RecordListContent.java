/*
 * Calls RecordFloorList.RecordFloors with the four captured values and p_2.I(1) as its last
 * argument, returning A_2.a; both switch branches make the same call, so every kind value composes
 * the same floors.
 */
package app.thread.ui;

import S5.A_2;

import androidx.compose.runtime.H_2;

import com.dalvalor.indexrecord.data.model.UniversalRecord;

import java.util.List;

import app.stats.RecordFloorList;

/**
 * Recomposes the floor list of a record with the captured arguments.
 */
public final class RecordListContent implements g6.n_2 {
    public final UniversalRecord record;
    public final List list;
    public final g6.a_2 action;
    public final g6.k_2 callback;
    public final int kind;

    public RecordListContent(UniversalRecord record, List list, g6.a_2 action, g6.k_2 callback, int ignore, int kind) {
        this.record = record;
        this.list = list;
        this.action = action;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch(kind) {
            case 0: {
                // p2 must be an Integer: the cast and unboxing below throw ClassCastException
                // otherwise, or NullPointerException when p2 is null, though the value itself is
                // not used.
                H_2 composer = (H_2) p1;
                ((Integer)(p2)).intValue();
                RecordFloorList.RecordFloors(record, list, action, callback, composer, androidx.compose.runtime.p_2.I(1));
                return A_2.a;
            }
            default: {
                H_2 composer = (H_2) p1;
                ((Integer)(p2)).intValue();
                RecordFloorList.RecordFloors(record, list, action, callback, composer, androidx.compose.runtime.p_2.I(1));
                return A_2.a;
            }
        }
    }
}
