/*
 * Adapts an Android Drawable to a Compose Painter. The drawable is drawn onto the native canvas
 * with its bounds stretched to the draw area, while alpha, color filter and layout direction are
 * set on the drawable itself. Compose state links the two sides: PainterCallback bumps
 * invalidateCount and refreshes size, and onDraw reads the counter, so each drawable invalidation
 * schedules a redraw. Being remembered attaches the callback and starts any animation, and being
 * forgotten or abandoned undoes both.
 */
package app.painter

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asAndroidColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.roundToInt

/**
 * A [Painter] which draws an Android [Drawable].
 */
internal class DrawablePainter(
    val drawable: Drawable,
) : Painter(), RememberObserver {
    /**
     * The value itself carries no meaning. Reading it in onDraw subscribes the draw to each
     * increment.
     */
    val invalidateCount: MutableState<Int> = mutableStateOf(0)

    /**
     * Holds the intrinsic size, or Size.Unspecified when either intrinsic dimension is negative.
     * PainterCallback rewrites it on invalidation, which changes what intrinsicSize reports.
     */
    val size =
        mutableStateOf(
            run {
                val intrinsicWidth = drawable.intrinsicWidth
                val intrinsicHeight = drawable.intrinsicHeight

                if (intrinsicWidth >= 0 && intrinsicHeight >= 0) {
                    Size(intrinsicWidth.toFloat(), intrinsicHeight.toFloat())
                } else {
                    Size.Unspecified
                }
            },
        )

    /**
     * Built on the first onRemembered only, and then reused for later attachments.
     */
    val callback: Lazy<Drawable.Callback> =
        lazy {
            PainterCallback(this)
        }

    init {
        // When the size is unknown, the bounds stay untouched until the first onDraw sets them.
        if (drawable.intrinsicWidth >= 0 && drawable.intrinsicHeight >= 0) {
            // Update the Drawable's bounds
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
    }

    override fun onRemembered() {
        drawable.callback = callback.value

        // The second argument asks the drawable to restart from its first frame.
        drawable.setVisible(true, true)

        // If this is an animatable drawable, start animating
        (drawable as? Animatable)?.start()
    }

    override val intrinsicSize: Size
        get() = size.value

    override fun DrawScope.onDraw() {
        val canvas = drawContext.canvas

        // Read the counter so that invalidations of the drawable trigger a redraw
        invalidateCount.value
        // Here size resolves to the DrawScope's area, not the size state. A 100.6 by 40.2 area
        // gives bounds of 101 by 40.
        val width: Int = size.width.roundToInt()
        val height: Int = size.height.roundToInt()
        drawable.setBounds(0, 0, width, height)

        // Saving and restoring keeps any canvas changes the drawable makes from leaking into later
        // drawing.
        try {
            canvas.save()
            drawable.draw(canvas.nativeCanvas)
        } finally {
            canvas.restore()
        }
    }

    override fun applyAlpha(alpha: Float): Boolean {
        // Maps 0..1 onto 0..255, so 0.5 becomes 128, and the clamp guards out-of-range input.
        // Returning true tells Compose the drawable applies alpha itself.
        drawable.alpha = (alpha * 255).roundToInt().coerceIn(0, 255)
        return true
    }

    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        drawable.colorFilter = colorFilter?.asAndroidColorFilter()
        return true
    }

    override fun applyLayoutDirection(layoutDirection: LayoutDirection): Boolean {
        drawable.setLayoutDirection(
            when (layoutDirection) {
                LayoutDirection.Ltr -> View.LAYOUT_DIRECTION_LTR
                LayoutDirection.Rtl -> View.LAYOUT_DIRECTION_RTL
            },
        )
        return true
    }

    /**
     * Both teardown paths share one cleanup, so remove-time behavior stays identical.
     */
    override fun onForgotten() {
        onAbandoned()
    }

    override fun onAbandoned() {
        // Stop any running animation
        (drawable as? Animatable)?.stop()
        // Reset the drawable's visibility and callback to the default values
        drawable.setVisible(false, false)
        drawable.callback = null
    }
}
