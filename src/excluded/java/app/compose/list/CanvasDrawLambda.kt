/*
 * Draws into a draw scope in one of two ways chosen by kind, which also fixes how each untyped
 * field is cast. Mode 0 reads a progress state and a time value, then draws up to three progress
 * segments in a single color from value holders. Mode 1 compares a clamped width from a
 * download-progress value against startFraction. It then either draws a path directly or records
 * and draws a translated layer. Both modes return A_2.a.
 */
package app.compose.list

import A0.P_2
import S5.A_2
import animation.PaintLambda
import animation.ProgressState
import callback.ClickAction
import callback.ClickCallback
import download.DownloadProgress
import drawscope.DrawScopeUtil
import geometry.RectBounds
import graphics.Canvas2
import graphics.Canvas3
import graphics.DrawPainter
import layer.DrawSegment
import media.BilibiliMetadata
import q.F_2
import app.stats.DrawHelper
import app.stats.ModeCheck
import app.stats.coerceAtLeast

class CanvasDrawLambda : ClickCallback {
    // Selects which of the two constructors built this instance
    val kind: Int
    /**
     * Cast to ProgressState when kind is 0 and to the metadata type when kind is 1; every untyped
     * field below is read with the cast matching its constructor, so passing arguments in another
     * order breaks invoke.
     */
    val source: Any?
    val firstValue: Any?
    val secondValue: Any?
    val valueSupplier: ClickAction
    val bounds: Any?
    val color: Long
    val endValue: Any?
    val startFraction: Float

    /**
     * Mode 0 setup: the four F_2 holders form two start/end pairs for the fixed segments drawn on
     * every call.
     */
    constructor(
        valueSupplier: ClickAction,
        source: ProgressState,
        startFraction: Float,
        color: Long,
        firstValue: F_2,
        secondValue: F_2,
        bounds: F_2,
        endValue: F_2
    ) {
        kind = 0
        this.valueSupplier = valueSupplier
        this.source = source
        this.firstValue = firstValue
        this.secondValue = secondValue
        this.bounds = bounds
        this.startFraction = startFraction
        this.color = color
        this.endValue = endValue
    }
    constructor(
        source: BilibiliMetadata,
        startFraction: Float,
        firstValue: P_2,
        secondValue: DrawPainter,
        valueSupplier: ClickAction,
        bounds: RectBounds,
        color: Long,
        endValue: Canvas3
    ) {
        kind = 1
        this.source = source
        this.startFraction = startFraction
        this.firstValue = firstValue
        this.secondValue = secondValue
        this.valueSupplier = valueSupplier
        this.bounds = bounds
        this.color = color
        this.endValue = endValue
    }
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val drawScope = p1 as DrawScopeUtil
                // The same t is passed to every segment drawn in this call.
                val t = (valueSupplier.invoke() as Number).toFloat()
                val progressState = source as ProgressState
                val progress = (progressState.currentValue() as Number).toFloat()
                val outerColor = color
                // While progress is below 1, an extra leading segment is drawn from progress to a
                // point between progress and 1, weighted by startFraction; e.g. progress 0.5 and
                // startFraction 0.2 give 0.5*0.8+0.2 = 0.6. At progress 1 or above it is skipped.
                if (progress < 1f) {
                    val outerStart = (progressState.currentValue() as Number).toFloat()
                    val progressStart = (progressState.currentValue() as Number).toFloat()
                    val segStart = progressStart * (1f - startFraction) + startFraction
                    drawProgressSegment(drawScope, outerColor, outerStart, segStart, t)
                }
                // These two segments are always drawn, using (firstValue, secondValue) and
                // (bounds, endValue) as start/end pairs.
                drawProgressSegment(drawScope, outerColor, ((firstValue as F_2).value as Number).toFloat(), ((secondValue as F_2).value as Number).toFloat(), t)
                drawProgressSegment(drawScope, outerColor, ((bounds as F_2).value as Number).toFloat(), ((endValue as F_2).value as Number).toFloat(), t)
                A_2.a
            }
            else -> {
                val drawScope = p1 as DrawScopeUtil
                val draw = (source as BilibiliMetadata).value as DownloadProgress
                // A negative width counts as zero, so m below is never negative.
                val start = coerceAtLeast(draw.width, 0f)
                val m = 2 * start
                // Example: width 3 gives m 6; with startFraction 5 the path is drawn directly,
                // while with startFraction 8 the layer branch runs.
                if (m > startFraction) {
                    DrawScopeUtil.drawPath(drawScope, (firstValue as P_2).path, secondValue as DrawPainter, 0.0f, null, null, 0, 60)
                } else {
                    val segment = valueSupplier.invoke() as DrawSegment
                    val im = segment.impl
                    // The segment's mode is changed only when it differs from 1, so a matching
                    // mode is left alone.
                    if (!ModeCheck.matches(im.currentMode(), 1)) {
                        im.changeMode(1)
                    }
                    val rect = bounds as RectBounds
                    val imageCanvas = drawScope.drawContext().canvas
                    val left = rect.left
                    val right = rect.top
                    val drawTransform = imageCanvas as Canvas2
                    // Shifts the canvas to the rect's left and top so the layer is recorded and
                    // drawn relative to the rect.
                    drawTransform.translate(left, right)
                    try {
                        drawScope.recordLayer(segment, color, PaintLambda(rect, firstValue as P_2, secondValue as DrawPainter, start, endValue as Canvas3))
                        DrawHelper.drawLayer(drawScope, segment)
                    } finally {
                        val scopeCanvas = drawScope.drawContext().canvas
                        val sinkRef = scopeCanvas as Canvas2
                        sinkRef.translate(-left, -right)
                    }
                }
                A_2.a
            }
        }
    }
}
