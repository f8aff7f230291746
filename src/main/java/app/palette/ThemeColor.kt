package app.palette

import androidx.compose.ui.graphics.Color

/** The accent the theme is built from; settings store the constant's name. */
enum class ThemeColor(val color: Color) {
    INDEX_BLUE(Color(0xFF2F6FDE)),
}
