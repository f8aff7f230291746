/*
 * Bundles a shadow bitmap with its margin, corner radius, vertical offset and integer inset.
 */
package app.ui.components

import android.graphics.Bitmap

data class CardShadow(
    val bitmap: Bitmap,
    val margin: Float,
    val cornerRadius: Float,
    val offsetY: Float,
    val inset: Int,
)
