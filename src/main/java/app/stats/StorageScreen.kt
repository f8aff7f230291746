/*
 * Builds the search tab, driven by a SearchViewModel: the query field, the history, the results
 * list, and the filter and index bottom sheets. SearchContent collects the view model's query,
 * search state, filter, history and indexing status flows and sends every user action back through
 * view model methods, so the screen itself only holds which sheet or dialog is open. Opening a
 * result pushes its record onto a separate RecordHistoryViewModel, whose detail DetailOverlayHost
 * draws on top. FilterSheet reads the stored platforms and types from the database, DateDialog
 * turns picked days into local-zone millisecond bounds, and IndexSheet maps the model download
 * status to its text and buttons.
 */
@file:JvmName("StorageScreenKt")

package app.stats

import android.text.format.Formatter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.backup.RecordHistoryViewModel
import app.backup.SearchViewModel
import app.core.DetailOverlayHost
import app.core.observe
import app.download.ui.SearchSubmitHandler
import app.metadata.NeteaseMetadata
import app.metadata.RecordSources
import app.observe.DistinctPlatformsSupplier
import app.search.DownloadStatus
import app.search.MatchKind
import app.search.SearchFilter
import app.search.SearchIndexingState
import com.dalvalor.indexrecord.R
import database.DatabaseProvider
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset

/** The key of the search tab's own record-detail navigation. */
const val SEARCH_DETAIL_NAV = "search_detail_nav"

/** Tab 1 of the app: the search screen under its record-detail overlay. */
@Composable
fun storageScreen(modifier: Modifier?) {
    // The fixed key gives the search tab its own RecordHistoryViewModel instance in the owner's
    // store, apart from any other instance created without this key, so its detail stack is kept
    // separately.
    val navigation: RecordHistoryViewModel = viewModel(key = SEARCH_DETAIL_NAV)
    DetailOverlayHost(navigation) {
        // A null modifier falls back to the empty Modifier; the SearchViewModel comes from the
        // default, unkeyed viewModel() lookup.
        SearchContent(modifier ?: Modifier, viewModel(), navigation)
    }
}

/**
 * The query field with the filter and index buttons, then one of: the error, the history (blank
 * query), the empty result, or the results best first. A tap on a result clears the focus, saves
 * the query in the history and opens the record.
 */
