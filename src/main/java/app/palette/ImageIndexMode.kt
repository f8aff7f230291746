package app.palette

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The colours a cover gives a page: a dark background for white text and a light one for dark
 * text, each tinted by the cover.
 */
data class ImageIndexMode(
    val containerCardArtworkBackground: Color,
    val containerCardArtworkForeground: Color,
) {
    val darkColor: Color get() = containerCardArtworkBackground
    val lightColor: Color get() = containerCardArtworkForeground
}

/** Whether the app's theme in use is a dark one. */
@Composable
fun isAppDarkTheme(): Boolean = ColorSchemeProvider.current().dark
