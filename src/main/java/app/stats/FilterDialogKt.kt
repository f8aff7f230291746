/*
 * Builds a filter bottom sheet for choosing a time range, platforms and content types, and hands
 * the choices back through callbacks. FilterDialog unpacks a HomeFilter into FilterDialogContent,
 * which copies the values into local Compose state and edits only that copy until the confirm
 * button passes it to onApply. Types depend on platforms: the type row lists only types whose
 * platform is selected, and toggling any platform empties the type selection. Each time bound is
 * set in two steps, a Material date picker followed by a framework time picker, and is stored as
 * epoch millis in the system zone.
 */
package app.stats

import android.app.TimePickerDialog
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.backup.HomeFilter
import app.labels.LabelResolver
import app.metadata.RecordSources
import app.palette.CardColors
import app.palette.ColorSchemeProvider
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset

/**
 * Selectable chip that shows a check icon while selected. When platform card colors are given,
 * they replace the theme's secondary container colors, and a selected chip also gets a 1 dp border
 * in the unselected color at half alpha. Without them it falls back to the theme colors and the
 * default chip border.
 */
@Composable
fun FilterToggleChip(selected: Boolean, onClick: () -> Unit, label: String, cardColors: CardColors?) {
    FilterChip(
        selected = selected, onClick = onClick,
        label = { Text(label) },
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = cardColors?.selected ?: MaterialTheme.colorScheme.secondaryContainer,
            selectedLabelColor = cardColors?.unselected ?: MaterialTheme.colorScheme.onSecondaryContainer,
            selectedLeadingIconColor = cardColors?.unselected ?: MaterialTheme.colorScheme.onSecondaryContainer),
        border = if (selected && cardColors != null) BorderStroke(1.dp, cardColors.unselected.copy(alpha = 0.5f)) else FilterChipDefaults.filterChipBorder(enabled = true, selected = selected),
        leadingIcon = if (selected) { { Icon(Icons.Filled.Check, contentDescription = null) } } else null)
}

/**
 * Resolves a display label in three steps: the platform entry's label, then the fallback map, then
 * the raw key. An unknown key such as "xyz" is shown as "xyz".
 */
fun getPlatformLabel(platform: String): String {
    return LabelResolver.platforms[platform]?.label ?: LabelResolver.fallbacks[platform] ?: platform
}

/**
 * Thin adapter that maps a HomeFilter's fields onto FilterDialogContent and passes onReset through
 * as the clear action.
 */
@Composable
fun FilterDialog(
    filter: HomeFilter,
    availablePlatforms: List<String>,
    availableRecordTypes: List<String>,
    onDismiss: () -> Unit,
    onApply: (Long?, Long?, Set<String>, Set<String>) -> Unit,
    onReset: () -> Unit
) {
    FilterDialogContent(
        initialStart = filter.startMillis,
        initialEnd = filter.endMillis,
        initialPlatforms = filter.platforms,
        initialTypes = filter.types,
        availablePlatforms = availablePlatforms,
        availableTypes = availableRecordTypes,
        onDismiss = onDismiss,
        onApply = onApply,
        onClear = onReset)
}