@Composable
fun SearchContent(modifier: Modifier, viewModel: SearchViewModel, navigation: RecordHistoryViewModel) {
    // Every piece of screen state comes from view model flows; collectAsState recomposes this
    // screen whenever one of them emits.
    val query by viewModel.queryFlow.collectAsState()
    val uiState by viewModel.searchState.collectAsState()
    val filter by viewModel.filterFlow.collectAsState()
    val history by viewModel.historyFlow.collectAsState()
    val status by viewModel.status.collectAsState()
    val focusManager = LocalFocusManager.current
    // Both sheet flags are saveable, so an open sheet reopens after a configuration change.
    var showFilters by rememberSaveable { mutableStateOf(false) }
    var showIndex by rememberSaveable { mutableStateOf(false) }
    // The list state is remembered for the whole screen and not just inside the results branch.
    val listState = rememberLazyListState()
    Column(modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = query,
                onValueChange = viewModel::updateQuery,
                modifier = Modifier.weight(1f),
                placeholder = { Text(stringResource(R.string.search_hint)) },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                trailingIcon = if (query.isEmpty()) null else {
                    { IconButton({ viewModel.updateQuery("") }) { Icon(Icons.Filled.Close, stringResource(R.string.search_clear_query)) } }
                },
                singleLine = true,
                shape = RoundedCornerShape(24.dp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { SearchSubmitHandler(focusManager, viewModel, 0)(query) }),
            )
            // These two buttons only raise flags; the sheets themselves are composed after the
            // Column, once a flag is set.
            IconButton({ showFilters = true }) { Icon(Icons.Filled.FilterList, stringResource(R.string.search_filters)) }
            IconButton({ showIndex = true }) { Icon(Icons.Filled.Storage, stringResource(R.string.index_title)) }
        }
        // With any filter criterion set, this chip signals that results are narrowed, and tapping
        // it reopens the filter sheet.
        if (filter.hasCriteria()) {
            AssistChip({ showFilters = true }, { Text(stringResource(R.string.search_filtered)) }, Modifier.padding(horizontal = 16.dp))
        }
        // The progress bar shows above whichever branch below is composed, so results can stay
        // visible while a new search runs.
        if (uiState.isSearching) {
            LinearProgressIndicator(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp))
        }
        val error = uiState.searchError
        // The branches are tried in order: an error wins over everything, a blank query shows the
        // history even when old results exist, and only then come empty results or the list.
        when {
            error != null -> CenteredMessage {
                // This one marker string from the view model is shown as a translated prompt with
                // a download button in a neutral color; any other error text is shown as-is in the
                // error color.
                val modelMissing = error == "__MODEL_NOT_DOWNLOADED__"
                Text(
                    if (modelMissing) stringResource(R.string.search_model_missing) else error,
                    color = if (modelMissing) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.error,
                )
                if (modelMissing) Button(viewModel::downloadModel) { Text(stringResource(R.string.model_download)) }
            }
            // A blank query with an empty history shows nothing below the field.
            query.isBlank() -> if (history.isNotEmpty()) {
                // A tapped history term goes through the same SearchSubmitHandler as the
                // keyboard's search action, only with a different last argument.
                HistoryList(history, { SearchSubmitHandler(focusManager, viewModel, 1)(it) }, viewModel::removeSearchHistory, viewModel::clearSearchHistory)
            }
            // Requiring that no search is running keeps the no-results message from appearing
            // while results are still on the way; the clear-filters offer appears only when a
            // filter could be the cause.
            !uiState.isSearching && uiState.results.isEmpty() -> CenteredMessage {
                Text(stringResource(R.string.search_no_results), style = MaterialTheme.typography.titleMedium)
                if (filter.hasCriteria()) {
                    Text(stringResource(R.string.search_filter_hint), style = MaterialTheme.typography.bodySmall)
                    TextButton(viewModel::clearFilters) { Text(stringResource(R.string.search_clear_filters)) }
                }
            }
            else -> LazyColumn(Modifier.fillMaxSize(), listState, PaddingValues(top = 2.dp, bottom = 16.dp)) {
                // Record ids serve as the lazy list keys, which Compose requires to be unique, so
                // results must not repeat a record.
                items(uiState.results, key = { it.record.id }) { item ->
                    SearchResultCard(item, uiState.highlightTerms, onClick = {
                        focusManager.clearFocus()
                        viewModel.addToHistory(viewModel.queryState.value)
                        navigation.push(item.record)
                    }, actions = null)
                }
            }
        }
    }
    // The sheets are composed outside the Column; each dismiss callback resets the flag that
    // opened it.
    if (showFilters) FilterSheet(viewModel, filter) { showFilters = false }
    if (showIndex) IndexSheet(viewModel, status) { showIndex = false }
}

@Composable
private fun CenteredMessage(content: @Composable () -> Unit) {
    // Fills the space left under the field and centers whatever the caller puts into the inner
    // column.
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
    }
}

@Composable
private fun HistoryList(history: List<String>, onClick: (String) -> Unit, onRemove: (String) -> Unit, onClear: () -> Unit) {
    // The clear button sits in the first list item, so it scrolls away with the terms.
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.search_history), Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                TextButton(onClear) { Text(stringResource(R.string.search_history_clear)) }
            }
        }
        // Each term is its own key, so the history list must not hold the same term twice.
        items(history, key = { it }) { term ->
            Row(Modifier.fillMaxWidth().clickable { onClick(term) }.padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.History, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(term, Modifier.weight(1f).padding(horizontal = 12.dp))
                IconButton({ onRemove(term) }) { Icon(Icons.Filled.Close, stringResource(R.string.search_history_remove)) }
            }
        }
    }
}

/**
 * A list and not a map, so the source chips keep this order in the sheet.
 */
private val sourceLabels = listOf(
    MatchKind.TEXT_EXACT to R.string.match_text_exact,
    MatchKind.OCR_EXACT to R.string.match_ocr_exact,
    MatchKind.TEXT_SEMANTIC to R.string.match_text_semantic,
    MatchKind.IMAGE_VISUAL to R.string.match_image_visual,
)

