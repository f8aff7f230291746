/*
 * Packs many unrelated one-argument function bodies into a single callback type. `invoke` switches
 * on `kind`, casts the argument and `captured` to the types that body expects, and returns either
 * a computed value or Unit. Some bodies forward to the captured object or wrap it in an
 * EffectLambda, and others are predicates that default to true. Others keep bookkeeping under the
 * captured object's lock or do pointer and drag arithmetic, and kind 22 is a long border-drawing
 * body. A mismatched argument or captured type fails at the cast.
 */
package app.compose.material

import android.util.Log

import androidx.compose.foundation.lazy.layout.C_2
import androidx.compose.foundation.lazy.layout.M_2
import androidx.compose.foundation.lazy.layout.d_2
import androidx.compose.runtime.F0_2
import androidx.compose.runtime.L0_2
import androidx.compose.runtime.P0_2
import androidx.compose.runtime.k0_2
import androidx.compose.runtime.o_2
import androidx.compose.runtime.r0_2
import androidx.compose.runtime.x0_2

import animation.CollectState
import animation.Converters
import collection.ScopeSet
import collection.WatchSet
import collection.WatchSets

import com.dalvalor.indexrecord.data.model.PendingRecordSnapshot
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord_
import com.dalvalor.indexrecord.data.model.identity
import com.dalvalor.indexrecord.data.model.refreshCaptureRoles
import com.dalvalor.indexrecord.data.model.toDetailRecord
import com.dalvalor.indexrecord.parser.douban.DoubanInterestsResult
import com.dalvalor.indexrecord.parser.reddit.RedditParser

import app.compose.list.ComposeContentLambda
import app.observe.GlobalStoreHolder
import app.observe.PlatformStore
import drawing.CachedDrawScope
import effects.Action
import effects.EffectLambda
import errors.UnexpectedBranchException
import foundation.CacheHolder
import foundation.CornerMath
import foundation.FillPass
import foundation.ItemInfo
import foundation.ModifierSpec
import foundation.ParallaxState
import foundation.RoundedBorderDraw
import functions.ClickCallback
import functions.PairCallback
import geometry.RoundedBounds
import geometry.SizeBox
import geometry.SizeMath
import app.lambdas.ComposeLambda
import graphics.BitmapConfig
import graphics.Colors
import graphics.PathOutline
import graphics.Paths
import graphics.RectOutline
import graphics.RoundedOutline
import graphics.ShapeOutline
import graphics.ShapePath
import graphics.TintFilter
import graphics.TransformTarget

import io.objectbox.query.QueryBuilder

import kotlin.jvm.internal.D_2
import kotlin.jvm.internal.y_2
import kotlin.math.ceil
import kotlin.math.min

import loading.UrlLoader
import measure.LazyItem
import measure.Measurer
import measure.Wrapper2
import merge.InterestsEvidence
import merge.MergePolicies
import app.capture.MergePolicy
import app.capture.RecordMerger
import app.capture.RedditRecordPolicy
import observe.ObservedScope
import paint.CanvasDrawer
import paint.DrawCalls
import paint.FillStyle
import paint.StrokeStyle
import pointer.PointerChange
import pointer.PointerMath
import reflect.TypeArgument
import registry.Predicate
import registry.PredicateHolder
import registry.RegistryLambda
import request.RequestResolver
import request.RequestState
import shapes.RoundRects
import text.Context2
import app.indexrecord.dispatch.PendingLeaf
import tree.PendingRing
import app.indexrecord.dispatch.ResolvedLeaf
import app.indexrecord.dispatch.TreeOwner
import app.indexrecord.dispatch.TreeState
import unit.DpValue
import unit.PackedIntSize
import app.stats.RangeMath
import app.stats.SizeConversions

import java.util.concurrent.CancellationException

