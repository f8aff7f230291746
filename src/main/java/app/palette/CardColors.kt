package app.palette

import androidx.compose.ui.graphics.Color

/** A platform's card colours: the chip [containerColor] with its [contentColor]. */
data class CardColors(val containerColor: Color, val contentColor: Color)
