/*
 * Builds the data tab in Compose: a home listing entry rows, a host that draws whichever page is
 * chosen, the backup page's body and its dialog pieces, and the capture diagnostics page.
 * Navigation runs through one nullable SettingsPage state. Entry rows on the home write a page
 * into it, each page's back action sets it to null, and SettingsPageHost draws the page it names.
 * When it is null, the host falls back to the last page so a closing page still has content. The
 * backup body only reads state its caller passes in. The diagnostics page collects its own view
 * model's state flow and sends the picker's chosen Uri back into that view model.
 */
package app.settings

import android.content.Context
import android.net.Uri
import android.text.format.Formatter
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.backup.BackupFileInfo
import app.backup.BackupTarget
import app.backup.DiagnosticsViewModel
import app.backup.ExportPartial
import app.backup.ExportSkipped
import app.backup.ExportState
import app.backup.ExportSuccess
import app.backup.ExportViewModel
import app.backup.FailedState2
import app.backup.FrameworkInfo
import app.backup.ImportRunning
import app.backup.Preparing
import app.backup.ReadyToSave
import app.backup.ResetFinished
import app.backup.ResetRunning
import app.backup.ResetStateAction
import app.backup.SavingState
import app.backup.SettingsViewModel
import app.backup.discardStaged
import app.backup.startDatabaseExport
import app.backup.startDeltaArchiveExport
import app.backup.startMarkdownExport
import app.capture.ProcessingState
import app.diagnostics.FunnelSnapshot
import app.diagnostics.HealthState
import app.diagnostics.PlatformRecord
import app.diagnostics.ReportFormatter
import app.stats.getPlatformLabel
import com.dalvalor.indexrecord.R
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/** Tab 3 of the app: the data home and its pages. */
@Composable
fun exportScreen(modifier: Modifier?) {
    // A null modifier falls back to the plain Modifier, so the box fills the screen either way.
    Box((modifier ?: Modifier).fillMaxSize()) {
        ShowViewModelHost()
    }
}

/** The pages the data home opens. */
enum class SettingsPage { BACKUP, DIAGNOSTICS, GENERAL, RECORDING, SEARCH, STATISTICS, UPDATE, ABOUT }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsHomeTopBar() {
    TopAppBar(title = { Text(stringResource(R.string.data_title)) })
}

/**
 * The data home: one entry per page. [homeState] and [homeStatus] are for the module status card
 * of the settings pages.
 */
@Composable
fun SettingsHome(
    padding: PaddingValues,
    viewModel: SettingsViewModel,
    homeState: ProcessingState,
    homeStatus: FrameworkInfo,
    page: MutableState<SettingsPage?>,
) {
    // The module's state is read again each time the home is shown.
    LaunchedEffect(viewModel) { viewModel.delayedStateUpdate() }
    // The status card and every entry share one scrolling column; the scaffold's padding is
    // applied before the extra horizontal inset.
    Column(Modifier.padding(padding).padding(horizontal = 4.dp).verticalScroll(rememberScrollState())) {
        ModuleStatusCard(homeStatus, Modifier.padding(8.dp))
        // Tapping an entry only writes the page state. SettingsPageHost reads that state and draws
        // the page, so no navigation call is made here.
        ShowTitledIcon(
            stringResource(R.string.data_backup_entry), stringResource(R.string.data_backup_entry_desc),
            Icons.Filled.Backup, { page.value = SettingsPage.BACKUP },
        )
        ShowTitledIcon(
            stringResource(R.string.data_diagnostics_entry), stringResource(R.string.data_diagnostics_entry_desc),
            Icons.Filled.BugReport, { page.value = SettingsPage.DIAGNOSTICS },
        )
        // The remaining entries come from the settings list in SettingsPages, and each writes its
        // own page into the same state.
        SettingsEntries(page)
    }
}

/** The open page, or while it slides out the page that was open; each keeps its saved state. */
@Composable
fun SettingsPageHost(
    page: MutableState<SettingsPage?>,
    lastPage: MutableState<SettingsPage?>,
    stateHolder: SaveableStateHolder,
    viewModel: SettingsViewModel,
) {
    // With both states null the function returns before drawing anything, so no surface is laid
    // over the home.
    val shown = page.value ?: lastPage.value ?: return
    // Every page closes through this one lambda. It clears only page and leaves lastPage as it
    // was, so the closing page can still be drawn.
    val close = { page.value = null }
    Surface(Modifier.fillMaxSize()) {
        // Keying the holder by the enum constant's name gives each page its own slot. A page's
        // rememberSaveable values, such as its scroll position, come back when it is opened again.
        // Constant names are unique, so two pages never share a slot.
        stateHolder.SaveableStateProvider(shown.name) {
            // Backup and diagnostics have screens of their own. Every other page goes through
            // SettingsPageContent with the shared settings view model.
            when (shown) {
                SettingsPage.BACKUP -> ShowStatusScreen(onBack = close)
                SettingsPage.DIAGNOSTICS -> DiagnosticsScreen(onBack = close)
                else -> SettingsPageContent(shown, viewModel, close)
            }
        }
    }
}

