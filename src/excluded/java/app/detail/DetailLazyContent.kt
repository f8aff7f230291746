/*
 * Builds a record's detail screen as a lazy list (variant 0) and draws an animated checkbox
 * (variant 1), both through one invoke entry point. Each constructor fixes the variant and stores
 * its arguments in Any-typed fields. invoke casts those fields back to the types that constructor
 * took, so a field name describes only its variant-0 role. In variant 0 the list receives, in
 * order, the two DetailHeaderItem rows, the content section, the list header, then either the
 * empty placeholder or one item per record, and finally the footer. Variant 1 reads colours and
 * animation values from its states, paints the box, and then strokes part of a check mark using a
 * reused path cache.
 */
package app.detail

import androidx.compose.runtime.Y0_2
import app.animation.AnimatedValue
import app.drawing.DrawingScope
import app.drawing.FillStyle
import app.drawing.StrokeStyle
import app.graphics.ColorValue
import app.lambda.ClickCallback
import app.lambdas.LazyListScope
import app.material.CheckDrawingCache
import app.material.CheckboxMetrics
import app.runtime.RestartableLambda
import app.scroll.ScrollPositionState
import app.state.DetailListState
import app.ui.Interpolation
import com.dalvalor.indexrecord.data.model.DetailRecord
import kotlin.math.max

/**
 * 详情页列表内容（variant 0）与勾选框绘制（variant 1）
 */
class DetailLazyContent : ClickCallback {
    /**
     * Picks the invoke branch: the list constructor sets 0 and the drawing constructor sets 1.
     * Nothing else changes it.
     */
    @JvmField val variant: Int
    @JvmField val items: Any
    @JvmField val contentList: Any
    @JvmField val record: Any
    @JvmField val title: Any
    @JvmField val scrollState: Any
    @JvmField val listState: Any
    @JvmField val cacheMap: Any
    @JvmField val navigator: Any

    /**
     * In this constructor the fields hold, in order: the box colour state, the border colour
     * state, the box stroke, the check colour state, the check progress, the cross-centre value,
     * the check stroke and the path cache.
     */
    constructor(
        items: Y0_2<*>,
        contentList: Y0_2<*>,
        record: StrokeStyle,
        title: Y0_2<*>,
        scrollState: AnimatedValue<*>,
        listState: AnimatedValue<*>,
        cacheMap: StrokeStyle,
        navigator: CheckDrawingCache
    ) {
        variant = 1
        this.items = items
        this.contentList = contentList
        this.record = record
        this.title = title
        this.scrollState = scrollState
        this.listState = listState
        this.cacheMap = cacheMap
        this.navigator = navigator
    }

    /**
     * The parameters arrive in a different order from the drawing constructor, with record and
     * title in second and third place.
     */
    constructor(
        items: List<*>,
        record: DetailRecord,
        title: String,
        contentList: List<*>,
        scrollState: ScrollPositionState,
        listState: DetailListState,
        cacheMap: Map<*, *>,
        navigator: ClickCallback
    ) {
        variant = 0
        this.items = items
        this.record = record
        this.title = title
        this.contentList = contentList
        this.scrollState = scrollState
        this.listState = listState
        this.cacheMap = cacheMap
        this.navigator = navigator
    }

