/*
 * An Android TextPaint subclass that caches the last text styling applied to it: decoration,
 * shadow, draw style, brush or solid color, and blend mode. A change reaches the paint only when
 * the new value differs from the cached one. Blend mode, shader and stroke settings go through a
 * PaintHolder that wraps this paint and is created on first use. Brush and solid color exclude
 * each other: a new solid color clears the brush, shader state and size, and a shader brush clears
 * solidColor. A null argument to setDrawStyle, setShadow or setTextDecoration leaves all state
 * unchanged.
 */
package text.paint

import A0.Brush
import A0.Color2
import A0.ColorFilter2
import A0.ColorKt
import A0.PaintHolder
import A0.Shadow
import A0.ShaderBrush
import A4.ExhaustiveError
import C0.DrawStyle
import C0.Fill
import C0.Stroke
import Y.T0_2
import android.graphics.Paint
import android.graphics.Shader
import android.text.TextPaint
import androidx.compose.runtime.p_2
import androidx.compose.runtime.x_2
import q1.TextDecoration
import app.stats.AlphaUtils
import z0.SizeUtils

class StyledTextPaint(flags: Int) : TextPaint(flags) {
    @JvmField var textDecoration: TextDecoration? = null
    @JvmField var shadow: Shadow? = null
    @JvmField var drawStyle: DrawStyle? = null
    @JvmField var paintHolder: PaintHolder? = null
    @JvmField var shaderState: x_2<*>? = null
    @JvmField var shaderSize: SizeUtils? = null
    @JvmField var blendMode: Int = 0
    @JvmField var brush: Brush? = null
    @JvmField var solidColor: Color2? = null

    /**
     * Creates the holder once and stores it, so every later call works on the same holder around
     * this paint.
     */
    fun getPaintHolder(): PaintHolder {
        return paintHolder ?: PaintHolder(this).also { paintHolder = it }
    }

    /**
     * The mode is compared with ColorKt.blendModeEquals, so the holder is only called when the
     * mode actually changes.
     */
    fun setBlendMode(blendMode: Int) {
        if (!ColorKt.blendModeEquals(blendMode, this.blendMode)) {
            getPaintHolder().setBlendModeValue(blendMode)
            this.blendMode = blendMode
        }
    }

    /**
     * A null brush clears the shader and all brush state. A ColorFilter2 becomes a solid color
     * with alpha applied. A ShaderBrush installs a shader. Any other Brush type throws
     * ExhaustiveError.
     */
    fun setBrush(brush: Brush?, size: Long, alpha: Float) {
        if (brush == null) {
            shaderState = null
            this.brush = null
            shaderSize = null
            setShader(null)
        } else if (brush is ColorFilter2) {
            setSolidColor(AlphaUtils.applyAlpha(alpha, brush.color))
        } else if (brush is ShaderBrush) {
            // The shader is rebuilt unless this same brush was applied before at an equal size.
            // For example, the same brush at a new size rebuilds it.
            val areEqual = this.brush == brush
            var needsUpdate = true
            if (areEqual) {
                val currentSize = shaderSize
                if (currentSize != null && SizeUtils.equalsSize(currentSize.packedValue, size)) {
                    needsUpdate = false
                }
            }
            if (needsUpdate && size != 9205357640488583168L) {
                this.brush = brush
                shaderSize = SizeUtils(size)
                shaderState = p_2.q(T0_2(brush, size, 1))
            }
            // The cached shader is reapplied and alpha set even when no rebuild happened.
            getPaintHolder().setShaderValue(shaderState?.value as Shader?)
            solidColor = null
            TextPaintAlpha.applyAlpha(this, alpha)
        } else {
            throw ExhaustiveError(0)
        }
    }

    fun setSolidColor(color: Long) {
        val current = solidColor
        // Returns early when the color matches the cached solidColor. Otherwise it replaces any
        // brush and shader.
        if (current == null || !Color2.isSameColor(current.value, color)) {
            if (color == 16L) {
                return
            }
            solidColor = Color2(color)
            setColor(ColorKt.toArgb(color))
            shaderState = null
            brush = null
            shaderSize = null
            setShader(null)
        }
    }

    fun setDrawStyle(style: DrawStyle?) {
        if (style == null) {
            return
        }
        if (drawStyle != style) {
            drawStyle = style
            // Fill sets Paint.Style.FILL. A Stroke sets width, miter, join and cap through the
            // holder and clears any path effect.
            if (style == Fill.INSTANCE) {
                setStyle(Paint.Style.FILL)
            } else if (style is Stroke) {
                getPaintHolder().setStyleValue(1)
                getPaintHolder().setStrokeWidthValue(style.width)
                getPaintHolder().paint.setStrokeMiter(style.miter)
                getPaintHolder().setStrokeJoinValue(style.join)
                getPaintHolder().setStrokeCapValue(style.cap)
                getPaintHolder().paint.setPathEffect(null)
            } else {
                throw ExhaustiveError(0)
            }
        }
    }

    fun setShadow(shadow: Shadow?) {
        if (shadow == null) {
            return
        }
        if (this.shadow != shadow) {
            this.shadow = shadow
            if (shadow == Shadow.None) {
                clearShadowLayer()
            } else {
                val shadow2 = this.shadow!!
                // A zero radius would remove the shadow layer, so the smallest positive value is used instead
                val blurRadius = if (shadow2.blurRadius == 0.0f) Float.MIN_VALUE else shadow2.blurRadius
                // The offset is a packed long: the upper 32 bits hold the x offset's float bits
                // and the lower 32 bits hold the y offset's.
                setShadowLayer(
                    blurRadius,
                    Float.fromBits((shadow2.offset shr 32).toInt()),
                    Float.fromBits((this.shadow!!.offset and 0xFFFFFFFFL).toInt()),
                    ColorKt.toArgb(this.shadow!!.color)
                )
            }
        }
    }

    fun setTextDecoration(value: TextDecoration?) {
        if (value == null) {
            return
        }
        if (textDecoration != value) {
            textDecoration = value
            // Mask bit 1 turns on underline and bit 2 turns on strikethrough, so a mask of 3
            // enables both.
            setUnderlineText((value.mask and 1) == 1)
            val decoration = textDecoration!!
            setStrikeThruText((decoration.mask and 2) == 2)
        }
    }
}
