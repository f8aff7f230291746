/*
 * Holds two reusable RowScope composable lambdas for button content, each showing one fixed
 * Chinese Text label.
 */
package app.content

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ButtonLabel {
    val RETRY: @Composable RowScope.() -> Unit = { Text("重试") }
    val OPEN_EXTERNAL: @Composable RowScope.() -> Unit = { Text("外部打开") }
}
