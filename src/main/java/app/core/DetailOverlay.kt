package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import app.backup.RecordHistoryViewModel

/**
 * Hosts the home list under the record-detail overlay. The records that [viewModel] holds are shown
 * over [content] by the detail screens' overlay (DetailOverlayHost.kt, with DetailOverlayContent),
 * which joins with them; until then only the list is drawn.
 */
@Composable
fun DetailOverlayHost(viewModel: RecordHistoryViewModel, content: @Composable () -> Unit) {
    Box { content() }
}
