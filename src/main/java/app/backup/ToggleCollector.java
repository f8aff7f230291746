/*
 * Flow collector whose reaction depends on mode. Mode 0 calls refresh on the search view model
 * when its query is not blank. Every other mode treats the emitted value as a Boolean and saves
 * the current filter when that value is true.
 */
package app.backup;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import app.strings.StringUtils;

public final class ToggleCollector implements FlowCollector {
    public final int mode;
    public final SearchViewModel viewModel;

    public ToggleCollector(SearchViewModel searchViewModel, int i) {
        this.mode = i;
        this.viewModel = searchViewModel;
    }

    private Object applyFilterIfEnabled(Object value, Continuation continuation) {
        // The emitted value must be a Boolean: false does nothing, and any other type throws a
        // ClassCastException.
        if (((Boolean) value).booleanValue()) {
            SearchViewModel.Companion.saveFilter(this.viewModel.filterState.getValue());
        }

        return Unit.INSTANCE;
    }

    private Object refreshIfQueried(Object value, Continuation continuation) {
        SearchViewModel searchViewModel = this.viewModel;
        // Refresh runs only when StringUtils.isBlank returns false for the current query.
        if (!StringUtils.isBlank(searchViewModel.queryState.getValue())) {
            searchViewModel.refresh();
        }

        return Unit.INSTANCE;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // Any mode other than 0, for example 1 or -1, takes the filter branch.
        switch (this.mode) {
            case 0:
                return refreshIfQueried(value, continuation);
            default:
                return applyFilterIfEnabled(value, continuation);
        }
    }
}
