/*
 * Draws a vertical scroll timeline beside a lazy list. It has a track on the right edge, a dot
 * placed by the list's first visible index, and, while dragging, a date label for the item under
 * the finger. Layout writes the measured track height into state. Both the dot position and the
 * touch-to-index conversion divide by that height. A drag sets isScrolling, moves the dot to the
 * finger and launches scrolls of listState, so the list follows the finger; on end or cancel the
 * dot goes back to tracking scroll progress.
 */
package app.stats

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import app.compose.list.AnswerGroupListItem
import app.compose.list.IndexItem
import app.compose.list.InterestGroupItem
import app.compose.list.RecordListItem

/**
 * 时间轴工具类
 */
object TimelineUtils {

    /**
     * 绘制时间轴组件
     * 竖线上的圆点跟随列表的滚动位置；用户在时间轴上拖动时滚动列表，
     * 并在圆点旁显示对应条目的日期
     */
    @JvmStatic
    @Composable
    fun DrawTimeline(
        items: List<IndexItem>,
        listState: LazyListState,
        modifier: Modifier
    ) {
        val scope = rememberCoroutineScope()
        val density = LocalDensity.current

        // Holds 1 until onGloballyPositioned reports the real height; scrollToTouchPosition treats
        // a height of 1 or less as unmeasured and uses fraction 0.
        var timelineHeightPx by remember { mutableStateOf(1) }
        var isScrolling by remember { mutableStateOf(false) }
        var dragOffsetPx by remember { mutableStateOf(0f) }
        // Only drag handling writes this, and only the date label reads it, so it is meaningful
        // only while isScrolling is true.
        var visibleIndex by remember { mutableStateOf(0) }

        // 根据当前滚动进度计算圆点位置，拖动时圆点跟随手指
        val currentFirstIndex = listState.firstVisibleItemIndex.coerceIn(0, max(0, items.lastIndex))
        // With 11 items and first visible index 5, progress is 5 / 10 = 0.5, which puts thumbY at
        // 200 on a 400 px track.
        val progress = if (items.size <= 1) 0f else currentFirstIndex.toFloat() / (items.size - 1)
        // While dragging, the dot follows the finger's clamped pixel position instead of list
        // progress, so it does not lag behind the pending scroll.
        val thumbY = if (isScrolling) dragOffsetPx else progress * timelineHeightPx

        val trackWidth = 26.dp
        val trackEndPadding = 0.dp
        val labelGap = 8.dp

        // 触摸跟踪函数：把触摸的纵坐标换算成条目下标并滚动过去
        fun scrollToTouchPosition(y: Float) {
            val clampedY = y.coerceIn(0f, timelineHeightPx.toFloat())
            val fraction = if (timelineHeightPx > 1) clampedY / timelineHeightPx else 0f
            // For a 400 px track and 11 items, y = 100 gives fraction 0.25 and 10 × 0.25 = 2.5,
            // which roundToInt turns into index 3.
            val newIndex = ((items.size - 1) * fraction).roundToInt().coerceIn(0, items.lastIndex)
            visibleIndex = newIndex
            dragOffsetPx = clampedY
            // scrollToItem is a suspend call, so it runs in the remembered composition scope; each
            // drag event launches its own scroll.
            scope.launch {
                listState.scrollToItem(newIndex)
            }
        }

        Box(
            modifier = modifier.fillMaxHeight()
        ) {
            //  竖线区域：贴在右侧，接收拖动手势
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = trackEndPadding)
                    .fillMaxHeight()
                    .width(trackWidth)
                    .onGloballyPositioned {
                        // Writing this state recomposes the timeline and, because it is a
                        // pointerInput key, restarts the gesture detector.
                        timelineHeightPx = it.size.height
                    }
                    .pointerInput(items.size, timelineHeightPx) {
                        // The gesture block captures items.size and the height, so it is keyed on
                        // both to restart when either changes.
                        detectVerticalDragGestures(
                            onDragStart = { offset ->
                                isScrolling = true
                                scrollToTouchPosition(offset.y)
                            },
                            onDragEnd = { isScrolling = false },
                            onDragCancel = { isScrolling = false }
                        ) { change, _ ->
                            change.consume()
                            // The drag delta is ignored; the absolute touch position is mapped to
                            // an index on each move.
                            scrollToTouchPosition(change.position.y)
                        }
                    }
            ) {
                //  竖线
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxHeight()
                        .width(6.dp)
                        .background(
                            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.7f),
                            shape = RoundedCornerShape(3.dp)
                        )
                )

                // 圆点中心对准 thumbY，并限制在竖线范围内
                val thumbRadiusPx = with(density) { 6.dp.toPx() }
                // The dot is 12dp wide, so subtracting its 6dp radius centres it on thumbY. With a
                // 15 px radius, thumbY 0 clamps to 0 and thumbY 400 on a 400 px track clamps to
                // 370.
                val thumbOffsetPx = (thumbY - thumbRadiusPx)
                    .coerceIn(0f, max(0f, timelineHeightPx - 2 * thumbRadiusPx))

                //  圆点
                Box(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .offset { IntOffset(0, thumbOffsetPx.roundToInt()) }
                        .size(12.dp)
                        .background(
                            color = MaterialTheme.colorScheme.primary,
                            shape = CircleShape
                        )
                )
            }

            //  拖动时在圆点左侧显示对应条目的日期
            if (isScrolling) {
                // This when has no else branch, so these three cases must cover IndexItem. A group
                // with no records or interests falls back to timestamp 0L.
                val timestamp = when (val item = items[visibleIndex]) {
                    is RecordListItem -> item.record.captureTime
                    is AnswerGroupListItem -> {
                        val representative = item.records.firstOrNull()
                        representative?.captureTime ?: 0L
                    }
                    is InterestGroupItem -> {
                        val representative = item.interests.firstOrNull()
                        representative?.captureTime ?: 0L
                    }
                }

                val timeText = formatDate(timestamp, "yyyy年M月d日")

                // The label is left out entirely when the formatted date is blank.
                if (timeText.isNotBlank()) {
                    // The label is placed 18dp above the dot and clamped so that a 40dp band stays
                    // inside the track height.
                    val labelOffsetY = (thumbY - with(density) { 18.dp.toPx() })
                        .coerceIn(0f, max(0f, timelineHeightPx - with(density) { 40.dp.toPx() }))
                        .roundToInt()

                    Surface(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset {
                                // The Surface is aligned to the top end like the track, so it is
                                // shifted left by the track width plus the gap to sit beside the
                                // track rather than over it.
                                IntOffset(
                                    x = -with(density) { (trackWidth + labelGap).roundToPx() },
                                    y = labelOffsetY
                                )
                            }
                            .widthIn(min = 128.dp)
                            .onGloballyPositioned { },
                        shape = MaterialTheme.shapes.medium,
                        color = MaterialTheme.colorScheme.secondaryContainer,
                        tonalElevation = 3.dp
                    ) {
                        Text(
                            text = timeText,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            modifier = Modifier
                                .padding(start = 4.dp, end = 1.dp)
                        )
                    }
                }
            }
        }

    }
}