@Composable
fun SectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.titleSmall,
    )
}

// ── The backup page ──────────────────────────────────────────────────────────

/**
 * The backup page's body: the last backup, the progress of a running job, the three exports, the
 * import, the raw-data and auto-backup switches and the delete row. Rows are locked while a job
 * runs or an export waits to be saved; [rawData] is the raw-data switch, [autoBackup] the
 * auto-backup one.
 */
@Composable
fun BackupContent(
    busy: Boolean,
    context: Context,
    locked: Boolean,
    viewModel: ExportViewModel,
    importLauncher: ActivityResultLauncher<Array<String>>,
    backupInfo: BackupFileInfo?,
    operation: ExportState,
    rawData: Boolean,
    autoBackup: Boolean,
    onDeleteRequest: MutableState<Boolean>,
) {
    Column(Modifier.padding(horizontal = 12.dp)) {
        Spacer(Modifier.height(8.dp))
        Surface(
            Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.5f),
        ) {
            Box(Modifier.padding(16.dp)) { BackupInfoText(backupInfo) }
        }
        // busy and locked are separate flags: busy only decides whether the progress area is
        // shown, while locked decides whether the rows below can be used.
        if (busy) {
            Spacer(Modifier.height(12.dp))
            JobProgress(operation, context)
        }
        Spacer(Modifier.height(8.dp))
        // One enabled flag drives the three export rows, the import row and the delete row, so
        // none of them can start another job while locked.
        val enabled = !locked
        // statusLabel gets the current operation, this row's target and both texts, the running
        // one and the idle one, and returns the text to show.
        ShowLabeledRow(
            stringResource(R.string.database_backup_title), statusLabel(operation, BackupTarget.DATABASE, R.string.database_backup_running, R.string.database_backup_desc),
            enabled, viewModel::startDatabaseExport,
        )
        ShowLabeledRow(
            stringResource(R.string.markdown_export_title), statusLabel(operation, BackupTarget.MARKDOWN, R.string.markdown_export_running, R.string.markdown_export_desc),
            enabled, viewModel::startMarkdownExport,
        )
        ShowLabeledRow(
            stringResource(R.string.delta_archive_title), statusLabel(operation, BackupTarget.DELTA_ARCHIVE, R.string.delta_archive_running, R.string.delta_archive_desc),
            enabled, viewModel::startDeltaArchiveExport,
        )
        // The import row shows its running text only when operation is the ImportRunning
        // singleton, compared by identity. The launcher is cast to a launcher of Any? so it fits
        // DiagnosticsExportAction, which the diagnostics page also uses for its ZIP picker.
        @Suppress("UNCHECKED_CAST")
        ShowLabeledRow(
            stringResource(R.string.import_title),
            stringResource(if (operation === ImportRunning.INSTANCE) R.string.import_running else R.string.import_desc),
            enabled, DiagnosticsExportAction(importLauncher as ActivityResultLauncher<Any?>, 0),
        )
        // The switch is read when an export starts, so it only changes while no job runs.
        ShowSwitchItem(stringResource(R.string.raw_data_title), rawData, { if (!locked) viewModel.includeRawDataFlow.value = it }, description = stringResource(R.string.raw_data_desc))
        // The auto-backup switch passes its value straight to the view model's setter, whatever
        // the locked flag says.
        ShowSwitchItem(stringResource(R.string.auto_backup_title), autoBackup, viewModel::setAutoBackupEnabled, description = stringResource(R.string.auto_backup_desc))
        Spacer(Modifier.height(24.dp))
        // This row only sets onDeleteRequest to ask for confirmation; the reset itself is started
        // from DeleteAllConfirmButton.
        ShowSelectableItem(
            stringResource(R.string.delete_all_title),
            stringResource(if (operation === ResetRunning.INSTANCE) R.string.delete_all_running else R.string.delete_all_desc),
            enabled, { onDeleteRequest.value = true },
        )
        Spacer(Modifier.height(24.dp))
    }
}

