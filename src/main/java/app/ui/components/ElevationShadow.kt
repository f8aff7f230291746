@file:JvmName("ElevationShadow")

package app.ui.components

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

val shadowRadius = 12.dp

val blurSigma = 4.dp

val shadowOffset = 2.dp

/** A raised card with a blurred shadow under it, clickable when [onClick] is given. */
@Composable
fun ElevationShadow(modifier: Modifier, onClick: (() -> Unit)?, content: @Composable ColumnScope.() -> Unit) {
    val density = LocalDensity.current
    val shadow = remember(density) {
        val radius = with(density) { shadowRadius.toPx() }
        val blur = with(density) { blurSigma.toPx() }
        val margin = kotlin.math.ceil(blur * 3f).toInt()
        val inset = kotlin.math.ceil(margin + radius).toInt()
        val size = inset * 2 + 1
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(31, 0, 0, 0)
            maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
        }
        val canvas = Canvas(bitmap)
        canvas.drawRoundRect(margin.toFloat(), margin.toFloat(), (size - margin).toFloat(), (size - margin).toFloat(), radius, radius, paint)
        CardShadow(bitmap, margin.toFloat(), radius, with(density) { shadowOffset.toPx() }, inset)
    }

    val shape = modifier.drawWithCache { shadowPainter(this, shadow) }
        .clip(RoundedCornerShape(shadowRadius))
    val interactiveModifier = shape.then(
        if (onClick != null) {
            Modifier.clickable(onClick = onClick)
        } else {
            Modifier
        }
    )

    Card(
        modifier = interactiveModifier,
        shape = RoundedCornerShape(shadowRadius),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(4.dp),
        content = content
    )
}

/** Cuts the square shadow bitmap into a nine-patch whose corners keep their size around the card. */
private fun shadowPainter(scope: CacheDrawScope, p: CardShadow): DrawResult {
    // Nine-patch slices of the square shadow bitmap
    val slices = intArrayOf(0, p.inset, p.inset + 1, p.bitmap.width)
    val width = scope.size.width
    val height = scope.size.height
    val cornerX = p.cornerRadius.coerceAtMost(width / 2.0f)
    val cornerY = p.cornerRadius.coerceAtMost(height / 2.0f)
    val radii = floatArrayOf(
        -p.margin,
        cornerX,
        width - cornerX,
        width + p.margin
    )
    val radii1 = floatArrayOf(
        -p.margin,
        cornerY,
        height - cornerY,
        height + p.margin
    )
    val bounds = Rect()
    val rect = RectF()
    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    val callback: DrawScope.() -> Unit = { drawShadowPatches(this, bounds, slices, rect, radii, radii1, p, paint) }
    return scope.onDrawBehind(callback)
}

private fun drawShadowPatches(
    scope: DrawScope,
    sourceRect: Rect,
    edges: IntArray,
    destRect: RectF,
    destX: FloatArray,
    destY: FloatArray,
    shadow: CardShadow,
    paint: Paint,
) {
    val canvas = scope.drawContext.canvas
    // Draws the shadow bitmap as a 3x3 grid of stretched patches.
    for (edge in 0..2) {
        for (axis in 0..2) {
            // edges, destX and destY each need at least four entries, since index and
            // index + 1 are read. edge picks the row and axis the column.
            // source and dest are reset before each of the nine draws, so the same two
            // objects serve every patch.
            sourceRect.set(edges[axis], edges[edge], edges[axis + 1], edges[edge + 1])
            val offsetY = shadow.offsetY
            // Every destination row is shifted by shadow.offsetY, and the source
            // rectangle is not.
            destRect.set(
                destX[axis],
                destY[edge] + offsetY,
                destX[axis + 1],
                destY[edge + 1] + offsetY,
            )
            canvas.nativeCanvas
                .drawBitmap(shadow.bitmap, sourceRect, destRect, paint)
        }
    }
}
