/*
 * Loads images from URLs with Coil's AsyncImage, cropped to a circle of a given width or to a 12dp
 * rounded rectangle sized by the caller. A blank URL skips loading and draws a surfaceVariant
 * block in the same shape instead.
 */
package app.stats

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * 按指定宽度渲染圆形图片；链接为空白时显示占位块。
 */
@Composable
fun SizedUrlImage(
    url: String,
    widthDp: Dp,
    modifier: Modifier = Modifier,
) {
    // The placeholder has no content and only a width, so its height comes from the caller's
    // modifier alone.
    if (url.isBlank()) {
        Box(
            modifier = modifier
                .width(widthDp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.surfaceVariant),
        )
    } else {
        // The caller's modifier goes first, then the width and clip. Crop fills the bounds and
        // cuts off the overflow, and the null description keeps the image out of accessibility
        // services.
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = modifier
                .width(widthDp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * 按宿主布局决定尺寸的圆角图片；链接为空白时显示占位块。
 */
@Composable
fun UrlImage(
    url: String,
    modifier: Modifier = Modifier,
) {
    // Unlike the image branch, the placeholder does not call fillMaxSize, so its size comes only
    // from the caller's modifier.
    if (url.isBlank()) {
        Box(
            modifier = modifier
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
        )
    } else {
        // fillMaxSize stretches the image to the constraints its parent allows.
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = modifier
                .clip(RoundedCornerShape(12.dp))
                .fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}
