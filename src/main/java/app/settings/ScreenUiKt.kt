/*
 * Compose building blocks for a settings area and its backup screen. They include tappable rows, a
 * switch row, an enum dropdown, a slider over fixed values and a scaffold with a back arrow.
 * ShowViewModelHost draws the settings home and slides one settings page over it, keeping the page
 * choice in saveable state so it outlives recreation. ShowStatusScreen reads backup flows from
 * ExportViewModel and opens the system create and open document pickers, passing the picked uri to
 * saveTo or importFrom. It then turns the single exportState value into at most one result dialog,
 * which is dismissed through clearError. statusLabel lets a button's text follow that same state
 * for one backup target.
 */
@file:JvmName("ScreenUiKt")
@file:JvmMultifileClass

package app.settings

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.backup.BackupTarget
import app.backup.ExportError
import app.backup.ExportFailed
import app.backup.ExportPartial
import app.backup.ExportSkipped
import app.backup.ExportState
import app.backup.ExportSuccess
import app.backup.ExportViewModel
import app.backup.ImportSuccess
import app.backup.Preparing
import app.backup.ReadyToSave
import app.backup.ResetFinished
import app.backup.SavingState
import app.backup.SettingsViewModel
import app.backup.importFrom
import app.backup.saveTo
import app.feedback.rememberHaptics
import com.dalvalor.indexrecord.R
import kotlin.math.roundToInt

/**
 * These are the MIME types for a zip archive. application/octet-stream is the generic binary type,
 * so a list containing it also matches files whose provider reports no specific type.
 */
val FILE_TYPES = arrayOf("application/zip", "application/x-zip-compressed", "application/octet-stream")

@Composable
fun ShowIndicator(color: Color, modifier: Modifier = Modifier) {
    // The background is drawn as a rectangle, but the clip before it cuts it to a circle, giving
    // an 18dp dot in the given color.
    Box(modifier.size(18.dp).clip(CircleShape).background(color, RectangleShape))
}

