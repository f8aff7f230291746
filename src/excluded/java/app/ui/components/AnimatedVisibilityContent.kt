/*
 * Shows a ProcessingIndicator inside an animated-visibility scope, reading the count from
 * countState during composition so a change to it recomposes the indicator.
 */
package app.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import app.capture.ProcessingState
import app.stats.ProcessingIndicator

@Composable
fun AnimatedVisibilityScope.AnimatedVisibilityContent(
    content: ProcessingState,
    seed: Long,
    expanded: Boolean,
    countState: MutableIntState,
) {
    ProcessingIndicator(content, seed, countState.intValue, expanded)
}
