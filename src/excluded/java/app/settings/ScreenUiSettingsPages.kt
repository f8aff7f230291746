@file:JvmName("ScreenUiKt")
@file:JvmMultifileClass

package app.settings

// The settings pages of ScreenUiKt.kt (general, details, advanced, notes, the update download card),
// parted from it so that the data tab's pages build; they join the build with the settings pages.

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.backup.DownloadFailed
import app.backup.DownloadMissing
import app.backup.DownloadReady
import app.backup.DownloadStatus
import app.backup.SettingsViewModel

@Composable
fun SettingsContent(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val generalMode by viewModel.generalMode.collectAsState()
    val generalOptions by viewModel.generalOptions.collectAsState()
    val generalFlags by viewModel.generalFlags.collectAsState()
    val generalOrder by viewModel.generalOrder.collectAsState()
    val generalExtras by viewModel.generalExtras.collectAsState()
    ShowScaffold(
        title = stringResource(2131624386),
        onBack = onBack
    ) {
        SettingsContentItems(viewModel, generalMode, generalOptions, generalFlags, generalOrder, generalExtras)
    }
}

@Composable
fun ShowStatusIcon(status: DownloadStatus, modifier: Modifier = Modifier) {
    val expanded = remember { mutableStateOf(false) }
    val isReady = status is DownloadReady
    // Only the three known statuses are handled. Any other subtype throws.
    val containerColor = when (status) {
        is DownloadReady -> MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f)
        is DownloadFailed -> MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.4f)
        is DownloadMissing -> MaterialTheme.colorScheme.surfaceVariant
        else -> throw NoWhenBranchMatchedException()
    }
    // Turns the arrow 180 degrees when expanded and back to 0 when collapsed.
    val arrowRotation = animateFloatAsState(
        targetValue = if (expanded.value) 180f else 0f,
        label = "arrowRotation"
    )
    // Only a ready status can be expanded
    Card(
        onClick = { if (isReady) expanded.value = !expanded.value },
        modifier = modifier.fillMaxWidth(),
        enabled = isReady,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = containerColor)
    ) {
        StatusCardContent(isReady, status, expanded, arrowRotation)
    }
}

@Composable
fun ShowDetailsScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val detailsMode by viewModel.detailsMode.collectAsState()
    val detailsOptions by viewModel.detailsOptions.collectAsState()
    val detailsFlags by viewModel.detailsFlags.collectAsState()
    val detailsOrder by viewModel.detailsOrder.collectAsState()
    val detailsExtras by viewModel.detailsExtras.collectAsState()
    ShowScaffold(title = stringResource(2131624392), onBack = onBack) {
        ShowDetailsContent(viewModel, detailsMode, detailsOptions, detailsFlags, detailsOrder, detailsExtras)
    }
}

@Composable
fun ShowAdvancedScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val advancedMode by viewModel.advancedMode.collectAsState()
    val advancedOptions by viewModel.advancedOptions.collectAsState()
    val advancedFlags by viewModel.advancedFlags.collectAsState()
    val advancedOrder by viewModel.advancedOrder.collectAsState()
    val advancedExtras by viewModel.advancedExtras.collectAsState()
    val advancedLevel by viewModel.advancedLevel.collectAsState()
    ShowScaffold(title = stringResource(2131624394), onBack = onBack) {
        ShowAdvancedContent(
            viewModel, advancedMode, advancedOptions, advancedFlags, advancedOrder,
            context, advancedExtras, advancedLevel
        )
    }
}

@Composable
fun ShowNotesScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val notesState by viewModel.notesState.collectAsState()
    ShowScaffold(title = stringResource(2131624396), onBack = onBack) {
        ShowNotesContent(viewModel, notesState)
    }
}