    override fun invoke(receiver: Any?): Any? {
        return when (variant) {
            0 -> {
                val listScope = receiver as LazyListScope
                val record = this.record as DetailRecord
                val title = this.title as String
                val header = DetailHeaderItem(record, title, 0)
                // Items appear on screen in the order they are added, so this heading row comes
                // first.
                LazyListScope.item(listScope, null, RestartableLambda(-1187810912, header, true), 3)
                val body = DetailHeaderItem(record, title, 1)
                LazyListScope.item(listScope, null, RestartableLambda(-666241833, body, true), 3)
                val contentList = this.contentList as List<*>
                val contentSection = ContentListSection(1, contentList)
                LazyListScope.item(listScope, null, RestartableLambda(797396184, contentSection, true), 3)
                val listState = this.listState as DetailListState
                val items = this.items as List<*>
                val scrollState = this.scrollState as ScrollPositionState
                val listHeader = RecordListHeader(items, scrollState, listState, 0)
                LazyListScope.item(listScope, null, RestartableLambda(-2033933095, listHeader, true), 3)
                // An empty record list gets a single placeholder item instead of an items block,
                // so no key, content-type or row lambdas are built for it.
                if (items.isEmpty()) {
                    LazyListScope.item(listScope, null, DetailComposableSingletons.emptyContent, 3)
                } else {
                    val keySelector = RecordKeySelector(0)
                    val size = items.size
                    val key = DetailLazyContentKey(keySelector, 0, items)
                    val contentType = ListItemGetter(0, items)
                    val cacheMap = this.cacheMap as Map<*, *>
                    val navigator = this.navigator as ClickCallback
                    val itemContent = RecordItemContent(items, cacheMap, navigator)
                    // Adds one lazy item per element of items. The key lambda applies
                    // RecordKeySelector(0) over the same list, and each row's content receives the
                    // cache map and the click callback.
                    listScope.items(size, key, contentType, RestartableLambda(802480018, itemContent, true))
                }
                // The footer is added in both cases, so it is always the last item.
                LazyListScope.item(listScope, null, DetailComposableSingletons.footerContent, 3)
                Unit
            }
            else -> {
                val drawScope = receiver as DrawingScope
                // Both colours are read as packed longs. When equalsPacked finds them equal, the
                // border pass is skipped.
                val boxColor = ((items as Y0_2<*>).value as ColorValue).packedValue
                val borderColor = ((contentList as Y0_2<*>).value as ColorValue).packedValue
                val radius = drawScope.toPx(CheckboxMetrics.cornerRadius)
                val boxStroke = record as StrokeStyle
                val strokeWidth = boxStroke.width
                val halfStrokeWidth = strokeWidth / 2.0f
                // Only the float in the high 32 bits of size() is read. It is used as both side
                // lengths, so the box is drawn square.
                val boxSize = Float.fromBits((drawScope.size() shr 32).toInt())
                val sameColor = ColorValue.equalsPacked(boxColor, borderColor)
                val fill = FillStyle.INSTANCE
                // 尺寸、偏移与圆角均以两个 float 的原始位打包为 long
                if (sameColor) {
                    val sizeBits = boxSize.toRawBits().toLong()
                    // Both halves hold boxSize, giving a boxSize × boxSize rectangle at offset 0L.
                    // The radius is packed the same way for equal x and y corners.
                    val sizePacked = (boxSize.toRawBits().toLong() and 0xffffffffL) or (sizeBits shl 32)
                    val radiusBits = radius.toRawBits().toLong()
                    DrawingScope.drawRoundRect(
                        drawScope, boxColor, 0L, sizePacked,
                        (radius.toRawBits().toLong() and 0xffffffffL) or (radiusBits shl 32), fill, 226
                    )
                } else {
                    // When the colours differ, the fill is inset by the full stroke width on every
                    // side. For boxSize 20, stroke 2 and radius 4, it starts at (2, 2), measures
                    // 16 × 16 and uses radius 2. max keeps that radius from going negative.
                    val topLeft = (strokeWidth.toRawBits().toLong() shl 32) or
                        (strokeWidth.toRawBits().toLong() and 0xffffffffL)
                    val innerSize = boxSize - 2 * strokeWidth
                    val innerSizePacked = (innerSize.toRawBits().toLong() shl 32) or
                        (innerSize.toRawBits().toLong() and 0xffffffffL)
                    val innerRadius = max(0.0f, radius - strokeWidth)
                    DrawingScope.drawRoundRect(
                        drawScope, boxColor, topLeft, innerSizePacked,
                        (innerRadius.toRawBits().toLong() shl 32) or (innerRadius.toRawBits().toLong() and 0xffffffffL),
                        fill, 224
                    )
                    // The border follows a rectangle inset by half the stroke, so the stroke's
                    // outer edge lands on the box edge. With stroke 2 the path spans 1 to 19, and
                    // the stroke covers 0 to 20. A radius of r − 1 keeps the corners aligned.
                    val borderTopLeft = (halfStrokeWidth.toRawBits().toLong() shl 32) or
                        (halfStrokeWidth.toRawBits().toLong() and 0xffffffffL)
                    val borderSize = boxSize - strokeWidth
                    val borderSizeBits = borderSize.toRawBits().toLong()
                    val borderSizePacked = (borderSize.toRawBits().toLong() and 0xffffffffL) or (borderSizeBits shl 32)
                    val borderRadius = radius - halfStrokeWidth
                    val borderRadiusBits = borderRadius.toRawBits().toLong()
                    DrawingScope.drawRoundRect(
                        drawScope, borderColor, borderTopLeft, borderSizePacked,
                        (borderRadius.toRawBits().toLong() and 0xffffffffL) or (borderRadiusBits shl 32),
                        boxStroke, 224
                    )
                }
                val checkColor = ((title as Y0_2<*>).value as ColorValue).packedValue
                val checkFraction = ((scrollState as AnimatedValue<*>).value as Number).toFloat()
                val crossCenterGravitation = ((listState as AnimatedValue<*>).value as Number).toFloat()
                val width = Float.fromBits((drawScope.size() shr 32).toInt())
                // The cross-centre value moves the three check points. At 0 they are (0.2, 0.5),
                // (0.4, 0.7) and (0.8, 0.3) times the width, which forms a check mark. At 1 all
                // three lie at height 0.5, which forms a straight line.
                val checkCrossX = Interpolation.lerp(0.4f, 0.5f, crossCenterGravitation)
                val checkCrossY = Interpolation.lerp(0.7f, 0.5f, crossCenterGravitation)
                val leftY = Interpolation.lerp(0.5f, 0.5f, crossCenterGravitation)
                val rightY = Interpolation.lerp(0.3f, 0.5f, crossCenterGravitation)
                val cache = navigator as CheckDrawingCache
                // The cached paths are shared between draws, so each is reset before it is
                // rebuilt. Without the reset, segments from earlier frames would pile up.
                cache.checkPath.reset()
                val checkPath = cache.checkPath
                checkPath.path.moveTo(0.2f * width, leftY * width)
                checkPath.lineTo(checkCrossX * width, checkCrossY * width)
                checkPath.lineTo(0.8f * width, width * rightY)
                val pathMeasure = cache.pathMeasure
                // forceClosed is false, so the measured length covers only the two open strokes,
                // not a closing edge.
                pathMeasure.measure.setPath(checkPath.path, false)
                val pathToDraw = cache.pathToDraw
                pathToDraw.reset()
                // 按动画进度截取对勾路径
                pathMeasure.getSegment(0.0f, pathMeasure.measure.length * checkFraction, pathToDraw)
                val checkStroke = cacheMap as StrokeStyle
                // The cut segment is stroked with the check stroke and colour. A progress of 0.5
                // draws the first half of the mark's length, 0 draws nothing, and 1 draws the
                // whole mark.
                DrawingScope.drawPath(drawScope, cache.pathToDraw, checkColor, checkStroke, 52)
                Unit
            }
        }
    }
}
