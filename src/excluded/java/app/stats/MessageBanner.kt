/*
 * Defines an abstract receiver for CoolapkMetadata events and Throwable errors. Its companion
 * holds a static, mutable toastHost and a composable that shows a ChipRowContent with an
 * animation. The composable takes only plain parameters and does not touch either callback or
 * toastHost.
 */
package app.stats

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.bootstrap.ComponentFactory
import app.metadata.CoolapkMetadata
import app.ui.components.ChipRowContent

abstract class MessageBanner {
    abstract fun onEvent(event: CoolapkMetadata)

    abstract fun onError(error: Throwable)

    companion object {
        // A single static slot shared across all instances. It starts as null and can be
        // reassigned from Kotlin or Java.
        @JvmField
        var toastHost: ComponentFactory? = null

        // Fades and slides the banner vertically in and out.
        @Composable
        @JvmStatic
        fun AnimatedMessageBanner(visible: Boolean, message: String, isError: Boolean, action: (() -> Unit)?, modifier: Modifier) {
            // The lambdas return the negated full height, so the banner slides down from above its
            // own top edge on enter and leaves upward on exit.
            AnimatedVisibility(
                visible = visible, modifier = modifier,
                enter = fadeIn() + slideInVertically(initialOffsetY = { -it }),
                exit = fadeOut() + slideOutVertically(targetOffsetY = { -it })
            ) {
                ChipRowContent(action, message, isError)
            }
        }
    }
}
