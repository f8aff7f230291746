/*
 * Forwards record, title, content and flag to StatsSection.showRecordTitle, taking only the
 * composer from p1; p2 is not read.
 */
package app.thread.ui;

import S5.A_2;

import androidx.compose.runtime.H_2;

import com.dalvalor.indexrecord.data.model.UniversalRecord;

import app.stats.StatsSection;

/**
 * Recomposes the record title with the captured arguments.
 */
public final class RecordTitleContent implements g6.n_2 {
    public final String title;
    public final UniversalRecord record;
    public final g6.n_2 content;
    public final boolean flag;
    public final int defaultFlags;
    public final int changedFlags;

    /**
     * Constructor order (record before title, changedFlags before defaultFlags) differs from the
     * field order, so callers must follow this signature.
     */
    public RecordTitleContent(UniversalRecord record, String title, g6.n_2 content, boolean flag, int changedFlags, int defaultFlags) {
        this.title = title;
        this.record = record;
        this.content = content;
        this.flag = flag;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object invoke(Object p1, Object p2) {
        H_2 composer = (H_2)(p1);
        // Bit 0 is always set before conversion: changedFlags 6 becomes 7, and 7 stays 7;
        // defaultFlags is passed through as stored.
        int changed = androidx.compose.runtime.p_2.I(changedFlags | 0b1);
        StatsSection.showRecordTitle(
                record,
                title,
                content,
                flag,
                composer,
                changed,
                defaultFlags);
        return A_2.a;
    }
}
