package app.download.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Per-source styling; this code reads only textColor, for the snippet text color.
 */
data class SourceColorTheme(
    val containerColor: Color,
    val accentColor: Color,
    val textColor: Color,
    val icon: ImageVector,
)