/** A running export's percent, or the bytes saved so far; an indeterminate bar otherwise. */
@Composable
private fun JobProgress(operation: ExportState, context: Context) {
    // A percent is worked out only when the total is above zero, which also keeps the division
    // away from zero. Preparing counts items: 30 of 120 processed gives 30 * 100 / 120 = 25.
    // SavingState counts bytes as Long and clamps the result to 0..100, so 5,000,000 of 20,000,000
    // bytes also gives 25.
    val percent = when (operation) {
        is Preparing -> operation.progress?.takeIf { it.total > 0 }?.let { it.processed * 100 / it.total }
        is SavingState -> if (operation.totalBytes > 0L) (operation.copiedBytes * 100 / operation.totalBytes).toInt().coerceIn(0, 100) else null
        else -> null
    }
    // Without a percent (any other state, a missing progress or a zero total) the bar is
    // indeterminate and no text follows.
    if (percent == null) {
        LinearProgressIndicator(Modifier.fillMaxWidth())
        return
    }
    // The determinate bar takes a fraction, so 25 becomes 0.25f.
    LinearProgressIndicator({ percent / 100f }, Modifier.fillMaxWidth())
    Spacer(Modifier.height(4.dp))
    // While saving, the text gives the copied size, the total size and the percent, with both
    // sizes in Formatter's short form. While preparing it shows only the percent, such as 25%.
    val text = if (operation is SavingState) {
        stringResource(
            R.string.export_saving_progress, Formatter.formatShortFileSize(context, operation.copiedBytes),
            Formatter.formatShortFileSize(context, operation.totalBytes), percent,
        )
    } else {
        "$percent%"
    }
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
}

@Composable
fun BackupInfoText(info: BackupFileInfo?) {
    // Date reads the timestamp as epoch milliseconds. SimpleDateFormat then prints it in the
    // default locale and time zone as year-month-day hour:minute. A null info shows the no-backup
    // text instead.
    val text = if (info != null) {
        stringResource(R.string.backup_last, info.name, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(info.timestamp)))
    } else {
        stringResource(R.string.backup_none)
    }
    Text(text, style = MaterialTheme.typography.bodyMedium)
}

/** Confirms deleting every record: the store is emptied and the search index cleared with it. */
@Composable
fun DeleteAllConfirmButton(viewModel: ExportViewModel, showDeleteAllConfirm: MutableState<Boolean>) {
    TextButton({
        // Clearing the flag first closes the dialog before the reset starts.
        showDeleteAllConfirm.value = false
        // The reset is launched in the view model's scope rather than a composition scope, so it
        // keeps running after this button leaves the screen. ResetStateAction is built from the
        // view model and its application, then invoked with the launched coroutine's scope.
        viewModel.viewModelScope.launch { ResetStateAction(viewModel, viewModel.getApplication())(this) }
    }) { Text(stringResource(R.string.dialog_delete), color = MaterialTheme.colorScheme.error) }
}

@Composable
fun DeleteAllCancelButton(showDeleteAllConfirm: MutableState<Boolean>) {
    TextButton({ showDeleteAllConfirm.value = false }) { Text(stringResource(R.string.dialog_cancel)) }
}

@Composable
fun DeleteAllConfirmIcon() = Icon(Icons.Filled.DeleteForever, contentDescription = null, tint = MaterialTheme.colorScheme.error)

@Composable
fun DeleteAllConfirmTitle() = Text(stringResource(R.string.delete_all_confirm_title))

@Composable
fun ResultDismissButton(viewModel: ExportViewModel) {
    TextButton(viewModel::clearError) { Text(stringResource(R.string.dialog_ok)) }
}

@Composable
fun DiscardStagedButton(viewModel: ExportViewModel) {
    TextButton(viewModel::discardStaged) { Text(stringResource(R.string.dialog_discard)) }
}

/** Opens the create-document picker again for a staged export, with its file name. */
@Composable
fun SaveExportButton(launcher: ActivityResultLauncher<String>, result: ReadyToSave) {
    // The archive's suggested name is handed to the create-document picker as its default file
    // name.
    TextButton({ launcher.launch(result.archive.suggestedFileName) }) { Text(stringResource(R.string.dialog_save)) }
}

@Composable
fun ExportReadyTitle() = Text(stringResource(R.string.export_ready_title))

/**
 * The archive's size in bytes is shown in Formatter's short form, in the units of the device
 * locale.
 */
