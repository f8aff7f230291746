/*
 * Forwards a Drawable's redraw and frame-scheduling requests. Invalidation bumps the painter's
 * counter and recomputes its cached size, while scheduled runnables are posted to or removed from
 * MainHandlerHolder.mainHandler.
 */
package app.painter

import android.graphics.drawable.Drawable
import androidx.compose.ui.geometry.Size

internal class PainterCallback(
    private val painter: DrawablePainter,
) : Drawable.Callback {
    override fun invalidateDrawable(d: Drawable) {
        painter.invalidateCount.value += 1

        // Update the cached intrinsic size in case it has changed
        val drawable = painter.drawable
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        painter.size.value =
            if (intrinsicWidth >= 0 && intrinsicHeight >= 0) {
                Size(intrinsicWidth.toFloat(), intrinsicHeight.toFloat())
            } else {
                Size.Unspecified
            }
    }

    override fun scheduleDrawable(
        d: Drawable,
        what: Runnable,
        time: Long,
    ) {
        // Drawable frame times use the uptime clock, which postAtTime also expects.
        MainHandlerHolder.mainHandler.value.postAtTime(what, time)
    }

    override fun unscheduleDrawable(
        d: Drawable,
        what: Runnable,
    ) {
        // Removes every pending post of this runnable.
        MainHandlerHolder.mainHandler.value.removeCallbacks(what)
    }
}
