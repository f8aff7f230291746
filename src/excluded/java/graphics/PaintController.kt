// Vector, blend mode and ColorFilter helpers used below are module-internal in Compose.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package graphics

import android.content.Context
import android.content.IntentFilter
import android.graphics.Paint
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorizedDurationBasedAnimationSpec
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.WrapperVerificationHelperMethods
import androidx.compose.ui.graphics.asAndroidColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toPorterDuffMode

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.math.round

import network.NetworkTypeListener

/**
 * Serves three roles depending on the constructor used: a [Paint] wrapper, a shared
 * network type observer, and a keyframe animation spec. The meaning of the shared
 * fields follows the role.
 */
class PaintController : VectorizedDurationBasedAnimationSpec<AnimationVector> {
    /**
     * Holds the Paint, the main-thread Handler or the keyframe map, depending on the constructor;
     * each method casts it to the type of its own role.
     */
    val target: Any
    var firstValue: Any? = null
    var secondValue: Any? = null
    var intState: Int = 0

    constructor(paint: Paint) {
        target = paint
        // BlendMode.SrcOver
        intState = 3
    }

    constructor(context: Context) {
        target = Handler(Looper.getMainLooper())
        // Listeners are held weakly, so registering here does not keep them alive.
        firstValue = CopyOnWriteArrayList<WeakReference<NetworkTypeListener>>()
        secondValue = Any()
        // Starting network state before any update arrives.
        intState = 0
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        context.registerReceiver(ConnectivityReceiver(0, this), filter)
    }

    constructor(keyframes: LinkedHashMap<Int, Pair<AnimationVector, Easing>>, durationMillis: Int) {
        target = keyframes
        intState = durationMillis
    }

    companion object {
        @JvmField
        var instance: PaintController? = null

        @JvmStatic
        fun getInstance(context: Context): PaintController {
            // Lazily builds one shared observer under the class lock; only the first caller's
            // context registers the receiver.
            synchronized(PaintController::class.java) {
                var current = instance
                if (current == null) {
                    current = PaintController(context)
                    instance = current
                }
                return current
            }
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun updateState(controller: PaintController, newState: Int) {
            // The change is made under the lock, but listeners are notified after it is released.
            synchronized(controller.secondValue!!) {
                if (controller.intState == newState) {
                    return
                }
                controller.intState = newState
            }
            val listeners = controller.firstValue as CopyOnWriteArrayList<WeakReference<NetworkTypeListener>>
            // CopyOnWriteArrayList iterates over a snapshot, so removing entries inside the loop
            // is allowed.
            for (reference in listeners) {
                val listener = reference.get()
                if (listener != null) {
                    listener.onNetworkTypeChanged(newState)
                    continue
                }
                // Drop listeners that have been garbage collected.
                listeners.remove(reference)
            }
        }
    }

    val mode: Int
        get() = synchronized(secondValue!!) {
            intState
        }

    fun getStrokeCap(): Int = when ((target as Paint).strokeCap) {
        Paint.Cap.BUTT -> 0
        Paint.Cap.ROUND -> 1
        Paint.Cap.SQUARE -> 2
        else -> 0
    }

    /**
     * Mapping is MITER 0, ROUND 1, BEVEL 2 and must match setStrokeJoin.
     */
    fun getStrokeJoin(): Int = when ((target as Paint).strokeJoin) {
        Paint.Join.MITER -> 0
        Paint.Join.BEVEL -> 2
        Paint.Join.ROUND -> 1
        else -> 0
    }

    /**
     * Scales 0..1 to 0..255, e.g. 1.0 gives 255.
     */
    fun setAlpha(alpha: Float) {
        (target as Paint).alpha = round(alpha * 255.0f).toInt()
    }

    override fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        val playTimeMillis = playTimeNanos / 1000000L
        // Play time is clamped to the range 0..durationMillis, e.g. 1,500,000,000 ns is 1500 ms.
        val clampedTime = (playTimeMillis - delayMillis).coerceIn(0L, intState.toLong())
        if (clampedTime <= 0L) {
            return initialVelocity
        }
        // Samples the value one millisecond apart; multiplying the difference by 1000 turns it
        // into a per-second rate.
        val startValue = getValueFromNanos((clampedTime - 1L) * 1000000L, initialValue, targetValue, initialVelocity)
        val endValue = getValueFromNanos(clampedTime * 1000000L, initialValue, targetValue, initialVelocity)
        // Result vectors are allocated once and reused, so each call overwrites the previous
        // result.
        if (firstValue == null) {
            firstValue = initialValue.newVector()
            secondValue = initialValue.newVector()
        }
        val velocityVector = secondValue as AnimationVector
        for (i in 0 until startValue.size) {
            velocityVector[i] = (endValue[i] - startValue[i]) * 1000.0f
        }
        return velocityVector
    }

