@file:JvmName("ScreenUiKt")
@file:JvmMultifileClass

package app.settings

// The update download card of ScreenUiKt.kt, parted from it so that the data tab's and the settings
// pages build (the settings pages stand in SettingsPages.kt).

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.backup.DownloadFailed
import app.backup.DownloadMissing
import app.backup.DownloadReady
import app.backup.DownloadStatus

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