// One class carrying many small function bodies: [kind] selects the body, [captured] is its captured value.
// Kinds 12 to 14, which the capture chain calls, are built in src/main/java/app/compose/material.
class RecordLambda(
    @JvmField val kind: Int,
    @JvmField val captured: Any?,
) : ClickCallback {
    /**
     * Side-effect bodies end in Unit so that every branch yields an `Any?` result. Any `kind`
     * value without a branch of its own runs the final else body, which expects a SizeBox argument
     * and a Wrapper2 captured value.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            // Takes the high 32 bits of the packed value. For a packed value of `(200 shl 32) or
            // 100`, the integer passed on is 200.
            val contentWidthDp = ((p1 as PackedIntSize).size shr 32).toInt()
            (captured as L0_2).g(contentWidthDp)
            Unit
        }

        1 -> {
            val state = p1 as TreeState
            val node = state.root
            val owner = captured as TreeOwner
            // Only a root leaf whose selection is still null is rebuilt, of the same leaf type,
            // with its counterpart kept and the captured owner swapped in. A leaf with a
            // selection, or any other root type, returns the state unchanged.
            when {
                node is ResolvedLeaf && node.selection == null -> state.copy(
                    root = ResolvedLeaf(
                        node.counterpart,
                        owner
                    )
                )

                node is PendingLeaf && node.selection == null -> state.copy(
                    root = PendingLeaf(
                        node.counterpart,
                        owner
                    )
                )

                else -> state
            }
        }

        // Kinds 2 to 4 call nothing on the captured object. Each returns a new EffectLambda around
        // it, using EffectLambda kinds 6, 7 and 9 respectively.
        2 -> {
            EffectLambda(6, captured as DisposableTarget)
        }

        3 -> {
            EffectLambda(7, captured as C_2)
        }

        4 -> {
            EffectLambda(9, captured as M_2)
        }

        5 -> {
            // A null predicate accepts every argument, so the result is true. Otherwise the
            // predicate's own answer is returned.
            val predicate = captured as Predicate?
            predicate?.accepts(p1) ?: true
        }

        6 -> {
            (captured as o_2).z(p1)
            Unit
        }

        7 -> {
            val recomposer = captured as x0_2
            val throwable = p1 as Throwable
            // Wrapping the completion throwable as the cause keeps it reachable from the
            // CancellationException that is stored or passed to cancel.
            val cause = CancellationException("Recomposer effect job completed")
            cause.initCause(throwable)
            // The runner check and the state change happen under the lock on `c`, so they cannot
            // interleave with other code holding that lock. With a runner present, the state
            // becomes ShuttingDown, the runner is cancelled, `r` is cleared, and a completion
            // handler carrying the throwable is attached. With no runner, the cause is kept in `e`
            // and the state goes straight to ShutDown.
            synchronized(recomposer.c) {
                val runner = recomposer.d
                if (runner != null) {
                    recomposer.u.updateState(null, r0_2.ShuttingDown)
                    runner.cancel(cause)
                    recomposer.r = null
                    runner.onCompletion(d_2(recomposer, 5, throwable))
                } else {
                    recomposer.e = cause
                    recomposer.u.updateState(null, r0_2.ShutDown)
                }
            }
            Unit
        }

        8 -> {
            val manager = captured as F0_2
            val subscription = manager.q!!
            if (manager.q != subscription) {
                k0_2.b("Requested a SingleSubscriptionSnapshotFlowManager to manage multiple subscriptions")
            }
            // The first watched object is held alone in `n_3`. On the second, both move into a new
            // WatchSet stored in `p` and `n_3` is cleared, so this code never leaves both fields
            // set. Once `p` exists, each further object is added to it, and a non-null `n_3` at
            // that point is reported through `k0_2.b`.
            val workingWatchSet = manager.p
            val workingSoleWatchedObject = manager.n_3
            if (workingWatchSet == null) {
                if (workingSoleWatchedObject == null) {
                    manager.n_3 = p1
                } else {
                    WatchSets.EMPTY
                    val watchSet = WatchSet()
                    watchSet.add(workingSoleWatchedObject)
                    watchSet.add(p1)
                    manager.p = watchSet
                    manager.n_3 = null
                }
            } else {
                if (workingSoleWatchedObject != null) {
                    k0_2.b("workingSoleWatchedObject must be null when workingWatchSet is non-null")
                }
                workingWatchSet.add(p1)
            }
            Unit
        }

        9 -> {
            @Suppress("UNCHECKED_CAST")
            RedditParser.replaceRichtextMatch(captured as Map<Any?, Any?>, p1 as Context2)
        }

        15 -> {
            val item = p1 as PendingRecordSnapshot
            // The captured snapshot is placed first in the pair and the argument second.
            Pair(captured as PendingRecordSnapshot, item)
        }

        16 -> {
            val provider = captured as UrlLoader
            val url = p1 as String
            // runCatching absorbs any throwable from load and discards its result. A failing URL
            // therefore ends here and the body returns Unit.
            runCatching { provider.load(url) }
            Unit
        }

        17 -> {
            val request = p1 as RequestState
            val spec = request.spec
            // The request is copied with its first constructor field set to null and the remaining
            // fields kept. Only the `value` of the resolved result is returned.
            val item = RequestState(null, spec, request.params, request.scope, request.extras)
            (captured as RequestResolver).resolve(item).value
        }

        18 -> {
            val argument = p1 as TypeArgument
            val variance = argument.variance
            // A null variance renders as a star. Otherwise the type text comes from `h(true)` when
            // the type is a `D_2`, or from toString. Ordinal 0 adds no prefix, 1 adds "in " and 2
            // adds "out ". For example, ordinal 2 with type text "String" yields "out String", and
            // any other ordinal throws.
            if (variance == null) {
                "*"
            } else {
                val type = argument.type
                val reference = type as? D_2
                var string = reference?.h(true) ?: type.toString()
                when (variance.ordinal) {
                    0 -> {}
                    1 -> string = "in $string"
                    2 -> string = "out $string"
                    else -> throw UnexpectedBranchException(0)
                }
                string
            }
        }

        19 -> {
            val state = p1 as CollectState
            // The current value is read through P0_2, and the velocity is converted with the
            // default fromVector. Both then go to the callback, value first.
            val value = (state.valueState as P0_2).value
            val converted = Converters.DEFAULT.fromVector.invoke(state.velocity)
            (captured as PairCallback).invoke(value, converted)
            Unit
        }

        20 -> {
            val predicate = (captured as PredicateHolder).predicate
            predicate?.accepts(p1) ?: true
        }

        21 -> {
            val observed = captured as ObservedScope
            synchronized(observed.lock) {
                // Both `currentMap` and its `currentScope` must be set while this runs, or the
                // `!!` throws. The ScopeSet is created on first use, cached on the map and
                // registered under the current scope, so later reads in the same scope reuse it.
                val scopeMap = observed.currentMap!!
                val computeScope = scopeMap.currentScope!!
                val token = scopeMap.currentToken
                var scopeSet = scopeMap.currentScopeSet
                if (scopeSet == null) {
                    scopeSet = ScopeSet()
                    scopeMap.currentScopeSet = scopeSet
                    scopeMap.scopeToSets.put(computeScope, scopeSet)
                }
                scopeMap.recordRead(p1, token, computeScope, scopeSet)
            }
            Unit
        }

        22 -> {
            val drawScope = p1 as CachedDrawScope
            val node = captured as ParallaxState
            val width = node.width
            // Drawing proceeds only when the scaled width is non-negative and the target has a
            // positive smaller side. Otherwise a RegistryLambda(7) draw is queued instead.
            if (drawScope.density() * width >= 0.0f && SizeMath.minDimension(drawScope.drawTarget.size()) > 0.0f) {
                // A width equal to zero still draws a 1-pixel stroke. Any other width is scaled by
                // density and rounded up.
                val strokeWidth = if (DpValue.isEqual(node.width, 0.0f)) {
                    1.0f
                } else {
                    ceil(drawScope.density() * node.width)
                }
                val minDimension = SizeMath.minDimension(drawScope.drawTarget.size())
                val two = 2f
                // The stroke is capped at half the smaller side, rounded up. With density 2, width
                // 3 and a 100×40 target, the stroke is 6 against a cap of 20, so `radius` is 6 and
                // `halfRadius` is 3.
                val radius = min(strokeWidth, ceil(minDimension / two))
                val halfRadius = radius / two
                // Two floats packed into one Long, first value in the high 32 bits.
                val offset = (halfRadius.toRawBits().toLong() shl 32) or (halfRadius.toRawBits().toLong() and 0xffffffffL)
                // Each side loses one full `radius`. Continuing the example, `offset` packs (3, 3)
                // and `size` packs 94×34, putting rectangle edges `halfRadius` inside the bounds
                // on every side.
                val insetWidth = Float.fromBits((drawScope.drawTarget.size() shr 32).toInt()) - radius
                val insetHeight = Float.fromBits((drawScope.drawTarget.size() and 0xffffffffL).toInt()) - radius
                val size = (insetWidth.toRawBits().toLong() shl 32) or (insetHeight.toRawBits().toLong() and 0xffffffffL)
                val radius2 = radius * two
                // When a doubled stroke is wider than the smaller side, the border is filled
                // instead of stroked. A 9-pixel side gives a cap of ceil(4.5) = 5, a doubled
                // stroke of 10, and 10 > 9 is true.
                val fillArea = radius2 > SizeMath.minDimension(drawScope.drawTarget.size())
                val outline = node.shape.createOutline(
                    drawScope.drawTarget.size(),
                    drawScope.drawTarget.layoutDirection,
                    drawScope
                )
                // Three outline kinds are handled: a general path, a rounded rectangle and a plain
                // rectangle. Any other outline throws.
                if (outline is PathOutline) {
                    val tint = node.tint
                    if (fillArea) {
                        drawScope.onDraw(d_2(outline, 17, tint))
                    } else {
                        // A tint uses config 1 plus a TintFilter built from the tint colour at
                        // full alpha. No tint uses config 0 and no filter.
                        val config: Int
                        val filter: TintFilter?
                        if (tint != null) {
                            val color = Colors.withAlpha(1.0f, tint.color)
                            filter = TintFilter(5, color)
                            config = 1
                        } else {
                            config = 0
                            filter = null
                        }
                        val intrinsicSize = outline.path.bounds()
                        if (node.cache == null) {
                            node.cache = CacheHolder()
                        }
                        val cacheHolder = node.cache!!
                        var borderPath = cacheHolder.path
                        if (borderPath == null) {
                            borderPath = Paths.create()
                            cacheHolder.path = borderPath
                        }
                        // The cached path is reset and rebuilt on each draw. It holds the
                        // outline's bounding rectangle combined with the outline path using
                        // operation 0.
                        borderPath.reset()
                        ShapePath.addRect(borderPath, intrinsicSize)
                        borderPath.combine(borderPath, outline.path, 0)
                        val bitmapRef = y_2()
                        val right = intrinsicSize.right
                        val left = intrinsicSize.left
                        // Each bounds dimension is rounded up to whole pixels and packed
                        // width-high, height-low. This packed value sizes both the bitmap and the
                        // later draw.
                        val ceil = ceil(right - left).toInt()
                        val bottom = intrinsicSize.bottom
                        val top = intrinsicSize.top
                        val pack = (ceil.toLong() shl 32) or (ceil(bottom - top).toInt().toLong() and 0xffffffffL)
                        val bitmapCache = node.cache!!
                        var imageBitmap = bitmapCache.bitmap
                        var imageCanvas = bitmapCache.canvas
                        val currentConfig = if (imageBitmap != null) BitmapConfig(imageBitmap.config()) else null
                        // A cached bitmap with config 0 fits any request. Any other cached config
                        // must match the requested one exactly.
                        val configFits = if (currentConfig == null || !BitmapConfig.isEqual(currentConfig.value, 0)) {
                            val currentConfig1 = if (imageBitmap != null) BitmapConfig(imageBitmap.config()) else null
                            currentConfig1 != null && config == currentConfig1.value
                        } else {
                            true
                        }
                        // The cached bitmap and canvas are reused unless one is missing, the
                        // target is wider or taller than the bitmap, or the config does not fit.
                        // In those cases a new pair replaces both in the cache.
                        if (imageBitmap == null || imageCanvas == null ||
                            Float.fromBits((drawScope.drawTarget.size() shr 32).toInt()) > imageBitmap.bitmap.width ||
                            Float.fromBits((drawScope.drawTarget.size() and 0xffffffffL).toInt()) > imageBitmap.bitmap.height ||
                            !configFits
                        ) {
                            imageBitmap = ShapeOutline.createBitmap(
                                (pack shr 32).toInt(),
                                (pack and 0xffffffffL).toInt(),
                                config
                            )
                            bitmapCache.bitmap = imageBitmap
                            imageCanvas = ShapeOutline.createCanvas(imageBitmap)
                            bitmapCache.canvas = imageCanvas
                        }
                        var drawer = bitmapCache.drawer
                        if (drawer == null) {
                            drawer = CanvasDrawer()
                            bitmapCache.drawer = drawer
                        }
                        val drawSize = SizeConversions.toSize(pack)
                        val layoutDirection = drawScope.drawTarget.layoutDirection
                        val drawParams = drawer.params
                        val previousDensity = drawParams.density
                        val previousLayoutDirection = drawParams.layoutDirection
                        val previousCanvas = drawParams.canvas
                        val previousSize = drawParams.size
                        // The drawer's density, direction, canvas and size are swapped to the
                        // offscreen bitmap. The previous values are saved so they can be put back
                        // after drawing.
                        drawParams.density = drawScope
                        drawParams.layoutDirection = layoutDirection
                        drawParams.canvas = imageCanvas
                        drawParams.size = drawSize
                        imageCanvas.save()
                        // The bitmap is cleared first, so pixels from an earlier frame do not show
                        // through when the cached bitmap is reused.
                        DrawCalls.drawRect(drawer, Colors.ERASE, 0L, drawSize, 0.0f, 58)
                        // Translating by the negated bounds origin maps the bounds' top-left
                        // corner onto the bitmap's origin.
                        val translateX = -left
                        val translateY = -top
                        val transform = drawer.transform
                        (transform.owner as TransformTarget).translate(translateX, translateY)
                        try {
                            // The outline is stroked at `radius2`, twice the border width, with
                            // the tint.
                            DrawCalls.drawPath(
                                drawer, outline.path,
                                tint, 0.0f,
                                StrokeStyle(radius2, 0.0f, 0, 0, 30),
                                null, 0, 52
                            )
                            val drawWidth = Float.fromBits((drawer.size() shr 32).toInt())
                            val one = 1f
                            // Each axis is scaled by one extra pixel around the centre. For
                            // example, a 50-pixel width gives 51/50 = 1.02.
                            val scaleX = (drawWidth + one) / Float.fromBits((drawer.size() shr 32).toInt())
                            val scaleY = (Float.fromBits((drawer.size() and 0xffffffffL).toInt()) + one) /
                                    Float.fromBits((drawer.size() and 0xffffffffL).toInt())
                            val center = drawer.center()
                            val previousTransformSize = transform.currentSize()
                            transform.canvas().save()
                            try {
                                (transform.owner as TransformTarget).scale(scaleX, scaleY, center)
                                DrawCalls.drawPath(
                                    drawer, borderPath,
                                    tint, 0.0f,
                                    null,
                                    null, 0, 28
                                )
                            } finally {
                                // The finally blocks undo the scale and the translation even if a
                                // draw call throws, leaving the shared transform as it was.
                                transform.canvas().restore()
                                transform.restoreSize(previousTransformSize)
                            }
                        } finally {
                            (transform.owner as TransformTarget).translate(-translateX, -translateY)
                        }
                        // Restores the canvas save and the four drawer parameters saved before
                        // drawing, in that order.
                        imageCanvas.restore()
                        drawParams.density = previousDensity
                        drawParams.layoutDirection = previousLayoutDirection
                        drawParams.canvas = previousCanvas
                        drawParams.size = previousSize
                        imageBitmap.bitmap.prepareToDraw()
                        bitmapRef.l = imageBitmap
                        // The bitmap is published through `bitmapRef` and queued with the bounds,
                        // packed size and optional filter for the actual draw.
                        drawScope.onDraw(PendingRing(intrinsicSize, bitmapRef, pack, filter))
                    }
                } else if (outline is RoundedOutline) {
                    val tint = node.tint
                    // A simple rounded rectangle is drawn directly from its top-left corner radius
                    // and the precomputed offsets and stroke. Other rounded rectangles build a
                    // path instead.
                    val simple = RoundRects.isSimple(outline.roundRect)
                    val layer = outline.roundRect
                    if (simple) {
                        val stroke = StrokeStyle(radius, 0.0f, 0, 0, 30)
                        drawScope.onDraw(
                            RoundedBorderDraw(fillArea, tint, layer.topLeftRadius, halfRadius, radius, offset, size, stroke)
                        )
                    } else {
                        if (node.cache == null) {
                            node.cache = CacheHolder()
                        }
                        val cacheHolder = node.cache!!
                        var borderPath = cacheHolder.path
                        if (borderPath == null) {
                            borderPath = Paths.create()
                            cacheHolder.path = borderPath
                        }
                        borderPath.reset()
                        ShapePath.addRoundRect(borderPath, layer)
                        if (!fillArea) {
                            // Unless the border fills the area, an inner rounded rectangle is
                            // built from the layer dimensions minus `radius`. Each of its corner
                            // radii is shrunk by `CornerMath.shrinkRadius`, and it is then
                            // combined into the outer path with operation 0.
                            val innerPath = Paths.create()
                            val innerWidth = layer.width() - radius
                            val innerHeight = layer.height() - radius
                            val topLeftRadius = CornerMath.shrinkRadius(radius, layer.topLeftRadius)
                            val topRightRadius = CornerMath.shrinkRadius(radius, layer.topRightRadius)
                            val bottomLeftRadius = CornerMath.shrinkRadius(radius, layer.bottomLeftRadius)
                            val bottomRightRadius = CornerMath.shrinkRadius(radius, layer.bottomRightRadius)
                            ShapePath.addRoundRect(
                                innerPath,
                                RoundedBounds(
                                    radius,
                                    radius,
                                    innerWidth,
                                    innerHeight,
                                    topLeftRadius,
                                    topRightRadius,
                                    bottomRightRadius,
                                    bottomLeftRadius
                                )
                            )
                            borderPath.combine(borderPath, innerPath, 0)
                        }
                        drawScope.onDraw(d_2(borderPath, 16, tint))
                    }
                } else {
                    if (outline !is RectOutline) {
                        throw UnexpectedBranchException(0)
                    }
                    val tint = node.tint
                    // A filling border covers the full target from offset 0. Otherwise the
                    // rectangle is stroked at width `radius` using the inset `offset` and `size`.
                    val rectOffset = if (fillArea) 0L else offset
                    val rectSize = if (fillArea) drawScope.drawTarget.size() else size
                    val style = if (fillArea) FillStyle.DEFAULT else StrokeStyle(radius, 0.0f, 0, 0, 30)
                    drawScope.onDraw(FillPass(tint, rectOffset, rectSize, style))
                }
            } else {
                drawScope.onDraw(RegistryLambda(7))
            }
        }

        23 -> {
            val changeBy = p1 as Float
            val spec = captured as ModifierSpec
            // The pull adds the carried fraction to the change and is clamped to 0 through the
            // maximum. Only the rounded part is stored, and the remainder carries over. Example:
            // current 10, change 2.7, carry 0.4 gives 13.1, so the value becomes 13, the carry
            // becomes 0.1 and 2.7 is returned.
            val pull = spec.currentValue() + changeBy + spec.accumulator
            val limitedPull = RangeMath.clamp(pull, 0.0f, spec.maxValueState.intValue().toFloat())
            val unchanged = pull == limitedPull
            val difference = limitedPull - spec.currentValue()
            val i2 = Math.round(difference)
            val i3 = spec.currentValue() + i2
            spec.valueState.setIntValue(i3)
            spec.accumulator = difference - i2
            // An unclamped pull reports the whole change as used. A clamped one reports only the
            // distance moved. From 98 with change 5 and max 100, the value becomes 100 and 2 is
            // returned.
            if (unchanged) changeBy else difference
        }

        24 -> {
            (captured as Action).invoke()
            Unit
        }

        25 -> {
            val change = p1 as PointerChange
            // Passes the change and the first packed float of its position delta to the callback,
            // then consumes the change.
            val value = Float.fromBits((PointerMath.positionChange(change, false) shr 32).toInt())
            (captured as ComposeLambda).invoke(
                change,
                value
            )
            change.consume()
            Unit
        }

        26 -> {
            val change = p1 as PointerChange
            // Same as kind 25 but passes the second packed float, the low 32 bits of the delta, to
            // the callback.
            val value = Float.fromBits((PointerMath.positionChange(change, false) and 0xffffffffL).toInt())
            (captured as ComposeContentLambda).invoke(
                change,
                value
            )
            change.consume()
            Unit
        }

        27 -> {
            val item = p1 as ItemInfo
            // Only LazyItem entries are tested by the filter. Every other ItemInfo is accepted.
            if (item is LazyItem) (captured as ItemFilter).invoke(item) as Boolean else true
        }

        28 -> {
            val offset = p1 as SizeBox
            val measurer = captured as Measurer
            // Maps the packed offset from the measurer's source to its reference and returns it
            // wrapped in a new SizeBox.
            val mapped = measurer.mapOffset(measurer.source, offset.packed, measurer.reference)
            SizeBox(mapped)
        }

        else -> {
            // Returns the Wrapper2 predicate's verdict on the SizeBox argument.
            val offset = p1 as SizeBox
            val result = (captured as Wrapper2).predicate.invoke(offset) as Boolean
            result
        }
    }
}