/**
 * All initial values are read with remember and no keys, so they only seed state on first
 * composition; a new filter passed in while the sheet stays shown does not reset the edits.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("AssignedValueIsNeverRead")
@Composable
fun FilterDialogContent(
    initialStart: Long?,
    initialEnd: Long?,
    initialPlatforms: Set<String>,
    initialTypes: Set<String>,
    availablePlatforms: List<String>,
    availableTypes: List<String>,
    onDismiss: () -> Unit,
    onApply: (Long?, Long?, Set<String>, Set<String>) -> Unit,
    onClear: () -> Unit
) {
    val context = LocalContext.current
    // The dark flag is passed to every RecordSources.cardColors call, so chip colors follow the
    // current scheme.
    val isDark = ColorSchemeProvider.isDark()
    // The zone is captured once, and the same zone is used both to show a stored bound in the
    // picker and to build millis from the chosen date and time.
    val zoneId = remember { ZoneId.systemDefault() }
    val sheetState = rememberModalBottomSheetState()
    val scrollState = rememberScrollState()

    var startMillis by remember { mutableStateOf(initialStart) }
    var endMillis by remember { mutableStateOf(initialEnd) }
    var selectedPlatforms by remember { mutableStateOf(initialPlatforms) }
    // Types are only kept when they belong to one of the initially selected platforms.
    var selectedTypes by remember {
        // With no initial platforms the set starts empty, whatever initialTypes holds. Example:
        // types {a, b} where only a's platform is selected start as {a}.
        mutableStateOf(if (initialPlatforms.isEmpty()) emptySet() else initialTypes.filter { RecordSources.platformOf(it) in initialPlatforms }.toSet())
    }
    // Recomputed whenever availableTypes or the platform selection changes; with no platform
    // selected the type row stays empty.
    val visibleTypes = remember(availableTypes, selectedPlatforms) {
        if (selectedPlatforms.isEmpty()) emptyList() else availableTypes.filter { RecordSources.platformOf(it) in selectedPlatforms }
    }

    // One date dialog serves both bounds. editingStart decides which bound it edits, and
    // showDatePicker only controls whether it is visible.
    var editingStart by remember { mutableStateOf(true) }
    var showDatePicker by remember { mutableStateOf(false) }

    // Null bounds stay null so the button falls back to its placeholder label. The formatter uses
    // the default locale and JVM default zone and only runs again when the bound changes.
    val startText = remember(startMillis) {
        startMillis?.let { java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(java.util.Date(it)) }
    }
    val endText = remember(endMillis) {
        endMillis?.let { java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(java.util.Date(it)) }
    }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(modifier = Modifier.fillMaxWidth().verticalScroll(scrollState).padding(20.dp)) {
            Text("筛选", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(16.dp))
            Text("时间范围", style = MaterialTheme.typography.titleSmall)
            Spacer(modifier = Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                // editingStart is set before the dialog is shown so the picker block below reads
                // and writes the correct bound.
                OutlinedButton(onClick = { editingStart = true; showDatePicker = true }, modifier = Modifier.weight(1f)) {
                    Text(startText ?: "开始日期")
                }
                Spacer(modifier = Modifier.width(8.dp))
                // Clearing sets the bound to null, which the button shows as the placeholder and
                // onApply receives unchanged.
                IconButton(onClick = { startMillis = null }) { Icon(Icons.Filled.Clear, "清除") }
            }
            Spacer(modifier = Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                OutlinedButton(onClick = { editingStart = false; showDatePicker = true }, modifier = Modifier.weight(1f)) {
                    Text(endText ?: "结束日期")
                }
                Spacer(modifier = Modifier.width(8.dp))
                IconButton(onClick = { endMillis = null }) { Icon(Icons.Filled.Clear, "清除") }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Text("平台", style = MaterialTheme.typography.titleSmall)
            Spacer(modifier = Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically, modifier = Modifier.horizontalScroll(rememberScrollState())) {
                // Toggling any platform, on or off, empties the type selection, so selected types
                // can never point at a platform that is no longer selected, but types of platforms
                // that stay selected are dropped as well.
                availablePlatforms.forEach { p -> run { val c = RecordSources.cardColors(p, isDark); FilterToggleChip(selected = p in selectedPlatforms, onClick = { selectedPlatforms = if (p in selectedPlatforms) selectedPlatforms - p else selectedPlatforms + p; selectedTypes = emptySet() }, label = getPlatformLabel(p), cardColors = c) } }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Text("内容类型", style = MaterialTheme.typography.titleSmall)
            Spacer(modifier = Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically, modifier = Modifier.horizontalScroll(rememberScrollState())) {
                // Each type chip is colored and labelled by the platform that
                // RecordSources.platformOf gives for it.
                visibleTypes.forEach { t -> val p = RecordSources.platformOf(t); val c = RecordSources.cardColors(p, isDark)
                    FilterToggleChip(selected = t in selectedTypes, onClick = { selectedTypes = if (t in selectedTypes) selectedTypes - t else selectedTypes + t },
                        label = LabelResolver.typeLabel(p, t), cardColors = c) }
            }
            Spacer(modifier = Modifier.height(20.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                // Only the callback runs here; the sheet's local selections are left as they are.
                TextButton(onClick = onClear) { Text("清空") }
                Spacer(modifier = Modifier.width(8.dp))
                // Passes the local copy as it stands, with either bound possibly null; the sheet
                // does not dismiss itself, so closing it is up to the caller.
                FilledTonalButton(onClick = { onApply(startMillis, endMillis, selectedPlatforms, selectedTypes) }) { Text("确定") }
            }
        }
    }

    // Because this block leaves composition when hidden, the remembered picker state is created
    // fresh each time the dialog opens.
    if (showDatePicker) {
        // The Material picker works with UTC-midnight millis, so the stored instant is first
        // reduced to its local calendar date. A bound at 00:30 local time in UTC+8 falls on the
        // previous UTC day; going through the local date keeps the picker on the same calendar
        // day.
        val initialPickerMillis = (if (editingStart) startMillis else endMillis)?.let {
            Instant.ofEpochMilli(it).atZone(zoneId).toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        }
        // When the bound being edited is null, the picker opens on the current moment.
        val datePickerState = rememberDatePickerState(initialSelectedDateMillis = initialPickerMillis ?: System.currentTimeMillis())
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    val selectedDate = datePickerState.selectedDateMillis
                    showDatePicker = false
                    if (selectedDate != null) {
                        // The picker reports the date at UTC midnight; the time is picked next and combined in the local zone.
                        val date = Instant.ofEpochMilli(selectedDate).atZone(ZoneOffset.UTC).toLocalDate()
                        // The framework time picker opens at 00:00 in 24-hour mode. If it is
                        // cancelled, the listener never runs and the bound keeps its old value
                        // even though a date was confirmed.
                        TimePickerDialog(context, { _, hour, minute ->
                            val millis = date.atTime(hour, minute).atZone(zoneId).toInstant().toEpochMilli()
                            // editingStart is read when the time is chosen, after the date dialog
                            // has already closed; the result is the local date and time turned
                            // into epoch millis in the captured zone.
                            if (editingStart) startMillis = millis else endMillis = millis
                        }, 0, 0, true).show()
                    }
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { showDatePicker = false }) { Text("取消") } }
        ) {
            DatePicker(state = datePickerState)
        }
    }
}
