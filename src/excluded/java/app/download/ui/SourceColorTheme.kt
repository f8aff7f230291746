package app.download.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Per-source styling; this code reads only content, for the snippet text color.
 */
data class SourceColorTheme(
    val container: Color,
    val accent: Color,
    val content: Color,
    val icon: ImageVector,
)
