/*
 * Shows the update flow in two places: a dialog driven by LocaleViewModel's result, download-error
 * and file flows, and a settings page whose card reads the same result flow. The dialog collects
 * the three view-model flows and the proxy preference. It restarts a side-effect job whenever one
 * of those values changes, and draws the dialog only while the result is an AvailableState. The
 * settings card shows whether a check is running and edits the check frequency and proxy flag
 * through the view model, with their shown values read from UpdatePrefs.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.content.ContentFormat
import app.settings.ShowOptionPicker
import app.settings.ShowScaffold
import app.settings.ShowSwitchItem
import app.update.AvailableState
import app.update.ErrorToastJob
import app.update.CheckingState
import app.update.InstallApkJob
import app.update.LocaleViewModel
import app.update.MessageToastJob
import app.update.SkipVersionAction
import app.update.UpdateFrequency
import app.update.UpdatePrefs
import com.dalvalor.indexrecord.R
import kotlinx.coroutines.CoroutineScope
import markdown.Markdown

/** The update dialog, hosted by the app's scaffold over the app-wide [LocaleViewModel]. */
object UpdateScreen {
    /**
     * The update's messages (no update, check failed, download failed), the hand-over of a
     * downloaded APK to the installer, and while a version is offered the dialog: its version and
     * changelog, the download with its progress, skip and later.
     */
    @JvmStatic
    @Composable
    fun Content(viewModel: LocaleViewModel) {
        // The context is captured once and shared by the toast jobs, the install job, the download
        // page and startDownload.
        val context = LocalContext.current
        val state = viewModel.result.collectAsState()
        val downloadError = viewModel.downloadError.collectAsState()
        val file = viewModel.fileState.collectAsState()
        // onFallback reads useProxy.value only when it runs, so a proxy change made after the
        // dialog opened is still used.
        val useProxy = UpdatePrefs.useGithubProxyFlow.collectAsState()
        // Without install permission the download is opened in the browser instead.
        val onFallback = {
            (viewModel.result.value as? AvailableState)?.let { viewModel.openDownloadPage(it.info, useProxy.value, context) }
        }
        // Each effect is keyed on one collected value, so its job runs on first composition and is
        // cancelled and started again whenever that value changes. The jobs receive the State
        // objects, not snapshots of their values.
        LaunchedEffect(state.value) { runJob(ErrorToastJob(context, viewModel, state, null)) }
        LaunchedEffect(downloadError.value) { runJob(MessageToastJob(context, viewModel, downloadError, null)) }
        // InstallApkJob is the only job given onFallback.
        LaunchedEffect(file.value) { runJob(InstallApkJob(viewModel, context, onFallback, file, null)) }

        // Every result other than AvailableState returns here, after the three effects are set up,
        // so toasts and installs still run while no dialog is shown.
        val available = state.value as? AvailableState ?: return
        val info = available.info
        // progress is null before a download starts and negative while the size is unknown.
        // Otherwise it is a percentage: for example, 45 fills the bar to 0.45.
        val progress = available.progress
        // Tapping outside the dialog and the later button both call dismiss.
        AlertDialog(
            onDismissRequest = viewModel::dismiss,
            title = { Text(stringResource(R.string.update_available, info.versionName)) },
            text = {
                Column {
                    // A blank changelog is replaced by the no-changelog string, and the Markdown
                    // view is capped at 320dp tall.
                    Markdown(
                        info.changelog.ifBlank { stringResource(R.string.update_no_changelog) },
                        Modifier.heightIn(max = 320.dp),
                        contentFormat = ContentFormat.MARKDOWN,
                    )
                    // -1: the download's size is unknown.
                    when {
                        // No bar before a download, an indeterminate bar for any negative value,
                        // and a determinate bar otherwise.
                        progress == null -> {}
                        progress < 0 -> LinearProgressIndicator(Modifier.fillMaxWidth().padding(top = 12.dp))
                        else -> LinearProgressIndicator({ progress / 100f }, Modifier.fillMaxWidth().padding(top = 12.dp))
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { viewModel.startDownload(context, onFallback) }, enabled = progress == null) {
                    // The button stays disabled once progress is non-null. Its label then shows
                    // the progress, with negative values raised to 0, so -1 shows as 0.
                    Text(
                        if (progress == null) stringResource(R.string.update_download)
                        else stringResource(R.string.update_downloading, progress.coerceAtLeast(0)),
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { SkipVersionAction(viewModel, 0).invoke() }) { Text(stringResource(R.string.update_skip)) }
                TextButton(onClick = viewModel::dismiss) { Text(stringResource(R.string.update_later)) }
            },
        )
    }

    /** Runs a decompiled effect body (ErrorToastJob, MessageToastJob, InstallApkJob) in [this] effect. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun CoroutineScope.runJob(job: Any) = (job as suspend CoroutineScope.() -> Unit).invoke(this)
}

/** The settings page of the update: the check, its frequency and the download proxy. */
@Composable
fun UpdateSettingsScreen(onBack: () -> Unit) {
    ShowScaffold(title = stringResource(R.string.update_settings_title), onBack = onBack) {
        // The card's LocaleViewModel comes from viewModel(), scoped to the nearest
        // ViewModelStoreOwner, inside the shared settings scaffold.
        UpdateCard(viewModel())
    }
}

/**
 * The update card: a tap checks by hand (its line says so while a check runs, else the current
 * version), the automatic check's frequency, and whether downloads go through the GitHub proxy.
 */
@Composable
fun UpdateCard(viewModel: LocaleViewModel) {
    val state = viewModel.result.collectAsState()
    val frequency = UpdatePrefs.checkFrequencyFlow.collectAsState()
    val useProxy = UpdatePrefs.useGithubProxyFlow.collectAsState()
    // clickable sits between clip and padding, so the ripple is clipped to the rounded shape and
    // covers the padded area as well as the text.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .clickable { SkipVersionAction(viewModel, 1).invoke() }
            .padding(horizontal = 12.dp, vertical = 16.dp),
    ) {
        Text(stringResource(R.string.update_check), style = MaterialTheme.typography.bodyLarge)
        // Only CheckingState swaps in the checking text. Every other state shows the
        // current-version text with a fixed version string.
        Text(
            if (state.value is CheckingState) stringResource(R.string.update_checking)
            else stringResource(R.string.update_current_version, "0.11.0"),
            Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // The picker offers every UpdateFrequency entry, labels each through frequencyLabel and passes
    // the choice to setUpdateCheckFrequency. The shown value is whatever checkFrequencyFlow
    // currently holds.
    ShowOptionPicker(
        stringResource(R.string.update_check_frequency), frequency.value, UpdateFrequency.entries,
        { frequencyLabel(it) }, viewModel::setUpdateCheckFrequency,
    )
    // The switch shows the proxy flag from UpdatePrefs and sends changes through the view model.
    // The dialog's onFallback reads the same flag.
    ShowSwitchItem(stringResource(R.string.update_use_github_proxy), useProxy.value, viewModel::setUseGithubProxy)
}

/**
 * Maps each frequency to its string resource. It is composable because stringResource needs
 * composition. The when is exhaustive, so a new UpdateFrequency entry needs a string here.
 */
@Composable
private fun frequencyLabel(frequency: UpdateFrequency): String = stringResource(
    when (frequency) {
        UpdateFrequency.NEVER -> R.string.update_frequency_never
        UpdateFrequency.DAILY -> R.string.update_frequency_daily
        UpdateFrequency.WEEKLY -> R.string.update_frequency_weekly
    },
)