    fun setBlendMode(blendMode: Int) {
        // intState caches the current blend mode so an unchanged value skips the Paint update.
        if (intState != blendMode) {
            intState = blendMode
            val paint = target as Paint
            // API 29 and later take a BlendMode directly; older versions fall back to the matching
            // PorterDuff mode.
            if (Build.VERSION.SDK_INT >= 29) {
                WrapperVerificationHelperMethods.setBlendMode(paint, BlendMode(blendMode))
            } else {
                paint.xfermode = PorterDuffXfermode(BlendMode(blendMode).toPorterDuffMode())
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValueFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        val playTimeMillis = playTimeNanos / 1000000L
        var endTime = intState
        val clampedTime = (playTimeMillis - delayMillis).coerceIn(0L, endTime.toLong()).toInt()
        val keyframes = target as LinkedHashMap<Int, Pair<AnimationVector, Easing>>
        // An exact keyframe hit returns that keyframe's vector without interpolating.
        if (keyframes.containsKey(clampedTime)) {
            return keyframes.getValue(clampedTime).first
        }
        if (clampedTime >= endTime) {
            return targetValue
        }
        if (clampedTime <= 0) {
            return initialValue
        }
        var easing: Easing = LinearEasing
        var startValue = initialValue
        var endValue = targetValue
        var startTime = 0
        // Find the keyframes right before and right after the current time.
        for ((time, keyframe) in keyframes) {
            // Keeps the latest keyframe before the current time and the earliest one after it,
            // because startTime only grows and endTime only shrinks.
            if (clampedTime > time && time >= startTime) {
                startValue = keyframe.first
                easing = keyframe.second
                startTime = time
            } else if (clampedTime < time && time <= endTime) {
                endValue = keyframe.first
                endTime = time
            }
        }
        // Uses the start keyframe's easing; e.g. keyframes at 100 and 300 ms give a fraction of
        // 0.5 at 200 ms. The divisor is never zero because the time lies strictly between the two.
        val fraction = easing.transform((clampedTime - startTime).toFloat() / (endTime - startTime))
        if (firstValue == null) {
            firstValue = initialValue.newVector()
            secondValue = initialValue.newVector()
        }
        val valueVector = firstValue as AnimationVector
        for (i in 0 until startValue.size) {
            valueVector[i] = endValue[i] * fraction + (1 - fraction) * startValue[i]
        }
        return valueVector
    }

    override val durationMillis: Int
        get() = intState

    /**
     * The Long holds the raw bits of a Compose Color, which are converted to an ARGB int.
     */
    fun setColor(color: Long) {
        (target as Paint).color = Color(color.toULong()).toArgb()
    }

    fun setColorFilter(colorFilter: ColorFilter?) {
        // In the Paint role, secondValue keeps the Compose filter alongside the Android one.
        secondValue = colorFilter
        (target as Paint).colorFilter = colorFilter?.asAndroidColorFilter()
    }

    /**
     * Any nonzero quality turns bitmap filtering on.
     */
    fun setFilterBitmap(filterQuality: Int) {
        (target as Paint).isFilterBitmap = filterQuality != 0
    }

    fun setShader(shader: Shader?) {
        firstValue = shader
        (target as Paint).shader = shader
    }

    /**
     * Unknown values fall back to BUTT; the mapping must match getStrokeCap.
     */
    fun setStrokeCap(strokeCap: Int) {
        val cap = when (strokeCap) {
            2 -> Paint.Cap.SQUARE
            1 -> Paint.Cap.ROUND
            0 -> Paint.Cap.BUTT
            else -> Paint.Cap.BUTT
        }
        (target as Paint).strokeCap = cap
    }

    fun setStrokeJoin(strokeJoin: Int) {
        val join = when (strokeJoin) {
            0 -> Paint.Join.MITER
            2 -> Paint.Join.BEVEL
            1 -> Paint.Join.ROUND
            else -> Paint.Join.MITER
        }
        (target as Paint).strokeJoin = join
    }

    fun setStrokeWidth(width: Float) {
        (target as Paint).strokeWidth = width
    }

    override val delayMillis: Int
        get() = 0

    fun setStyle(style: Int) {
        // Only 1 means stroke; every other value fills.
        val paintStyle = if (style == 1) Paint.Style.STROKE else Paint.Style.FILL
        (target as Paint).style = paintStyle
    }
}
