/*
 * Wraps the Material3 TopAppBar with a back-arrow navigation button, a title and caller-supplied
 * trailing actions, passing the chosen container and title colours through topAppBarColors.
 */
package app.stats

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import app.binding.ClickAction

/**
 * The title uses contentColor, which defaults to the theme primary, while the back icon is always
 * onSurface; a null titleFontWeight leaves the Text default weight.
 */
@Suppress("FunctionNaming")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TopBar(
    title: String,
    onBack: ClickAction,
    containerColor: Color = Color.Unspecified,
    titleFontWeight: FontWeight? = null,
    contentColor: Color = MaterialTheme.colorScheme.primary,
    backContentDescription: String = "\u8fd4\u56de",
    actions: @Composable RowScope.() -> Unit = {},
) {
    TopAppBar(
        title = { Text(text = title, fontWeight = titleFontWeight) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                // The auto-mirrored arrow flips in right-to-left layouts, and
                // backContentDescription is its accessibility label.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = backContentDescription)
            }
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = containerColor,
            navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
            titleContentColor = contentColor,
        ),
    )
}