@Composable
fun ShowSelectableItem(label: String, value: String, enabled: Boolean, onClick: () -> Unit) {
    // A disabled row fades to 0.38 opacity, and its clickable ignores taps.
    val alpha = if (enabled) 1f else 0.38f

    // Clip comes before clickable so the ripple stays inside the 12dp rounded corners. The alpha
    // applies to the whole surface, so the error-tinted fill and border fade with the text when
    // disabled.
    Surface(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .alpha(alpha),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.28f),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.error.copy(alpha = 0.55f))
    ) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 16.dp)) {
            Text(label, style = MaterialTheme.typography.bodyLarge)
            Text(value, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
fun ShowLabeledRow(label: String, value: String, enabled: Boolean, onClick: () -> Unit) {
    val alpha = if (enabled) 1f else 0.38f
    // Padding is applied last, after clickable, so the padded area is part of the touch target and
    // the ripple.
    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .alpha(alpha)
            .padding(horizontal = 12.dp, vertical = 16.dp)
    ) {
        Text(label, style = MaterialTheme.typography.bodyLarge)
        Text(
            value,
            modifier = Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Builds the backup screen from ExportViewModel flows. The screen content gets busy and locked so
 * its controls can follow the export state. The delete-all confirmation and the result dialogs are
 * drawn on top of the scaffold.
 */
@Composable
fun ShowStatusScreen(onBack: () -> Unit, viewModel: ExportViewModel = viewModel()) {
    val backupInfo by viewModel.backupFileFlow.collectAsState()
    val includeRawData by viewModel.includeRawDataFlow.collectAsState()
    val autoBackupEnabled by viewModel.autoBackupSetting.collectAsState()
    val operation by viewModel.exportState.collectAsState()
    val context = LocalContext.current
    val busy = operation.isRunning()
    // Controls stay locked while an exported archive still waits to be saved
    val locked = busy || operation is ReadyToSave
    // Plain remember: the delete-all confirmation closes if the activity is recreated.
    val showDeleteAllConfirm = remember { mutableStateOf(false) }

    // Keyed on Unit, this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refreshLatestBackup() }

    // CreateDocument returns null when the user cancels, and in that case nothing is saved.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri != null) viewModel.saveTo(uri)
    }
    // When operation is anything other than ReadyToSave, ready, exportFile and autoLaunch are all
    // null, so the effect below sees a new key pair once the staged export ends.
    val ready = operation as? ReadyToSave
    val exportFile = ready?.archive?.file
    val autoLaunch = ready?.deleteAfter
    // Keyed on the export file and the autoLaunch flag, so the create-document picker opens once
    // per new export. Recomposition alone does not open it again.
    LaunchedEffect(exportFile, autoLaunch) {
        // The picker suggests the staged file's name. A cancelled pick returns a null uri, and the
        // export callback then does nothing; the cleared flag lets the save dialog show instead.
        @Suppress("UNCHECKED_CAST")
        StagedImportCoroutine(ready, viewModel, exportLauncher as ActivityResultLauncher<Any?>)(this)
    }
    // OpenDocument returns null on cancel. Only a real uri starts an import.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) viewModel.importFrom(uri)
    }

    ShowScaffold(title = stringResource(R.string.backup_page_title), onBack = onBack) {
        BackupContent(
            busy, context, locked, viewModel, importLauncher,
            backupInfo, operation, includeRawData, autoBackupEnabled, showDeleteAllConfirm
        )
    }

    // backupInfo is read into a local before the dialog, so the text lambda uses the value from
    // this composition.
    if (showDeleteAllConfirm.value) {
        val info = backupInfo
        AlertDialog(
            onDismissRequest = { showDeleteAllConfirm.value = false },
            confirmButton = { DeleteAllConfirmButton(viewModel, showDeleteAllConfirm) },
            dismissButton = { DeleteAllCancelButton(showDeleteAllConfirm) },
            icon = { DeleteAllConfirmIcon() },
            title = { DeleteAllConfirmTitle() },
            text = { BackupInfoText(info) }
        )
    }

    // Only one result dialog can show at a time, since operation holds a single state. Dismissing
    // goes through clearError rather than local state.
    when (val result = operation) {
        is ExportSuccess -> AlertDialog(
            onDismissRequest = viewModel::clearError,
            confirmButton = { ResultDismissButton(viewModel) },
            title = { ExportFinishedTitle() },
            text = { ExportFinishedText(result) }
        )
        is ImportSuccess -> {
            // The import_result arguments go in this order: inserted, merged, unchanged, snapshots
            // imported, raw rows imported. It must match the placeholders in the string resource.
            val summary = result.result
            val message = stringResource(
                R.string.import_result,
                summary.recordsInserted, summary.recordsMerged, summary.recordsUnchanged, summary.snapshotsImported, summary.rawDataImported
            )
            // The warning line appears only when snapshots or raw rows were skipped as duplicates.
            // With both at 0 the string stays empty and no second Text is drawn.
            val warning = if (summary.snapshotsSkipped <= 0 && summary.rawDataSkipped <= 0) ""
            else stringResource(R.string.import_warning, summary.snapshotsSkipped, summary.rawDataSkipped)
            AlertDialog(
                onDismissRequest = viewModel::clearError,
                confirmButton = { ResultDismissButton(viewModel) },
                title = { ImportFinishedTitle() },
                text = {
                    Column {
                        Text(message)
                        if (warning.isNotEmpty()) Text(warning)
                    }
                }
            )
        }
        is ExportPartial -> AlertDialog(
            onDismissRequest = viewModel::clearError,
            confirmButton = { ResultDismissButton(viewModel) },
            title = { ExportPartialTitle() },
            text = { ExportPartialText(result) }
        )
        is ResetFinished -> AlertDialog(
            onDismissRequest = viewModel::clearError,
            confirmButton = { ResultDismissButton(viewModel) },
            title = { ResetFinishedTitle() },
            text = { ResetFinishedText(result) }
        )
        is ExportSkipped -> AlertDialog(
            onDismissRequest = viewModel::clearError,
            confirmButton = { ResultDismissButton(viewModel) },
            title = { ExportSkippedTitle() },
            text = { ExportSkippedText(result) }
        )
        is ReadyToSave -> {
            // With deleteAfter set, no dialog is drawn here, and this branch shows the manual save
            // dialog only when the flag is false.
            if (!result.deleteAfter) {
                // The dialog can only be left through its buttons
                AlertDialog(
                    onDismissRequest = {},
                    confirmButton = { SaveExportButton(exportLauncher, result) },
                    dismissButton = { DiscardStagedButton(viewModel) },
                    title = { ExportReadyTitle() },
                    text = { ExportReadyText(result, context) }
                )
            }
        }
        is ExportFailed -> {
            // Reasons are picked by ordinal, so 0 is invalid, 1 is version and 2 is corrupt.
            // Reordering the reason enum's entries changes which message is shown. IoError
            // includes its own message text in the string.
            val message = when (val error = result.error) {
                is ExportError.BackupFailure -> when (error.reason.ordinal) {
                    0 -> stringResource(R.string.import_error_invalid)
                    1 -> stringResource(R.string.import_error_version)
                    2 -> stringResource(R.string.import_error_corrupt)
                    else -> throw NoWhenBranchMatchedException()
                }
                is ExportError.IoError -> stringResource(R.string.import_error_other, error.message)
                else -> throw NoWhenBranchMatchedException()
            }
            AlertDialog(
                onDismissRequest = viewModel::clearError,
                confirmButton = { ResultDismissButton(viewModel) },
                title = { BackupFailedTitle() },
                text = { Text(message) }
            )
        }
        else -> {}
    }
}

/**
 * The weighted column takes all free width, so the chevron always sits at the end. Both icons have
 * no content description, so accessibility services read only the title and subtitle.
 */
@Composable
fun ShowTitledIcon(title: String, subtitle: String, icon: ImageVector, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(Modifier.width(16.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            Text(
                subtitle,
                modifier = Modifier.padding(top = 2.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * The dropdown is open or closed through a local expanded flag. The Box wrapper anchors the
 * DropdownMenu to the row. When enabled is false, the row cannot be tapped, so the menu cannot
 * open.
 */
@Composable
fun <T : Enum<T>> ShowOptionPicker(
    title: String,
    current: T,
    options: List<T>,
    label: @Composable (T) -> String,
    onSelect: (T) -> Unit,
    enabled: Boolean = true,
    leadingIcon: (@Composable (T) -> Unit)? = null,
    trailingIcon: (@Composable (T) -> Unit)? = null
) {
    var expanded by remember { mutableStateOf(false) }

    Box(Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .clickable(enabled = enabled, role = Role.Button, onClick = { expanded = true })
                .alpha(if (enabled) 1f else 0.38f)
                .padding(horizontal = 12.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.bodyLarge)
                Text(
                    label(current),
                    modifier = Modifier.padding(top = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            if (trailingIcon != null) {
                Spacer(Modifier.width(12.dp))
                trailingIcon(current)
            }
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.widthIn(min = 240.dp)
        ) {
            // Choosing an option calls onSelect first and then closes the menu. The option equal
            // to current gets a check mark as its trailing icon. The trailingIcon parameter is
            // drawn only on the row, not in the menu.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(label(option)) },
                    onClick = {
                        onSelect(option)
                        expanded = false
                    },
                    leadingIcon = if (leadingIcon != null) {
                        { leadingIcon(option) }
                    } else null,
                    trailingIcon = if (option == current) {
                        { Icon(Icons.Filled.Check, contentDescription = null) }
                    } else null
                )
            }
        }
    }
}

/**
 * A null page means the home screen only. Setting page to a SettingsPage slides that page over the
 * home Scaffold, which stays composed underneath.
 */
@Composable
fun ShowViewModelHost(viewModel: SettingsViewModel = viewModel()) {
    val homeStatus by viewModel.homeStatus.collectAsState()
    val homeState by viewModel.homeState.collectAsState()
    val stateHolder = rememberSaveableStateHolder()
    // rememberSaveable keeps the open page across activity recreation. lastPage uses plain
    // remember because it only serves the exit animation.
    val page = rememberSaveable { mutableStateOf<SettingsPage?>(null) }
    // Keeps the last opened page so it stays visible while sliding out
    val lastPage = remember { mutableStateOf<SettingsPage?>(null) }
    val currentPage = page.value

    // Only non-null pages are copied. When page goes back to null, lastPage still holds the
    // closing page, so SettingsPageHost has content to draw while sliding out.
    LaunchedEffect(currentPage) {
        if (currentPage != null) lastPage.value = currentPage
    }
    // Back only closes an open page here. With no page open, the handler is disabled and back goes
    // to the next handler.
    BackHandler(enabled = page.value != null) { page.value = null }

    Box(Modifier.fillMaxSize()) {
        Scaffold(
            topBar = { SettingsHomeTopBar() },
            contentWindowInsets = WindowInsets(0, 0, 0, 0)
        ) { padding ->
            SettingsHome(padding, viewModel, homeState, homeStatus, page)
        }
        // The { it } lambda makes the offset equal to the full width, so the page slides in from
        // one edge and out to the same edge. The slide and fade both run for 300ms.
        AnimatedVisibility(
            visible = page.value != null,
            enter = slideInHorizontally(animationSpec = tween(300, easing = FastOutSlowInEasing)) { it } +
                fadeIn(animationSpec = tween(300)),
            exit = slideOutHorizontally(animationSpec = tween(300, easing = FastOutSlowInEasing)) { it } +
                fadeOut(animationSpec = tween(300))
        ) {
            SettingsPageHost(page, lastPage, stateHolder, viewModel)
        }
    }
}

/**
 * Picks one value from a fixed list by slider position, not by value. Labels and the callback
 * always get entries of options.
 */
@Composable
fun ShowSliderPicker(
    title: String,
    value: Number,
    options: List<Number>,
    label: @Composable (Number) -> String,
    onSelect: (Number) -> Unit,
    modifier: Modifier = Modifier
) {
    // An empty list draws nothing, since no index is valid.
    if (options.isEmpty()) return

    // indexOf uses equals on boxed numbers, so value must have the same numeric type as the
    // options. For example, Int 10 does not match Long 10. When there is no match, the last option
    // is shown. With options 5, 10, 15 and value 12, index is -1, then 2, and the label reads 15.
    var index = options.indexOf(value)
    if (index < 0) index = options.lastIndex
    // Keyed on index, so a new value from outside resets the drag position. Without the key, the
    // slider would keep showing an older local pick.
    val sliderIndex = remember(index) { mutableIntStateOf(index) }
    // The index is clamped again in case options shrank while the remembered index stayed the
    // same.
    val shownIndex = sliderIndex.intValue.coerceIn(0, options.lastIndex)

    Column(modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.width(12.dp))
            Text(
                label(options[shownIndex]),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // With a single option, only the title and its label are shown, since a zero-width range
        // has nothing to slide.
        if (options.size > 1) {
            // steps counts the stops between the two ends, so 5 options give 3 steps and positions
            // 0 to 4. Dragging only moves the local index. onSelect fires once, when the drag
            // ends, and only if the chosen entry differs from value.
            Slider(
                value = shownIndex.toFloat(),
                onValueChange = { f ->
                    sliderIndex.intValue = f.roundToInt().coerceIn(0, options.lastIndex)
                },
                modifier = Modifier.fillMaxWidth(),
                valueRange = 0f..options.lastIndex.toFloat(),
                steps = (options.size - 2).coerceAtLeast(0),
                onValueChangeFinished = {
                    val selected = options[sliderIndex.intValue.coerceIn(0, options.lastIndex)]
                    if (selected != value) onSelect(selected)
                }
            )
        }
    }
}

/**
 * The scaffold's inner padding is applied before verticalScroll, so content scrolls below the top
 * bar. Passing a scrollState from outside lets the caller keep or read the scroll position.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShowScaffold(
    title: String,
    onBack: () -> Unit,
    scrollState: ScrollState = rememberScrollState(),
    content: @Composable ColumnScope.() -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        Column(Modifier.padding(padding).verticalScroll(scrollState), content = content)
    }
}

/**
 * The whole row is the toggle, with the Switch role, and it plays the haptic click before calling
 * onCheckedChange.
 */
@Composable
fun ShowSwitchItem(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    description: String? = null
) {
    val haptics = rememberHaptics()
    Row(
        modifier = modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .toggleable(
                value = checked,
                role = Role.Switch,
                onValueChange = {
                    haptics.click()
                    onCheckedChange(it)
                }
            )
            .padding(horizontal = 12.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The end gap before the switch is added only when a description is present.
        Column(
            modifier = Modifier.weight(1f)
                .then(if (description != null) Modifier.padding(end = 12.dp) else Modifier)
        ) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            if (description != null) {
                Text(
                    description,
                    modifier = Modifier.padding(top = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        // A null onCheckedChange makes the Switch draw state only. Taps go to the row's
        // toggleable, so one tap triggers one change.
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * Returns activeLabel while status is Preparing for this target, and export_saving while it is
 * SavingState for this target. Otherwise it returns idleLabel. For example, Preparing for a
 * different target yields idleLabel.
 */
@Composable
fun statusLabel(status: ExportState, target: BackupTarget, activeLabel: Int, idleLabel: Int): String =
    if (status is Preparing && status.kind == target) {
        stringResource(activeLabel)
    } else if (status is SavingState && status.kind == target) {
        stringResource(R.string.export_saving)
    } else {
        stringResource(idleLabel)
    }
