package app.backup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.observe.RecordFlowSource
import app.settings2.AppSettings
import app.ui2.TimeZoneAction
import java.time.ZoneId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The overview's view model. [overview] holds the statistics: recounted over the whole store
 * (record task 11) whenever a record or snapshot changes, and shown with or without replies and
 * comments as the setting says.
 */
class HomeViewModel : ViewModel() {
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
}