/** The filter sheet: date range, platforms and types found in the store, match sources, clear. */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun FilterSheet(viewModel: SearchViewModel, filter: SearchFilter, onDismiss: () -> Unit) {
    // The holder is remembered for as long as the sheet stays composed, so both queries below
    // share one DatabaseProvider.store.
    val holder = remember { NeteaseMetadata(DatabaseProvider.store) }
    // observe re-runs the distinct-value query when the store changes; the cast assumes the
    // supplier returns strings, and the list stays empty until the first result arrives.
    @Suppress("UNCHECKED_CAST")
    val platforms by remember { observe(holder.store) { DistinctPlatformsSupplier(holder, 0)() as List<String> } }.collectAsState(emptyList())
    // Same query as above, with the other argument; its result fills the type chips.
    @Suppress("UNCHECKED_CAST")
    val types by remember { observe(holder.store) { DistinctPlatformsSupplier(holder, 1)() as List<String> } }.collectAsState(emptyList())
    // Three states: null shows no date dialog, true edits the start bound, false the end bound.
    var picking by remember { mutableStateOf<Boolean?>(null) }
    val dark = MaterialTheme.colorScheme.surface.luminance() < 0.5f
    ModalBottomSheet(onDismiss) {
        Column(Modifier.padding(horizontal = 16.dp).padding(bottom = 24.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.search_filters), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                TextButton(viewModel::clearFilters) { Text(stringResource(R.string.search_clear_filters)) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each button shows its bound as a day, or the placeholder text while that bound
                // is unset; tapping it opens the date dialog for that bound.
                OutlinedButton({ picking = true }) { Text(filter.startMillis?.let { formatDate(it, "yyyy-MM-dd") } ?: stringResource(R.string.search_date_start)) }
                OutlinedButton({ picking = false }) { Text(filter.endMillis?.let { formatDate(it, "yyyy-MM-dd") } ?: stringResource(R.string.search_date_end)) }
            }
            Text(stringResource(R.string.search_platforms), style = MaterialTheme.typography.titleSmall)
            // The message shows beside an empty FlowRow only until stored platforms exist or the
            // query emits them.
            if (platforms.isEmpty()) Text(stringResource(R.string.search_no_platforms), style = MaterialTheme.typography.bodySmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each platform chip shows as selected when the filter contains that platform, and
                // a tap toggles it through the view model; its colors follow the platform and the
                // theme.
                platforms.forEach { platform ->
                    FilterToggleChip(platform in filter.platforms, { viewModel.togglePlatform(platform) }, getPlatformLabel(platform), RecordSources.cardColors(platform, dark))
                }
            }
            Text(stringResource(R.string.search_types), style = MaterialTheme.typography.titleSmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // With platforms chosen, only their types are offered.
                types.filter { filter.platforms.isEmpty() || RecordSources.platformOf(it) in filter.platforms }.forEach { type ->
                    FilterToggleChip(type in filter.types, { viewModel.toggleType(type) }, RecordSources.displayName(type), null)
                }
            }
            Text(stringResource(R.string.search_sources), style = MaterialTheme.typography.titleSmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip per match kind, in sourceLabels order, toggled in filter.sources.
                sourceLabels.forEach { (kind, label) ->
                    FilterToggleChip(kind in filter.sources, { viewModel.toggleSource(kind) }, stringResource(label), null)
                }
            }
        }
    }
    // The dialog opens at the bound being edited and clears picking when it closes.
    picking?.let { start -> DateDialog(viewModel, start, if (start) filter.startMillis else filter.endMillis) { picking = null } }
}

