package io.ratex

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import kotlin.math.ceil

/*
 * Plain stand-in for RaTeX (a native LaTeX layout engine and its Android view), which Maven Central
 * does not serve: the view draws a formula's LaTeX source as one line of text, and the engine
 * measures that line. Display mode is accepted and changes nothing.
 */

/** Sizes in em: multiples of the font size. */
class DisplayList(val width: Double, val height: Double, val depth: Double)

object RaTeXEngine {
    fun parseBlocking(latex: String, displayMode: Boolean, color: Int): DisplayList {
        val paint = Paint().apply { textSize = 100f }
        return DisplayList(paint.measureText(latex) / 100.0, -paint.fontMetrics.ascent / 100.0, paint.fontMetrics.descent / 100.0)
    }
}

class RaTeXView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var latex = ""

    init {
        setFontSize(16f)
    }

    fun render(latex: String, displayMode: Boolean, color: Int) {
        setDisplayMode(displayMode)
        setColor(color)
        setLatex(latex)
    }

    fun setLatex(latex: String) {
        this.latex = latex
        requestLayout()
        invalidate()
    }

    /** [size] in sp. */
    fun setFontSize(size: Float) {
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.displayMetrics)
        requestLayout()
        invalidate()
    }

    fun setDisplayMode(displayMode: Boolean) = Unit

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val metrics = paint.fontMetrics
        setMeasuredDimension(
            resolveSize(ceil(paint.measureText(latex)).toInt(), widthMeasureSpec),
            resolveSize(ceil(metrics.descent - metrics.ascent).toInt(), heightMeasureSpec),
        )
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawText(latex, 0f, -paint.fontMetrics.ascent, paint)
    }
}
