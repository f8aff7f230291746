/*
 * Holds reusable composable slot bodies for buttons. Four RowScope bodies each show one string
 * resource as Text, two RowScope bodies draw nothing, and one empty body takes a BoxScope
 * receiver.
 */
package app.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

object ButtonContents {

    /**
     * As an object property, this lambda is created once and shared by every caller.
     */
    val EmptyContent: @Composable RowScope.() -> Unit = {}

    val OutlinedButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624155))
    }

    val ButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624154))
    }

    val TextButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624016))
    }

    val TextButtonAltContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131623994))
    }

    val SpacerContent: @Composable RowScope.() -> Unit = {}

    /**
     * Its receiver is BoxScope, not RowScope, so it fits only slots that take that scope.
     */
    val ScrimContent: @Composable BoxScope.() -> Unit = {}
}