/**
 * The date picker hands the chosen day at UTC midnight: the start bound is that day's first
 * moment in this zone, the end bound its last millisecond.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DateDialog(viewModel: SearchViewModel, start: Boolean, initial: Long?, onDismiss: () -> Unit) {
    // The filter's bounds are epoch millis for this zone, while the picker works in UTC midnights.
    val zone = ZoneId.systemDefault()
    // Maps the stored bound to UTC midnight of the same local day. In a zone eight hours ahead of
    // UTC, local midnight is 16:00 UTC of the day before, and going through the local date still
    // marks the intended day.
    val state = rememberDatePickerState(initial?.let { Instant.ofEpochMilli(it).atZone(zone).toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() })
    DatePickerDialog(onDismiss, confirmButton = {
        TextButton({
            // Reading the picked millis in UTC gives back exactly the day that was tapped.
            val date = state.selectedDateMillis?.let { Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate() }
            // Confirming without a picked day sends null, which clears that bound.
            if (start) viewModel.setStartDate(date?.atStartOfDay(zone)?.toInstant()?.toEpochMilli())
            else viewModel.setEndDate(date?.atTime(23, 59, 59, 999000000)?.atZone(zone)?.toInstant()?.toEpochMilli())
            // The bound is set before the dialog closes, so the sheet shows the new date when it
            // reappears.
            onDismiss()
        }) { Text(stringResource(R.string.dialog_ok)) }
    }, dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.dialog_cancel)) } }) {
        DatePicker(state)
    }
}

/** The indexing progress: percent and bar while work runs, the counts below. */
@Composable
fun ProgressCard(state: SearchIndexingState, onClick: () -> Unit) {
    // The context is needed only to format the cache size in bytes as a short file size.
    val context = LocalContext.current
    ElevatedCard(onClick, Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (state.isActive) {
                // progressPercent is on a 0 to 100 scale; toInt truncates it for the label, so
                // 99.7 reads 99, and the bar divides it by 100.
                Text(stringResource(R.string.index_progress, state.progressPercent.toInt()), style = MaterialTheme.typography.titleSmall)
                LinearProgressIndicator({ state.progressPercent / 100f }, Modifier.fillMaxWidth())
            } else {
                Text(stringResource(R.string.index_idle), style = MaterialTheme.typography.titleSmall)
            }
            // The placeholders are filled in this order: text done and total, downloads done and
            // total, OCR done, image vectors done and total.
            Text(
                stringResource(
                    R.string.index_counts, state.doneTextCount, state.totalTextCount, state.doneDownloadCount,
                    state.totalDownloadCount, state.doneOcrCount, state.doneImageVecCount, state.totalImageVecCount,
                ),
                style = MaterialTheme.typography.bodySmall,
            )
            Text(stringResource(R.string.index_backend, state.activeBackend, Formatter.formatShortFileSize(context, state.imageCacheSizeBytes)), style = MaterialTheme.typography.bodySmall)
            // The last error is shown whether or not indexing is active.
            state.lastError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

/** The index sheet: progress, index now, reset, clear the cache, and the model's download controls. */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun IndexSheet(viewModel: SearchViewModel, state: SearchIndexingState, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val model = state.modelDownloadState
    // Formats byte counts for the model's download status lines.
    fun size(bytes: Long) = Formatter.formatShortFileSize(context, bytes)
    ModalBottomSheet(onDismiss) {
        Column(Modifier.padding(horizontal = 16.dp).padding(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.index_title), style = MaterialTheme.typography.titleMedium)
            // Tapping the progress card starts indexing, the same as the button below.
            ProgressCard(state, viewModel::indexNow)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(viewModel::indexNow) { Text(stringResource(R.string.index_now)) }
                OutlinedButton(viewModel::resetIndex) { Text(stringResource(R.string.index_reset)) }
                OutlinedButton(viewModel::clearImageCache) { Text(stringResource(R.string.index_clear_cache)) }
            }
            Text(stringResource(R.string.model_title), style = MaterialTheme.typography.titleSmall)
            Text(
                when (model.status) {
                    DownloadStatus.NOT_DOWNLOADED -> stringResource(R.string.model_not_downloaded)
                    DownloadStatus.DOWNLOADING -> stringResource(R.string.model_downloading, size(model.downloadedBytes), size(model.totalBytes))
                    DownloadStatus.PAUSED -> stringResource(R.string.model_paused, size(model.downloadedBytes), size(model.totalBytes))
                    DownloadStatus.VERIFYING -> stringResource(R.string.model_verifying)
                    DownloadStatus.READY -> stringResource(R.string.model_ready)
                    // A failure without a message fills the placeholder with an empty string.
                    DownloadStatus.FAILED -> stringResource(R.string.model_failed, model.errorMessage ?: "")
                },
                style = MaterialTheme.typography.bodyMedium,
            )
            // This bar is shown only while isModelDownloading is set, and it reads the same
            // progressPercent as the indexing card.
            if (state.isModelDownloading) LinearProgressIndicator({ state.progressPercent / 100f }, Modifier.fillMaxWidth())
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                when (model.status) {
                    // A failed download offers the same action as a fresh one; resuming a paused
                    // download also calls downloadModel.
                    DownloadStatus.NOT_DOWNLOADED, DownloadStatus.FAILED -> Button(viewModel::downloadModel) { Text(stringResource(R.string.model_download)) }
                    DownloadStatus.PAUSED -> Button(viewModel::downloadModel) { Text(stringResource(R.string.model_resume)) }
                    DownloadStatus.DOWNLOADING -> OutlinedButton(viewModel::pauseModelDownload) { Text(stringResource(R.string.model_pause)) }
                    DownloadStatus.READY -> OutlinedButton(viewModel::deleteModel) { Text(stringResource(R.string.model_delete)) }
                    // Verifying offers no button, so a download cannot be paused or deleted while
                    // it is checked.
                    DownloadStatus.VERIFYING -> {}
                }
                // Cancel sits next to pause or resume, so it is offered only while a download is
                // under way or paused.
                if (model.status == DownloadStatus.DOWNLOADING || model.status == DownloadStatus.PAUSED) {
                    OutlinedButton(viewModel::cancelModelDownload) { Text(stringResource(R.string.model_cancel)) }
                }
            }
        }
    }
}
