package app.detail;

import S5.A_2;

import com.dalvalor.indexrecord.data.model.DetailRecord;
import com.dalvalor.indexrecord.data.model.DetailRecordKt;
import com.dalvalor.indexrecord.data.model.UniversalRecord;

public final class RecordEntityCallback implements g6.a_2 {
    public final int kind;
    public final DetailRecord record;
    public final g6.k_2 callback;

    public RecordEntityCallback(DetailRecord detailRecord, g6.k_2 clickCallback, int kind) {
        this.kind = kind;
        this.record = detailRecord;
        this.callback = clickCallback;
    }

    @Override
    public final Object invoke() {
        // Both kinds do the same thing. A null record skips the callback but still returns A_2.a.
        switch (this.kind) {
            case 0:
                DetailRecord detailRecord = this.record;
                if (detailRecord != null) {
                    // The callback gets the converted UniversalRecord, never the DetailRecord
                    // itself.
                    UniversalRecord entity = DetailRecordKt.toEntity(detailRecord);
                    this.callback.invoke(entity);
                }
                return A_2.a;
            default:
                DetailRecord detailRecord2 = this.record;
                if (detailRecord2 != null) {
                    UniversalRecord entity2 = DetailRecordKt.toEntity(detailRecord2);
                    this.callback.invoke(entity2);
                }
                return A_2.a;
        }
    }
}
