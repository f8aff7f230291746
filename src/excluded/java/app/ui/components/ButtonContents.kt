package app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.core.StringResources
import z.r_2

/**
 * Each lambda is created once, so every use passes the same instance.
 */
object ButtonContents {

    val EmptyContent: @Composable RowScope.() -> Unit = {}

    val OutlinedButtonContent: @Composable RowScope.() -> Unit = {
        Text(StringResources.load(2131624155))
    }

    val ButtonContent: @Composable RowScope.() -> Unit = {
        Text(StringResources.load(2131624154))
    }

    val TextButtonContent: @Composable RowScope.() -> Unit = {
        Text(StringResources.load(2131624016))
    }

    val TextButtonAltContent: @Composable RowScope.() -> Unit = {
        Text(StringResources.load(2131623994))
    }

    val SpacerContent: @Composable RowScope.() -> Unit = {}

    /**
     * Its receiver is r_2, not RowScope, so it fits only slots that take that scope.
     */
    val ScrimContent: @Composable r_2.() -> Unit = {}
}
