/*
 * Converts a stored DetailRecord to a UniversalRecord with DetailRecordKt.toEntity when invoked,
 * then passes the result to a one-argument callback. The conversion happens at each invocation
 * rather than at construction, so it reflects the record object's state at that moment.
 */
package app.detail;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.dalvalor.indexrecord.data.model.DetailRecord;
import com.dalvalor.indexrecord.data.model.DetailRecordKt;
import com.dalvalor.indexrecord.data.model.UniversalRecord;

public final class RecordEntityCallback implements Function0<Unit> {
    public final int kind;
    public final DetailRecord record;
    public final Function1 callback;

    public RecordEntityCallback(DetailRecord detailRecord, Function1 clickCallback, int kind) {
        this.kind = kind;
        this.record = detailRecord;
        this.callback = clickCallback;
    }

    @Override
    public final Unit invoke() {
        // Both kinds do the same thing. A null record skips the callback but still returns Unit.
        switch (this.kind) {
            case 0:
                DetailRecord detailRecord = this.record;
                if (detailRecord != null) {
                    UniversalRecord entity = DetailRecordKt.toEntity(detailRecord);
                    // The callback's return value is discarded; invoke always reports Unit.
                    this.callback.invoke(entity);
                }
                return Unit.INSTANCE;
            default:
                DetailRecord detailRecord2 = this.record;
                if (detailRecord2 != null) {
                    UniversalRecord entity2 = DetailRecordKt.toEntity(detailRecord2);
                    this.callback.invoke(entity2);
                }
                return Unit.INSTANCE;
        }
    }
}
