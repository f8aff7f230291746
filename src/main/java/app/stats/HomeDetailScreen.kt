/*
 * Builds the home screen. It collects HomeViewModel's flows into Compose state and passes them to
 * RecordListContent inside a DetailOverlayHost, with a filter dialog drawn over it. Record taps
 * are pushed onto a separately keyed RecordHistoryViewModel. The filter button only sets a local
 * flag; the dialog's apply, reset and dismiss paths change the view model's filter and clear that
 * flag.
 */
package app.stats

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import app.backup.HomeViewModel
import app.backup.RecordHistoryViewModel
import app.compose.list.PlatformTypeFilterUpdater
import app.core.DetailOverlayHost

@Composable
fun HomeDetailScreen(homeViewModel: HomeViewModel = viewModel()) {
    val homeStatus by homeViewModel.homeStatus.collectAsState()
    val records by homeViewModel.records.collectAsState()
    val homeFilter by homeViewModel.homeFilter.collectAsState()
    // These three are collected with an explicit initial value, so the dialog sees empty lists and
    // the header a count of 0 until their first emission.
    val platforms by homeViewModel.availablePlatforms.collectAsState(initial = emptyList())
    val platformTypes by homeViewModel.availableRecordTypes.collectAsState(initial = emptyList())
    val totalCount by homeViewModel.totalCount.collectAsState(initial = 0L)
    val syncProgress by homeViewModel.syncProgress.collectAsState()
    // The explicit key gives this screen its own RecordHistoryViewModel instance, apart from any
    // default-keyed one in the same owner.
    val detailNavigationViewModel: RecordHistoryViewModel = viewModel(
        key = "home_detail_nav"
    )
    val listState = rememberLazyListState()
    // The MutableState object is kept, not just read, because PlatformTypeFilterUpdater receives
    // the object itself, so its writes reach the same flag that showFilterDialog delegates to.
    val filterDialogState = remember { mutableStateOf(false) }
    var showFilterDialog by filterDialogState

    DetailOverlayHost(viewModel = detailNavigationViewModel) {
        RecordListContent(
            records = records,
            showHeader = homeStatus,
            filter = homeFilter,
            onRefresh = homeViewModel::refresh,
            onOpenFilter = { showFilterDialog = true },
            listState = listState,
            totalCount = totalCount,
            syncProgress = syncProgress,
            onItemClick = detailNavigationViewModel::push
        )
    }

    if (showFilterDialog) {
        // Dismiss closes the dialog without touching the filter; reset clears the filter in the
        // view model first and then closes it.
        FilterDialog(
            filter = homeFilter,
            availablePlatforms = platforms,
            availableRecordTypes = platformTypes,
            onDismiss = { showFilterDialog = false },
            onApply = PlatformTypeFilterUpdater(homeViewModel, filterDialogState),
            onReset = {
                homeViewModel.resetFilter()
                showFilterDialog = false
            }
        )
    }
}
