/*
 * Shows the hooking framework's status as a card with three looks: active, loading (the
 * InitialStatus value) and inactive for any other status. Only the active card can be tapped. A
 * tap flips a saveable expanded flag, which turns the arrow and shows chips for the host apps. The
 * colour, icon, title and subtitle are each chosen by the same checks in the same order: active
 * first, then loading, then everything else.
 */
package app.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.backup.ActiveFramework
import app.backup.FrameworkInfo
import app.backup.InitialStatus
import app.labels.LabelResolver
import com.dalvalor.indexrecord.R

/**
 * The module's status as ModuleLoader last read it from the framework service: active (the
 * framework's name and version, and on a tap the host apps in its scope), not active, or not read
 * yet.
 */
@Composable
fun ModuleStatusCard(status: FrameworkInfo, modifier: Modifier = Modifier) {
    // rememberSaveable keeps the expanded flag across configuration changes.
    val expanded = rememberSaveable { mutableStateOf(false) }
    // as? gives null for any status that is not an ActiveFramework, and that null is what marks
    // the card as loading or inactive.
    val active = status as? ActiveFramework
    // Loading is matched by equality with InitialStatus; every other status that is not active
    // gets the inactive look.
    val loading = status == InitialStatus
    val colors = MaterialTheme.colorScheme
    // Turns the arrow 180 degrees when the scope is shown.
    val arrowRotation = animateFloatAsState(if (expanded.value) 180f else 0f, label = "moduleArrow")
    Card(
        onClick = { expanded.value = !expanded.value },
        modifier = modifier.fillMaxWidth(),
        // Only an active module has a scope to show.
        enabled = active != null,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = when {
                // The card is enabled only when active, so this is the colour seen in the active
                // case. The disabled colours set below give the loading and inactive looks.
                active != null -> colors.primaryContainer.copy(alpha = 0.5f)
                loading -> colors.surfaceVariant
                else -> colors.errorContainer.copy(alpha = 0.4f)
            },
            disabledContainerColor = if (loading) colors.surfaceVariant else colors.errorContainer.copy(alpha = 0.4f),
            disabledContentColor = colors.onSurface,
        ),
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    when {
                        active != null -> Icons.Filled.CheckCircle
                        loading -> Icons.Filled.HourglassEmpty
                        else -> Icons.Filled.Cancel
                    },
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = when {
                        active != null -> colors.primary
                        loading -> colors.onSurfaceVariant
                        else -> colors.error
                    },
                )
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    val title = when {
                        active != null -> stringResource(R.string.module_active_title, active.name)
                        loading -> stringResource(R.string.module_loading_title)
                        else -> stringResource(R.string.module_inactive_title)
                    }
                    Text(title, style = MaterialTheme.typography.titleMedium)
                    // The version follows the count in brackets when the framework gave one:
                    // 3 apps and no version give "3" and "".
                    val subtitle = when {
                        active != null -> stringResource(
                            R.string.module_active_desc, active.items.size, active.detail?.let { " ($it)" } ?: "",
                        )
                        loading -> stringResource(R.string.module_loading_desc)
                        else -> stringResource(R.string.module_inactive_desc)
                    }
                    Text(
                        subtitle,
                        modifier = Modifier.padding(top = 2.dp),
                        color = colors.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The arrow is drawn only for an active module, the one case where the card
                // responds to taps.
                if (active != null) {
                    Icon(
                        Icons.Filled.ExpandMore,
                        contentDescription = stringResource(
                            if (expanded.value) R.string.module_details_collapse else R.string.module_details_expand,
                        ),
                        modifier = Modifier.rotate(arrowRotation.value),
                        tint = colors.onSurfaceVariant,
                    )
                }
            }
            // Without an active status the expanding part is not composed at all, so a saved
            // expanded flag does nothing until the module is active again.
            if (active != null) {
                AnimatedVisibility(
                    visible = expanded.value,
                    enter = fadeIn() + expandVertically(),
                    exit = fadeOut() + shrinkVertically(),
                ) {
                    // One chip per host app in the scope, named by its platform where it has one.
                    FlowRow(
                        Modifier.padding(top = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The chips have an empty onClick and only display names. An app with no
                        // entry in LabelResolver.fallbacks is shown under its own name.
                        active.items.forEach { app ->
                            SuggestionChip(onClick = {}, label = { Text(LabelResolver.fallbacks[app] ?: app) })
                        }
                    }
                }
            }
        }
    }
}
