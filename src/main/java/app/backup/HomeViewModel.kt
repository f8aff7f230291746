package app.backup

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.capture.DataProcessor
import app.core.observe
import app.metadata.HomeQueryFilter
import app.metadata.NeteaseMetadata
import app.metadata.RecordSources
import app.observe.DistinctPlatformsSupplier
import app.observe.collectRawDataCount
import app.observe.queryByCaptureTime
import app.observe.RecordFlowSource
import app.observe.subscribeRecords
import app.settings2.AppSettings
import app.ui2.TimeZoneAction
import app.sync.RecordSyncProgress
import com.dalvalor.indexrecord.data.model.UniversalRecord
import database.DatabaseProvider
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The home tab's state: the stored records newest capture first, the filter, counts and the processing progress.
 * [overview] holds the statistics: recounted over the whole store (record task 11) whenever a record or
 * snapshot changes, and shown with or without replies and comments as the setting says.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private val holder = NeteaseMetadata(DatabaseProvider.store)

    /** The home filter; the filter dialog's PlatformTypeFilterUpdater writes it. */
    internal val filterState = MutableStateFlow(HomeFilter())
    val homeFilter: StateFlow<HomeFilter> = filterState.asStateFlow()

    /** The live query within the filter's time bounds; platforms and "platform:type" keys narrow it further. */
    val records: StateFlow<List<UniversalRecord>> = filterState.flatMapLatest { filter ->
        channelFlow { queryByCaptureTime(holder, HomeQueryFilter(filter.startMillis, filter.endMillis, filter.platforms, emptySet())) }
            .map { list ->
                list.filter { record ->
                    (filter.platforms.isEmpty() || record.platform in filter.platforms) &&
                        (filter.types.isEmpty() || RecordSources.toKey(record.platform, record.recordType) in filter.types)
                }
            }
    }.flowOn(Dispatchers.IO).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    @Suppress("UNCHECKED_CAST")
    val availablePlatforms: Flow<List<String>> = observe(holder.store) { DistinctPlatformsSupplier(holder, 0)() as List<String> }

    @Suppress("UNCHECKED_CAST")
    val availableRecordTypes: Flow<List<String>> = observe(holder.store) { DistinctPlatformsSupplier(holder, 1)() as List<String> }

    /** How many records are stored, whatever the filter. */
    val totalCount: Flow<Long> = channelFlow { subscribeRecords(holder.store) }
        .map { holder.recordBox.count() }
        .flowOn(Dispatchers.IO)

    val syncProgress: StateFlow<RecordSyncProgress> = DataProcessor.progressState

    /** True while captures wait in the store or a processing pass runs: the sync banner shows. */
    val homeStatus: StateFlow<Boolean> = combine(channelFlow { collectRawDataCount(holder) }, syncProgress) { pending, progress ->
        pending > 0 || progress.active
    }.flowOn(Dispatchers.IO).stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** The zone whose days, hours and months the statistics count in. */
    val zone: ZoneId = ZoneId.systemDefault()
    val syncLock = RecordFlowSource()
    var loading = false

    @Suppress("UNCHECKED_CAST")
    private val statsResults: Flow<Any?> = (TimeZoneAction(this, 11).invoke() as Flow<Any?>)
        .map { Result.success(it) }
        .catch { emit(Result.failure(it)) }

    val overview: StateFlow<StatsUiState> = flow {
        LoadRecordFlowLambda(statsResults, AppSettings.includeRepliesInStatsFlow).invoke(this)
    }.map { it as StatsUiState }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), StatsUiState())

    /** The overview tab's state: the processing progress, busy while captures wait or a pass runs. */
    val uiState: StateFlow<HomeUiState> = combine(syncProgress, homeStatus, ::HomeUiState)
        .stateIn(viewModelScope, SharingStarted.Eagerly, HomeUiState(syncProgress.value, false))

    val recordCount: Flow<Long> get() = totalCount

    /** The newest captures, whatever the home filter. */
    val recentRecords: StateFlow<List<UniversalRecord>> =
        channelFlow { queryByCaptureTime(holder, HomeQueryFilter(null, null, emptySet(), emptySet())) }
            .map { it.take(RECENT_COUNT) }
            .flowOn(Dispatchers.IO).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Recent records show as compact rows while grouped items are collapsed. */
    val compactMode: Boolean get() = AppSettings.collapseMultipleItemsFlow.value

    /** Processes the pending captures now. */
    fun refresh() {
        viewModelScope.launch(Dispatchers.IO) { DataProcessor.processPendingRecords() }
    }

    fun resetFilter() {
        filterState.value = HomeFilter()
    }

    private companion object {
        const val RECENT_COUNT = 10
    }
}

/** [status] is the processing progress; [isRefreshing] holds while captures wait or a pass runs. */
data class HomeUiState(val status: RecordSyncProgress, val isRefreshing: Boolean)
