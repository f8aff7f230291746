@file:JvmName("ElevationShadow")

package app.ui.components

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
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
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

val shadowRadius = 12.dp

val blurSigma = 4.dp

val shadowOffset = 2.dp

@Suppress("UNCHECKED_CAST")
@Composable
fun Modifier.drawShadow(onClick: (() -> Unit)?, content: @Composable ColumnScope.() -> Unit) {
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

    val shape = this.drawWithCache(SwitchLambda(0, shadow) as CacheDrawScope.() -> DrawResult)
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
