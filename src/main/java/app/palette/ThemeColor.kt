package app.palette

import androidx.compose.ui.graphics.Color

/** The accent the theme is built from; settings store the constant's name. */
enum class ThemeColor(val color: Color) {
    INDEX_BLUE(Color(0xFF2F6FDE)),
    GREEN(Color(0xFF2E7D32)),
    PURPLE(Color(0xFF7E57C2)),
    AMBER(Color(0xFFB26A00)),
    TEAL(Color(0xFF00897B)),
    NEON_GREEN(Color(0xFF00C853)),
    ORANGE(Color(0xFFF4511E)),
    MINT(Color(0xFF3EB489)),
    INDIGO(Color(0xFF3F51B5)),
}