@Composable
fun ExportReadyText(result: ReadyToSave, context: Context) = Text(stringResource(R.string.export_ready_text, result.archive.suggestedFileName, Formatter.formatShortFileSize(context, result.archive.sizeBytes)))

@Composable
fun ExportFinishedTitle() = Text(stringResource(R.string.export_finished_title))

/**
 * The saved text takes three counts in this order: records, snapshots and raw data.
 */
@Composable
fun ExportFinishedText(result: ExportSuccess) = Text(stringResource(R.string.export_saved, result.result.records, result.result.snapshots, result.result.rawData))

@Composable
fun ImportFinishedTitle() = Text(stringResource(R.string.import_finished_title))

/** A Markdown export saved without the records it could not render. */
@Composable
fun ExportPartialTitle() = Text(stringResource(R.string.export_partial_title))

@Composable
fun ExportPartialText(result: ExportPartial) = Text(stringResource(R.string.markdown_partial, result.result.records, result.result.skipped))

@Composable
fun ResetFinishedTitle() = Text(stringResource(R.string.delete_all_finished_title))

@Composable
fun ResetFinishedText(result: ResetFinished) = Text(stringResource(R.string.delete_all_result, result.result.records, result.result.snapshots, result.result.rawData))

/** A delta export with nothing new since the last backup. */
@Composable
fun ExportSkippedTitle() = Text(stringResource(R.string.delta_skipped_title))

@Composable
fun ExportSkippedText(result: ExportSkipped) = Text(stringResource(R.string.delta_skipped, result.result.records, result.result.snapshots, result.result.rawData))

@Composable
fun BackupFailedTitle() = Text(stringResource(R.string.backup_failed_title))

// ── The diagnostics page ─────────────────────────────────────────────────────

/**
 * Capture diagnostics: the funnel, each platform's counts and health, the daily counts, the
 * journal's switch, size and clearing, and the export of the diagnostics ZIP.
 */
@Composable
fun DiagnosticsScreen(onBack: () -> Unit, viewModel: DiagnosticsViewModel = viewModel()) {
    // collectAsState recomposes the page each time the view model's state flow emits.
    val uiState by viewModel.state.collectAsState()
    val context = LocalContext.current
    // The picker creates a ZIP document. A null Uri, as when the user cancels, starts no export.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri: Uri? ->
        if (uri != null) viewModel.export(uri)
    }
    // A null snapshot means the counts have not loaded. It decides the loading note, the empty
    // platforms note, the disabled export row and the hidden journal size below.
    val snapshot = uiState.snapshot
    ShowScaffold(title = stringResource(R.string.diagnostics_title), onBack = onBack) {
        Column(Modifier.padding(horizontal = 12.dp)) {
            Spacer(Modifier.height(8.dp))
            Note(stringResource(R.string.diagnostics_caption), Modifier.padding(horizontal = 12.dp))
            Spacer(Modifier.height(12.dp))
            if (snapshot == null) {
                Note(stringResource(R.string.diagnostics_loading), Modifier.padding(12.dp, 8.dp))
            } else {
                StatusCard(snapshot)
            }
            Spacer(Modifier.height(16.dp))
            SectionTitle(stringResource(R.string.diagnostics_platforms_title))
            // Both the platform list and the daily rows need a snapshot with at least one
            // platform. Otherwise a single empty note replaces them both.
            if (snapshot != null && snapshot.platforms.isNotEmpty()) {
                Surface(
                    Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                ) {
                    Column(Modifier.padding(vertical = 4.dp)) {
                        // A divider is drawn only before rows after the first, so it sits between
                        // rows and never above the top one.
                        snapshot.platforms.forEachIndexed { index, record ->
                            if (index > 0) {
                                HorizontalDivider(Modifier.padding(horizontal = 14.dp), color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
                            }
                            // A platform with no entry in the health map is shown as OK.
                            PlatformStatusRow(record, uiState.health[record.platform] as HealthState? ?: HealthState.OK)
                        }
                    }
                }
                SectionTitle(stringResource(R.string.diagnostics_days_title))
                // takeLast(7) keeps the last seven entries of days, and asReversed lists them from
                // the last one back. With 10 entries, entries 4 to 10 are shown from 10 down to 4.
                // With fewer than seven, all of them are shown.
                for (day in snapshot.days.takeLast(7).asReversed()) {
                    Note(stringResource(R.string.diagnostics_day_row, day.date, day.received, day.writtenRecords, day.failed), Modifier.padding(12.dp, 2.dp))
                }
            } else {
                Note(stringResource(R.string.diagnostics_platforms_empty), Modifier.padding(12.dp, 8.dp))
            }
            Spacer(Modifier.height(16.dp))
            ShowSwitchItem(stringResource(R.string.diagnostics_journal_title), uiState.enabled, viewModel::setEnabled, description = stringResource(R.string.diagnostics_journal_desc))
            // The export row stays disabled until a snapshot has loaded.
            @Suppress("UNCHECKED_CAST")
            ShowLabeledRow(
                stringResource(R.string.diagnostics_export_title), stringResource(R.string.diagnostics_export_desc), snapshot != null,
                DiagnosticsExportAction(exportLauncher as ActivityResultLauncher<Any?>, 1),
            )
            // Clearing the journal stays available even before a snapshot loads.
            ShowLabeledRow(stringResource(R.string.diagnostics_clear_title), stringResource(R.string.diagnostics_clear_desc), true, viewModel::clearJournal)
            if (snapshot != null) {
                Spacer(Modifier.height(8.dp))
                Note(stringResource(R.string.diagnostics_journal_size, Formatter.formatShortFileSize(context, uiState.journalBytes)), Modifier.padding(horizontal = 12.dp))
            }
            Spacer(Modifier.height(24.dp))
        }
    }
    // A non-null exportMessage keeps the result dialog open. A FailedState2 shows the failure text
    // with its message, and any other message shows the success text. Both OK and dismissal call
    // dismissExportMessage.
    val message = uiState.exportMessage
    if (message != null) {
        AlertDialog(
            onDismissRequest = viewModel::dismissExportMessage,
            confirmButton = { TextButton(viewModel::dismissExportMessage) { Text(stringResource(R.string.dialog_ok)) } },
            text = {
                Text(if (message is FailedState2) stringResource(R.string.diagnostics_export_failed, message.message) else stringResource(R.string.diagnostics_exported))
            },
        )
    }
}

