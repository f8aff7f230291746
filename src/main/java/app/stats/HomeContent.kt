package app.stats

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.backup.HomeUiState
import app.backup.HomeViewModel
import app.backup.StatsUiState
import app.backup.RecordHistoryViewModel
import app.compose.list.RecordClickHandler
import app.sync.RecordSyncProgress
import com.dalvalor.indexrecord.R
import com.dalvalor.indexrecord.data.model.UniversalRecord

/** The key of the overview tab's record history: its host (the tab switch) and its cards share it. */
const val OVERVIEW_DETAIL_NAV = "overview_detail_nav"

/** The overview's top bar; its action shows the processing status dialog. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeTopBar(onShowDialog: () -> Unit) {
    TopAppBar(
        title = { Text(stringResource(R.string.nav_overview)) },
        actions = { IconButton(onClick = onShowDialog) { Icon(Icons.Outlined.Info, "处理状态") } },
    )
}

/**
 * The overview: how many records are stored (with today's and the streak once the statistics are
 * counted), the capture processing status with its refresh, and the newest records; a tap on one
 * opens it over the tab.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun HomeContent(
    innerPadding: PaddingValues,
    viewModel: HomeViewModel,
    recordCount: Long,
    recentRecords: List<UniversalRecord>,
    scrollState: ScrollState,
    uiState: HomeUiState,
    overview: StatsUiState,
    status: RecordSyncProgress,
    compactMode: Boolean,
    onRefresh: () -> Unit,
) {
    val navigation: RecordHistoryViewModel = viewModel(key = OVERVIEW_DETAIL_NAV)
    val open = remember(navigation) { RecordClickHandler(navigation, 1) }
    Column(Modifier.fillMaxSize().padding(innerPadding).verticalScroll(scrollState).padding(vertical = 8.dp)) {
        OverviewCard("记录总数") {
            Text("$recordCount", style = MaterialTheme.typography.headlineMedium)
            overview.stats?.let { Text("今日 ${it.todayRecordCount} 条 · 连续记录 ${it.currentStreakDays} 天") }
        }
        OverviewCard("采集状态") {
            if (status.active) {
                LoadingIndicator(isRefreshing = true, description = "${status.processed}/${status.total}")
            } else {
                Text(if (uiState.isRefreshing) "有采集数据等待处理" else stringResource(R.string.overview_all_processed))
            }
            FilledTonalButton(onClick = onRefresh, enabled = !status.active) { Text("立即处理") }
        }
        overview.stats?.let { StatsContent(it, Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) }
        Text("最近记录", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
        if (recentRecords.isEmpty()) {
            Text("还没有记录", modifier = Modifier.padding(horizontal = 16.dp))
        }
        recentRecords.forEach { record ->
            if (compactMode) {
                Text(
                    record.title.ifBlank { record.content }, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.fillMaxWidth().clickable { open(record) }.padding(horizontal = 16.dp, vertical = 10.dp),
                )
            } else {
                RecordListCard(record) { open(record) }
            }
        }
    }
}

@Composable
private fun OverviewCard(title: String, content: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}
