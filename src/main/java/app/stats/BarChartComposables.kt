/*
 * Draws a stacked bar chart on a Canvas with tap and drag selection, an inline detail card for one
 * bar, and a legend of totals per name, and derives structure flags from a record. BarChart never
 * changes the selection itself: the caller holds the selected index and receives every change
 * through onSelectIndex. Bar heights, guide labels and the legend are all computed from each
 * BarData's counts map, summed per bar for the chart and per name for the legend.
 */
package app.stats

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.directRelation
import app.capture.BarData
import app.metadata.ContentStructure
import kotlin.math.roundToInt

/**
 * Bars split the width into equal steps, one per entry, and are scaled against the largest bar
 * total. showLabelIndices picks which x labels appear, falling back to every groupSize-th bar when
 * the set is empty.
 */
@Composable
fun BarChart(
    bars: List<BarData>,
    groupSize: Int,
    selectedIndex: Int?,
    onSelectIndex: (Int?) -> Unit,
    showLabelIndices: Set<Int>,
    totalHeight: Dp
) {
    // An empty list draws nothing and installs no gesture handlers, which also keeps count above
    // zero for the index math below.
    if (bars.isEmpty()) return

    val fontFamilyResolver = LocalFontFamilyResolver.current
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    // The measurer is rebuilt only when the font resolver, density or layout direction changes,
    // and the last argument sets its layout cache to 8 entries.
    val textMeasurer = remember(fontFamilyResolver, density, layoutDirection, 8) {
        TextMeasurer(fontFamilyResolver, density, layoutDirection, 8)
    }
    val labelStyle = MaterialTheme.typography.labelSmall
    val barColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.45f)
    val labelColor = MaterialTheme.colorScheme.outline
    val valueColor = MaterialTheme.colorScheme.primary
    val guideColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
    val guideTextColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.65f)

    val count = bars.size
    // A groupSize of zero or below is treated as 1, so the modulo in the label rule never divides
    // by zero.
    val group = groupSize.coerceAtLeast(1)

    // The pointerInput blocks are keyed only on bars, so their gesture coroutines survive
    // recomposition. Reading through these updated states gives them the current selection and
    // callback rather than the ones captured at launch.
    val latestSelectedIndex by rememberUpdatedState(selectedIndex)
    val latestOnSelectIndex by rememberUpdatedState(onSelectIndex)

    val pointerModifier = Modifier
        .fillMaxWidth()
        .height(totalHeight)
        .pointerInput(bars) {
            // Tapping a bar selects it, tapping the selected bar clears the selection
            detectTapGestures { offset ->
                val idx = (offset.x / size.width * count).toInt().coerceIn(0, count - 1)
                // The x position maps to a bar by its share of the width: on a 300 px chart with
                // 10 bars, a tap at x 145 gives 4.83, which truncates to index 4, and coerceIn
                // keeps edge taps in range.
                latestOnSelectIndex(if (latestSelectedIndex == idx) null else idx)
            }
        }
        .pointerInput(bars) {
            // Dragging across the chart selects the bar under the pointer
            detectHorizontalDragGestures { change, _ ->
                val idx = (change.position.x / size.width * count).toInt().coerceIn(0, count - 1)
                // Unlike a tap, a drag never clears the selection, and it reports the index on
                // every movement even when it hasn't changed.
                latestOnSelectIndex(idx)
            }
        }

    Canvas(modifier = pointerModifier) {
        val width = size.width
        val height = size.height
        val topInset = 0f
        // Reserves room below the bars for x labels: an 11 sp label style gives 26.4 dp plus 6 dp,
        // about 32.4 dp, and labels are drawn 6 dp below the chart area.
        val bottomInset = (labelStyle.fontSize.value * 2.4f).dp.toPx() + 6.dp.toPx()
        val chartHeight = height - topInset - bottomInset

        // The tallest stacked total sets the scale, and coercing it to at least 1 avoids dividing
        // by zero when every count is zero, in which case all bars get zero height.
        val maxValue = bars.maxOf { it.counts.values.sum() }.coerceAtLeast(1).toFloat()
        val stepWidth = width / count.toFloat()
        val topPadding = 8.dp.toPx()
        // Keeps an 8 dp gap above the tallest bar and never goes negative on a chart shorter than
        // its label area.
        val verticalUsage = (chartHeight - topPadding).coerceAtLeast(0f)
        val guideLines = 4

        // Draws five lines at 0, 1/4, 1/2, 3/4 and 1 of verticalUsage, measured down from the
        // tallest bar's top. With maxValue 8 they are labelled 8, 6, 4, 2 and 0.
        repeat(guideLines + 1) { i ->
            val y = topInset + chartHeight - verticalUsage * (1f - i.toFloat() / guideLines)
            drawLine(
                color = guideColor,
                start = Offset(0f, y),
                end = Offset(width, y),
                strokeWidth = 1.dp.toPx()
            )

            val value = (maxValue - maxValue * (i.toFloat() / guideLines)).roundToInt()
            val labelText = value.toString()
            // Centers the label on its line, clamped inside the chart area. The upper bound is
            // raised to at least topInset because coerceIn throws when its maximum is below its
            // minimum, as happens on very short charts.
            val textY = (y - labelStyle.fontSize.value.dp.toPx() / 2f)
                .coerceIn(
                    topInset,
                    (topInset + chartHeight - labelStyle.fontSize.value.dp.toPx()).coerceAtLeast(topInset)
                )
            drawText(
                textMeasurer,
                text = labelText,
                style = labelStyle.copy(color = guideTextColor),
                topLeft = Offset(0f, textY),
                maxLines = 1,
                overflow = TextOverflow.Clip
            )
        }

        val activeSelectedIndex = selectedIndex
        // The highlight column is drawn before the bars so they paint over it. An index outside
        // the list, such as one left over from a longer list, is ignored.
        if (activeSelectedIndex != null && activeSelectedIndex in bars.indices) {
            val selectedLeft = stepWidth * activeSelectedIndex
            drawRect(
                color = guideColor,
                topLeft = Offset(selectedLeft, topInset),
                size = Size(stepWidth.coerceAtLeast(1f), chartHeight)
            )
        }

        bars.indices.forEach { idx ->
            val entry = bars[idx]
            val items = entry.counts
            // A bar with an empty counts map is skipped entirely, so it gets no x label even when
            // selected or listed in showLabelIndices.
            if (items.isEmpty()) return@forEach

            val left = stepWidth * idx
            // Segments are stacked upwards from the bottom of the chart area
            val stacked = items.values.fold(0f) { acc, value ->
                val barHeight = (value / maxValue) * verticalUsage
                // Each segment's top is the chart bottom minus the height already stacked minus
                // its own height. With maxValue 10, verticalUsage 200 and counts 2 and 3, segments
                // of 40 px and 60 px stack to 100 px, in the map's iteration order.
                drawRect(
                    color = barColor,
                    topLeft = Offset(left, topInset + chartHeight - acc - barHeight),
                    size = Size(stepWidth.coerceAtLeast(1f), barHeight)
                )
                acc + barHeight
            }

            val isSelected = activeSelectedIndex == idx
            // The selected bar gets a tinted overlay across exactly its stacked height, drawn on
            // top of its segments.
            if (isSelected) {
                drawRect(
                    color = valueColor.copy(alpha = 0.20f),
                    topLeft = Offset(left, topInset + chartHeight - stacked),
                    size = Size(stepWidth.coerceAtLeast(1f), stacked)
                )
            }

            // Explicit label indices take priority. Only when the set is empty does every group-th
            // bar get a label, so groupSize 3 labels indices 0, 3, 6 and so on, and a selected bar
            // is labelled as well.
            val shouldShowLabel = idx in showLabelIndices || (showLabelIndices.isEmpty() && idx % group == 0)
            if (shouldShowLabel || isSelected) {
                val labelText = entry.x.toString()
                // The label is measured first so its text can be centered under the middle of its
                // bar.
                val measured = textMeasurer.measure(text = labelText, style = labelStyle)
                val textWidth = measured.size.width.toFloat()
                drawText(
                    textMeasurer,
                    text = labelText,
                    style = labelStyle.copy(color = if (isSelected) valueColor else labelColor),
                    topLeft = Offset(
                        left + stepWidth / 2f - textWidth / 2f,
                        topInset + chartHeight + 6.dp.toPx()
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Clip
                )
            }
        }
    }
}

