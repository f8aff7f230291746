package app.stats

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import holder.ContentHolder

// Two composables that stood at the end of ImageComposablesKt.kt. Nothing calls them, and
// holder.ContentHolder is defined nowhere.

/**
 * 通过 [local] 向内容提供一个记住的 [ContentHolder]。
 */
@Composable
fun DetailContainer(
    modifier: Modifier,
    local: ProvidableCompositionLocal<ContentHolder>,
    content: @Composable () -> Unit,
) {
    val overlayState = remember { mutableStateOf<Any?>(null) }
    // The provided holder wraps an empty lambda. The content below is composed directly inside the
    // Box, not through the holder.
    val holder = rememberContentHolder {}
    CompositionLocalProvider(local provides holder) {
        Box(modifier = modifier) {
            content()
        }
    }
}

/**
 * 按内容记住一个 [ContentHolder]，离开组合时释放。
 */
@Composable
fun rememberContentHolder(content: @Composable () -> Unit): ContentHolder {
    // The holder is keyed on the content lambda. A different lambda instance creates a new holder.
    val holder = remember(content) { ContentHolder(content) }
    // Keyed on the holder, so a replaced or departing holder is disposed exactly once.
    DisposableEffect(holder) {
        onDispose { holder.dispose() }
    }
    return holder
}