@Composable
private fun Note(text: String, modifier: Modifier) = Text(text, modifier, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

/** The funnel of every platform together: from the hook's hits to the captures still waiting to be parsed. */
@Composable
fun StatusCard(snapshot: FunnelSnapshot) {
    val counts = snapshot.totals
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(R.string.diagnostics_funnel_title), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(8.dp))
            StatLine(counts.hits, stringResource(R.string.diagnostics_hits))
            StatLine(counts.queued, stringResource(R.string.diagnostics_queued))
            StatLine(counts.received, stringResource(R.string.diagnostics_received))
            // Parse failures and skipped captures are added together into one failed line.
            StatLine(counts.parseFailed + counts.skipped, stringResource(R.string.diagnostics_failed))
            StatLine(counts.unparsed(), stringResource(R.string.diagnostics_pending))
            Spacer(Modifier.height(8.dp))
            // The summary gives the loss between each pair of stages, floored at zero so it never
            // goes negative. For example, 100 hits, 90 queued and 95 received give 10, then 0,
            // then the unparsed count.
            Note(
                stringResource(
                    R.string.diagnostics_funnel_summary, (counts.hits - counts.queued).coerceAtLeast(0L),
                    (counts.queued - counts.received).coerceAtLeast(0L), counts.unparsed(),
                ),
                Modifier,
            )
        }
    }
}

@Composable
private fun StatLine(count: Long, label: String) {
    // SpaceBetween puts the label at the left edge and the count at the right.
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        Text(count.toString(), style = MaterialTheme.typography.bodyMedium)
    }
}

/** One platform: its name and health, its counts and its last successful capture. */
@Composable
private fun PlatformStatusRow(record: PlatformRecord, health: HealthState) {
    val counts = record.counts
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(getPlatformLabel(record.platform), style = MaterialTheme.typography.titleSmall)
            // Only OK is drawn in the primary colour; every other health state uses the error
            // colour.
            Text(
                ReportFormatter.stateLabel(health),
                color = if (health == HealthState.OK) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        Note(stringResource(R.string.diagnostics_platform_counts, counts.received, counts.writtenRecords, counts.parsedEmpty, counts.parseFailed), Modifier.padding(top = 2.dp))
        // ReportFormatter formats lastSuccessAt in the device's current time zone.
        Note(stringResource(R.string.diagnostics_platform_last, ReportFormatter.formatTime(ZoneId.systemDefault(), record.lastSuccessAt)), Modifier)
    }
}
