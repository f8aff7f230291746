package app.palette

import androidx.compose.ui.graphics.Color

/** A platform's card colours: the chip [containerColor] with its [contentColor]. */
data class CardColors(val containerColor: Color, val contentColor: Color) {
    /** A selected filter chip's container. */
    val selected: Color get() = containerColor

    /** A selected filter chip's label and icon. */
    val unselected: Color get() = contentColor
}
