/*
 * Compose UI for the home screen. HomeScreen collects the view model's flows and passes them to
 * HomeContent inside a Scaffold. It also owns a local flag that shows LoadingDialog when the top
 * bar asks for it. LoadingIndicator and LoadingDialog pick between the processing and
 * all-processed strings from the same isRefreshing value, so the inline text and the dialog text
 * always agree.
 */
package app.stats

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.backup.HomeViewModel
import com.dalvalor.indexrecord.R

@Composable
fun LoadingIndicator(
    isRefreshing: Boolean,
    description: String,
    modifier: Modifier = Modifier,
) {
    // A polite live region lets accessibility services announce the switch between processing and
    // all processed without interrupting speech already in progress.
    Column(
        modifier = modifier
            .padding(vertical = 12.dp)
            .semantics { liveRegion = LiveRegionMode.Polite },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The caller's description becomes the spinner's spoken accessibility label.
        CircularProgressIndicator(
            modifier = Modifier.semantics { contentDescription = description },
        )
        Text(
            text = if (isRefreshing) stringResource(R.string.overview_processing) else stringResource(R.string.overview_all_processed),
            modifier = Modifier.padding(top = 12.dp),
        )
    }
}

@Composable
fun LoadingDialog(
    isRefreshing: Boolean,
    onDismiss: () -> Unit,
) {
    // Tapping OK, pressing back and tapping outside the dialog all call onDismiss, so the caller
    // alone decides when the dialog closes.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(android.R.string.ok))
            }
        },
        title = { Text(stringResource(android.R.string.dialog_alert_title)) },
        text = {
            Text(if (isRefreshing) stringResource(R.string.overview_processing) else stringResource(R.string.overview_all_processed))
        },
    )
}

@Composable
fun HomeScreen(viewModel: HomeViewModel = viewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    val overview by viewModel.overview.collectAsState()
    // recordCount is collected with an explicit initial value of 0L, so the first composition
    // shows zero before the flow emits anything.
    val recordCount by viewModel.recordCount.collectAsState(initial = 0L)
    val recentRecords by viewModel.recentRecords.collectAsState()
    val status = uiState.status
    val scrollState = rememberScrollState()
    val compactMode = viewModel.compactMode
    // The reference is remembered per view model, so each recomposition passes the same function
    // reference instead of creating a new bound reference.
    val onRefresh = remember(viewModel) { viewModel::refresh }
    // This is a screen-local dialog flag: the top bar sets it to true and the dialog's dismiss
    // sets it to false. Because it uses remember rather than rememberSaveable, it survives
    // recomposition but not a configuration change.
    var showDialog by remember { mutableStateOf(false) }

    if (showDialog) {
        LoadingDialog(
            isRefreshing = uiState.isRefreshing,
            onDismiss = { showDialog = false },
        )
    }

    Scaffold(
        topBar = { HomeTopBar(onShowDialog = { showDialog = true }) },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { innerPadding ->
        HomeContent(
            innerPadding = innerPadding,
            viewModel = viewModel,
            recordCount = recordCount,
            recentRecords = recentRecords,
            scrollState = scrollState,
            uiState = uiState,
            overview = overview,
            status = status,
            compactMode = compactMode,
            onRefresh = onRefresh,
        )
    }
}
