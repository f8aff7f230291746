/*
 * Creates the view model for one UniversalRecord, choosing the class from kind. Kinds 0 to 3 map
 * to DetailViewModel, RecordViewModel, RecordViewModel2 and HistoryViewModel. Any other value
 * builds RecordCompareViewModel.
 */
package app.detail;

import app.backup.DetailViewModel;
import app.backup.HistoryViewModel;
import app.backup.RecordCompareViewModel;
import app.backup.RecordViewModel;
import app.backup.RecordViewModel2;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dalvalor.indexrecord.data.model.UniversalRecord;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    public final int kind;
    public final UniversalRecord record;

    public ViewModelFactory(UniversalRecord universalRecord, int kind) {
        this.kind = kind;
        this.record = universalRecord;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T extends ViewModel> T create(Class<T> modelClass) {
        // The class built depends only on kind, not on modelClass. Each call constructs a new
        // instance around the same record.
        switch (this.kind) {
            case 0:
                return (T) new DetailViewModel(this.record);
            case 1:
                return (T) new RecordViewModel(this.record);
            case 2:
                return (T) new RecordViewModel2(this.record);
            case 3:
                return (T) new HistoryViewModel(this.record);
            default:
                return (T) new RecordCompareViewModel(this.record);
        }
    }
}