/**
 * Inline card rather than a separate window. It shows a bar's x value with its total count, a
 * close button that calls onClose, and one line per name with its count in the map's order.
 */
@Composable
fun BarItemDialog(bar: BarData, onClose: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
        shape = RoundedCornerShape(12),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
        )
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.fillMaxWidth().padding(12.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    text = "${bar.x} (${bar.counts.values.sum()})",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                IconButton(onClick = onClose) {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            }
            bar.counts.forEach { (name, count) ->
                Text("$name($count)", style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BarLegend(bars: List<BarData>) {
    // Sums each name's counts across all bars, so bars with {a=2, b=1} and {a=3} give a(5) then
    // b(1). The result is recomputed only when the bars list changes.
    val counts = remember(bars) {
        val map = HashMap<String, Int>()
        bars.forEach { bar -> bar.counts.forEach { (k, v) -> map[k] = (map[k] ?: 0) + v } }
        map.entries.sortedByDescending { it.value }
    }
    // Nothing is shown when no bar has any counts.
    if (counts.isNotEmpty()) {
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {

            // The chips are disabled, never selected and have a no-op click, so they serve only as
            // labels.
            counts.forEach { (name, count) ->

                FilterChip(
                    selected = false,
                    onClick = {},
                    label = { Text("$name($count)", overflow = TextOverflow.Ellipsis) },
                    leadingIcon = null,
                    enabled = false,
                )

            }
        }
    }
}

/**
 * Arguments are positional and must follow ContentStructure's order: non-blank title, listed record
 * type, direct relation present.
 */
fun recordTraits(record: RecordContent): ContentStructure =
    ContentStructure(
        record.title.isNotBlank(),
        listOf(
            "answer", "article", "pin", "comment", "tweet", "status", "thread", "post",
            "topic", "review", "interest", "note", "lou", "floor", "feed", "rating", "feedArticle", "question",
            "video", "opus", "song", "playlist", "album", "program"
        ).contains(record.recordType),
        record.directRelation() != null
    )
