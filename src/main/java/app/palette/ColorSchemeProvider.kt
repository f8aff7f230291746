package app.palette

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.luminance

/** The colour scheme in use and whether it is a dark one. */
class ColorSchemeProvider(val scheme: ColorScheme, val dark: Boolean) {
    companion object {
        @Composable
        fun current(): ColorSchemeProvider =
            MaterialTheme.colorScheme.let { ColorSchemeProvider(it, it.background.luminance() < 0.5f) }

        @Composable
        fun isDark(): Boolean = current().dark
    }
}
