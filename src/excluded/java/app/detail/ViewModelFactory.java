package app.detail;

import app.backup.DetailViewModel;
import app.backup.HistoryViewModel;
import app.backup.RecordCompareViewModel;
import app.backup.RecordViewModel;
import app.backup.RecordViewModel2;

import androidx.lifecycle.V;
import androidx.lifecycle.X;

import com.dalvalor.indexrecord.data.model.UniversalRecord;

public final class ViewModelFactory implements X {
    public final int kind;
    public final UniversalRecord record;

    public ViewModelFactory(UniversalRecord universalRecord, int kind) {
        this.kind = kind;
        this.record = universalRecord;
    }

    @Override
    public final V a(Class modelClass) {
        switch (this.kind) {
            case 0:
                return new DetailViewModel(this.record);
            case 1:
                return new RecordViewModel(this.record);
            case 2:
                return new RecordViewModel2(this.record);
            case 3:
                return new HistoryViewModel(this.record);
            // Any kind outside 0 to 3 yields a RecordCompareViewModel.
            default:
                return new RecordCompareViewModel(this.record);
        }
    }
}
