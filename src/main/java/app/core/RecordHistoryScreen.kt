/*
 * Draws a record's snapshot history in a full-width dialog opened from a top-bar icon, driven by
 * one RecordCompareViewModel kept per record. Screen shows one of three views, chosen by
 * view-model state: a comparison if one is set, else an opened snapshot, else the list. Back
 * unwinds these views in that same order. The list keeps the two chosen snapshots in local state
 * and hands them to compare, while tapping a card sets the opened snapshot. Comparison rows are
 * filtered by a saveable show-all flag held in Screen.
 */
package app.core

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.backup.Loaded
import app.backup.FailedState
import app.backup.HistoryDiffState
import app.backup.RecordCompareViewModel
import app.capture.ChangeType
import app.observe.HistoricalRecord
import app.sync2.RecordTask
import com.dalvalor.indexrecord.R
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.bodyFormat
import com.dalvalor.indexrecord.data.model.identity
import markdown.Markdown
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The snapshot history of one record: every captured version, newest first; two chosen versions
 * compared field by field and the body line by line; one version opened on its own.
 */
object RecordHistoryScreen {
    /**
     * One shared formatter, using a 24-hour clock with seconds; times are rendered in the device's
     * current zone.
     */
    private val timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /** The history action of a record's detail top bar; it opens the history over the detail. */
    @Composable
    fun show(record: UniversalRecord?) {
        // Without a record, neither the icon nor the dialog is composed.
        if (record == null) return
        // Saveable, so an open history stays open after the activity is recreated.
        val open = rememberSaveable { mutableStateOf(false) }
        IconButton(onClick = { open.value = true }) {
            Icon(Icons.Filled.History, contentDescription = stringResource(R.string.history_title))
        }
        if (open.value) {
            // The key holds the platform and content id, so each record gets its own view model in
            // the current owner; the factory runs only when that key has none yet.
            val viewModel: RecordCompareViewModel = viewModel(
                key = "history:" + record.identity.platform + ":" + record.identity.contentId,
                factory = viewModelFactory { initializer { RecordCompareViewModel(record) } },
            )
            // Closing cancels a running comparison and clears what was chosen, since the view
            // model outlives the dialog.
            val close = RecordTask(viewModel, 23, open)
            // Full width instead of the platform dialog width; dismiss requests and Screen's
            // onClose both run close.
            Dialog(onDismissRequest = { close() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
                Screen(viewModel) { close() }
            }
        }
    }

    /** The capture time of a snapshot as the list and the comparison show it. */
    fun formatSnapshot(snapshot: HistoricalRecord): String =
        timeFormat.format(Instant.ofEpochMilli(snapshot.record.captureTime).atZone(ZoneId.systemDefault()))

    /**
     * Back closes an open comparison first, then an opened snapshot, and only then the history
     * ([onClose]).
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Screen(viewModel: RecordCompareViewModel, onClose: () -> Unit) {
        // comparison drives the diff view and the title; opened drives the single-snapshot view.
        val comparison by viewModel.rightSelectedFlow.collectAsState()
        val opened by viewModel.leftSelectedFlow.collectAsState()
        val showAll = rememberSaveable { mutableStateOf(false) }
        // The two chosen snapshots use plain remember, unlike showAll, so the choice is lost if
        // the activity is recreated; toggle keeps second null whenever first is null.
        val first = remember { mutableStateOf<HistoricalRecord?>(null) }
        val second = remember { mutableStateOf<HistoricalRecord?>(null) }
        // Shared by system back and the top-bar arrow, so both unwind in the same order.
        val back = {
            when {
                comparison != null -> {
                    // The running comparison job is cancelled before the comparison is cleared.
                    viewModel.compareJob?.cancel()
                    viewModel.rightSelected.value = null
                }
                opened != null -> {
                    viewModel.leftSelected.value = null
                }
                else -> onClose()
            }
        }
        BackHandler(onBack = back)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(if (comparison != null) R.string.history_diff_title else R.string.history_title)) },
                    navigationIcon = {
                        IconButton(onClick = back) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.history_back))
                        }
                    },
                    actions = {
                        if (comparison != null) {
                            // The chip appears only with a comparison, but its flag lives in
                            // Screen, so it carries over to the next comparison.
                            FilterChip(
                                selected = showAll.value,
                                onClick = { showAll.value = !showAll.value },
                                label = { Text(stringResource(R.string.history_show_all)) },
                            )
                        }
                    },
                )
            },
        ) { padding ->
            val shown = comparison
            // Copying the delegated states into locals lets the when below smart-cast them to
            // non-null.
            val snapshot = opened
            // A comparison takes precedence over an opened snapshot when both are set.
            when {
                shown != null -> showComparison(shown, showAll.value, Modifier.padding(padding)) {
                    RecordTask(viewModel, 24, shown)()
                }
                snapshot != null -> SnapshotContent(snapshot, Modifier.padding(padding))
                else -> SnapshotList(viewModel, first, second, Modifier.padding(padding))
            }
        }
    }

    @Composable
    private fun SnapshotList(
        viewModel: RecordCompareViewModel,
        first: MutableState<HistoricalRecord?>,
        second: MutableState<HistoricalRecord?>,
        modifier: Modifier,
    ) {
        // historyState carries the entries and their load state; stateFlow is a plain loading
        // flag.
        val history by viewModel.historyState.collectAsState()
        val loading by viewModel.stateFlow.collectAsState()
        Column(modifier.fillMaxSize()) {
            Text(stringResource(R.string.history_hint), Modifier.padding(16.dp), style = MaterialTheme.typography.bodyMedium)
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Enabled only when both snapshots are chosen, which the !! operators rely on.
                Button(
                    onClick = { viewModel.compare(first.value!!, second.value!!) },
                    enabled = first.value != null && second.value != null,
                ) { Text(stringResource(R.string.history_compare)) }
                // Checking only first is enough, because toggle never leaves second set while
                // first is null.
                OutlinedButton(
                    onClick = {
                        first.value = null
                        second.value = null
                    },
                    enabled = first.value != null,
                ) { Text(stringResource(R.string.history_clear)) }
            }
            if (loading) CircularProgressIndicator(Modifier.padding(16.dp))
            if (history.loadState is FailedState) {
                Text(stringResource(R.string.history_failed), Modifier.padding(16.dp))
                // Disabled while loading, so retry is not pressed again while a load runs.
                OutlinedButton(onClick = viewModel::retry, Modifier.padding(horizontal = 16.dp), enabled = !loading) {
                    Text(stringResource(R.string.history_retry))
                }
            }
            // The empty message waits for a finished load, so it does not show while loading or
            // after a failure.
            if (history.loadState == Loaded && history.entries.isEmpty()) {
                Text(stringResource(R.string.history_empty), Modifier.padding(16.dp))
            }
            LazyColumn(Modifier.weight(1f)) {
                // Items are keyed by snapshot key, so rows keep their identity when the list
                // reloads.
                items(history.entries, key = { it.key }) { snapshot ->
                    val chosen = first.value?.key == snapshot.key || second.value?.key == snapshot.key
                    // Tapping the card opens the snapshot; only the checkbox changes the choice.
                    SnapshotCard(snapshot, chosen, onOpen = { viewModel.leftSelected.value = snapshot }) {
                        toggle(first, second, snapshot)
                    }
                }
            }
        }
    }

    /**
     * Up to two snapshots are chosen; choosing a chosen one again lets it go, and a third one
     * takes the place of the later choice.
     */
    private fun toggle(first: MutableState<HistoricalRecord?>, second: MutableState<HistoricalRecord?>, snapshot: HistoricalRecord) {
        // Matches by key, not by object identity. Example with A and B chosen: tapping A gives
        // first B and second null, tapping B clears second, and tapping C replaces B. With only A
        // chosen, C becomes second.
        when (snapshot.key) {
            first.value?.key -> {
                // Letting the first choice go moves the second one up, which keeps first set
                // whenever second is.
                first.value = second.value
                second.value = null
            }
            second.value?.key -> second.value = null
            else -> if (first.value == null) first.value = snapshot else second.value = snapshot
        }
    }

    @Composable
    private fun SnapshotCard(snapshot: HistoricalRecord, chosen: Boolean, onOpen: () -> Unit, onToggle: () -> Unit) {
        val colors = MaterialTheme.colorScheme
        // The chosen colour marks the picked snapshots; the card's content description joins the
        // capture time and the title.
        Card(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).clickable(onClick = onOpen)
                .semantics { contentDescription = formatSnapshot(snapshot) + snapshot.record.title },
            colors = CardDefaults.cardColors(containerColor = if (chosen) colors.secondaryContainer else colors.surfaceVariant),
        ) {
            Row(Modifier.padding(8.dp)) {
                // The label is read here because stringResource is composable and the semantics
                // block is not.
                val select = stringResource(R.string.history_select)
                Checkbox(chosen, { onToggle() }, Modifier.semantics { contentDescription = select })
                Column(Modifier.weight(1f)) {
                    Text(formatSnapshot(snapshot), style = MaterialTheme.typography.labelMedium)
                    Text(snapshot.record.title, style = MaterialTheme.typography.titleSmall)
                    Text(snapshot.record.authorName, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }

    @Composable
    private fun SnapshotContent(snapshot: HistoricalRecord, modifier: Modifier) {
        val record = snapshot.record
        Column(modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(formatSnapshot(snapshot), style = MaterialTheme.typography.labelMedium)
            Text(record.title, style = MaterialTheme.typography.titleMedium)
            Text(record.authorName, style = MaterialTheme.typography.bodySmall)
            // A blank body shows a placeholder text instead of an empty Markdown view.
            if (record.content.isBlank()) {
                Text(stringResource(R.string.history_no_body))
            } else {
                // The record's body format decides how Markdown renders the content.
                Markdown(record.content, Modifier.fillMaxWidth(), contentFormat = record.bodyFormat().renderingFormat)
            }
        }
    }

    /**
     * The difference of [comparison]: a header with both capture times, then each changed section
     * with its removed and added lines. [showAll] also lists the unchanged sections and lines.
     */
    @Composable
    fun showComparison(comparison: HistoryDiffState, showAll: Boolean, modifier: Modifier, onRetry: () -> Unit) {
        // Filtered once per composition; the header below still checks the unfiltered sections.
        val sections = comparison.sections.filter { showAll || it.hasChanges() }
        LazyColumn(modifier.fillMaxSize()) {
            item {
                Column(Modifier.padding(16.dp)) {
                    Text(stringResource(R.string.history_old, formatSnapshot(comparison.old)))
                    Text(stringResource(R.string.history_new, formatSnapshot(comparison.new)))
                    // Loading wins over an error. The no-change note shows only for a finished
                    // comparison in which all sections, not just the shown ones, hold no change.
                    when {
                        comparison.loading -> CircularProgressIndicator()
                        comparison.error -> {
                            Text(stringResource(R.string.history_compare_failed))
                            OutlinedButton(onClick = onRetry) { Text(stringResource(R.string.history_retry)) }
                        }
                        comparison.sections.none { it.hasChanges() } -> Text(stringResource(R.string.history_no_change))
                    }
                }
            }
            // Each section adds its title row and then one row per diff part to the lazy list.
            sections.forEach { section ->
                item { Text(section.title, Modifier.padding(16.dp, 12.dp, 16.dp, 4.dp), style = MaterialTheme.typography.titleMedium) }
                items(section.diff.parts.filter { showAll || it.kind != ChangeType.UNCHANGED }) { part ->
                    val colors = MaterialTheme.colorScheme
                    // The when must cover every change kind. Removed lines get a minus on the
                    // error container colour, added lines a plus on the tertiary one, and
                    // unchanged lines two spaces so the text stays aligned.
                    val (sign, background) = when (part.kind) {
                        ChangeType.REMOVED -> "- " to colors.errorContainer
                        ChangeType.ADDED -> "+ " to colors.tertiaryContainer
                        ChangeType.UNCHANGED -> "  " to colors.surface
                    }
                    // One trailing newline is dropped, so a part that ends a line does not draw an
                    // empty line below its text.
                    Text(sign + part.text.removeSuffix("\n"), Modifier.fillMaxWidth().background(background).padding(horizontal = 16.dp))
                }
            }
        }
    }
}
