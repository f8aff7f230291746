package app.core

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import app.backup.HistoryEntry
import app.backup.RecordHistoryViewModel
import app.detail.DetailOverlayContent

/**
 * Hosts [content] under the record-detail overlay: while [viewModel] holds a record, its detail
 * slides and fades in over the content, which scales to 0.85 and shifts left by 0.35 of its width
 * behind it (the readable form of DetailOverlayHost.kt).
 */
@Composable
fun DetailOverlayHost(viewModel: RecordHistoryViewModel, content: @Composable () -> Unit) {
    val holder = rememberSaveableStateHolder()
    // The top of the stack drives visibility; an empty stack hides the overlay.
    val entry = viewModel.entries.lastOrNull()
    val visible = entry != null
    // The last shown entry stays on screen while the overlay leaves.
    val shown = remember { mutableStateOf<HistoryEntry?>(null) }
    if (entry != null) shown.value = entry
    val transition = updateTransition(visible, "DetailOverlayTransition")
    val offset by transition.animateFloat({ tween(300, easing = FastOutSlowInEasing) }, "offset") { if (it) -0.35f else 0f }
    val scale by transition.animateFloat({ tween(300, easing = FastOutSlowInEasing) }, "scale") { if (it) 0.85f else 1f }
    Box(Modifier.fillMaxSize()) {
        // Only the content underneath is transformed; the overlay draws on top of it as it is.
        Box(Modifier.fillMaxSize().graphicsLayer { translationX = offset * size.width; scaleX = scale; scaleY = scale }) {
            content()
        }
        transition.AnimatedVisibility(
            visible = { it },
            enter = slideInHorizontally(tween(300, easing = FastOutSlowInEasing)) { it } + fadeIn(tween(300)),
            exit = slideOutHorizontally(tween(300, easing = FastOutSlowInEasing)) { it } + fadeOut(tween(300)),
        ) {
            DetailOverlayContent(entry, visible, viewModel, shown, viewModel.mode.value, holder)
        }
    }
}
