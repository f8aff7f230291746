/*
 * Draws the statistics screen from one ComputedStats, which already holds every count; the
 * composables here only choose, lay out and paint. StatsContent keeps the screen's UI state:
 * whether the counters have animated yet, which range's distribution the bar chart shows, and
 * which bar or hour is selected. The range chips switch between three precomputed distributions,
 * and a selected bar opens a dialog. Heatmap paints the weekly calendar columns on a Canvas,
 * shading each day against the busiest one.
 */
package app.stats

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.capture.CalendarColumn
import app.capture.ComputedStats
import app.capture.TextRangeFactory
import app.ui2.PieChartDrawer
import com.dalvalor.indexrecord.R

/**
 * The statistics of the overview: today's counts, totals and streaks, the distribution over the
 * chosen range, the hours of the day, the last 52 weeks and the most used host apps. Counted over
 * the stored snapshots and records, with or without replies as the settings say.
 */
@Composable
fun StatsContent(stats: ComputedStats, modifier: Modifier = Modifier) {
    // The counters count up once, when the statistics first show; later counts snap to their values.
    var animated by rememberSaveable { mutableStateOf(false) }
    // Both counter composables get this same callback, and both take !animated as their flag to
    // animate.
    val onAnimationEnd = { animated = true }
    // The chosen range is saveable, so it survives configuration changes and starts at the last 30
    // days.
    var range by rememberSaveable { mutableStateOf(TextRangeFactory.LAST_30_DAYS) }
    // The when over TextRangeFactory is exhaustive, so a new range constant needs its own
    // distribution here.
    val distribution = when (range) {
        TextRangeFactory.LAST_30_DAYS -> stats.distribution30Days
        TextRangeFactory.FULL_YEAR -> stats.distributionFullYear
        TextRangeFactory.ALL_TIME -> stats.distributionAllTime
    }
    // Keyed on range, so switching the range drops the selection; a bar index is only meaningful
    // within one distribution.
    var selectedBar by remember(range) { mutableStateOf<Int?>(null) }
    // The hour selection has no key and persists while the range changes, since the hourly chart
    // does not depend on the range.
    var selectedHour by remember { mutableStateOf<Int?>(null) }
    val title = MaterialTheme.typography.titleMedium
    Column(modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.stats_today), style = title)
        StatsComposables.AnimatedCounter(stats.todayWordCount, stats.todayRecordCount, !animated, onAnimationEnd)
        StatsComposables.StatsSection(
            stats.totalRecordCount, stats.totalWordCount, stats.currentStreakDays, stats.maxStreakDays,
            !animated, onAnimationEnd,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Label index i is paired with TextRangeFactory.entries[i], so rangeLabels must list
            // its labels in the enum's declaration order.
            rangeLabels.forEachIndexed { index, label ->
                val option = TextRangeFactory.entries[index]
                FilterChip(selected = range == option, onClick = { range = option }, label = { Text(stringResource(label)) })
            }
        }
        // Passes no axis label set, unlike the hourly chart below; a tap stores the bar's index in
        // selectedBar.
        BarChart(distribution.bars, 7, selectedBar, { selectedBar = it }, emptySet(), 180.dp)
        // getOrNull turns an index beyond the current bars into no dialog, and dismissing the
        // dialog clears the selection.
        selectedBar?.let { distribution.bars.getOrNull(it) }?.let { BarItemDialog(it) { selectedBar = null } }
        BarLegend(distribution.bars)
        Text(stringResource(R.string.stats_hourly), style = title)
        Text(stats.peakHourRange, style = MaterialTheme.typography.bodySmall)
        // The hourly chart labels only the hours listed in hourLabels.
        BarChart(stats.hourlyDistribution, 3, selectedHour, { selectedHour = it }, hourLabels, 140.dp)
        Text(stringResource(R.string.stats_heatmap), style = title)
        Heatmap(stats.columns, stats.maxTotalPerDay)
        Text(stringResource(R.string.stats_top_apps), style = title)
        // The four most used apps' shares side by side; a blank bar while there are none.
        val shares = PieChartDrawer(if (stats.topApps.isEmpty()) 0 else 1, MaterialTheme.colorScheme.surfaceVariant, stats.topApps.toMap(), 1f)
        // Clipping to CircleShape rounds both ends of the 10 dp strip that the drawer paints.
        Canvas(Modifier.fillMaxWidth().height(10.dp).clip(CircleShape), onDraw = shares)
        stats.topApps.forEach { (app, count) ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each app's dot uses the same PackageLabels color as its share in the strip
                // above, which ties the legend to the bar.
                Box(Modifier.size(10.dp).background(PackageLabels.packageColor(app), CircleShape))
                Text(PackageLabels.displayName(app), Modifier.weight(1f))
                Text(count.toString())
            }
        }
    }
}

/**
 * One column a week, newest on the left as the statistics list them, Sunday on top. A day's cell
 * is blank without records and otherwise deepens with its share of the busiest day.
 */
@Composable
private fun Heatmap(columns: List<CalendarColumn>, maxPerDay: Int) {
    // Days with records use the primary color with a varying alpha; days without records use the
    // flat surfaceVariant color.
    val color = MaterialTheme.colorScheme.primary
    val blank = MaterialTheme.colorScheme.surfaceVariant
    Box(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
        // Each cell takes a 14 dp step, so the canvas is columns.size × 14 dp wide and seven cells
        // tall, and the horizontal scroll reveals any weeks that do not fit.
        Canvas(Modifier.width((columns.size * 14).dp).height((7 * 14).dp)) {
            val step = 14.dp.toPx()
            // An 11 dp cell inside a 14 dp step leaves a 3 dp gap between neighbouring days.
            val cell = 11.dp.toPx()
            columns.forEachIndexed { week, days ->
                days.forEachIndexed { day, entry ->
                    val total = entry.counts.values.sum()
                    // A non-positive maximum yields share 0 instead of dividing by zero; otherwise
                    // total 5 against a maximum of 20 gives 0.25, and the alpha becomes 0.25 +
                    // 0.75 × 0.25 = 0.4375.
                    val share = if (maxPerDay <= 0) 0f else total.toFloat() / maxPerDay
                    drawRoundRect(
                        color = if (total == 0) blank else color.copy(alpha = 0.25f + 0.75f * share.coerceIn(0f, 1f)),
                        topLeft = Offset(week * step, day * step),
                        size = Size(cell, cell),
                        cornerRadius = CornerRadius(2.dp.toPx()),
                    )
                }
            }
        }
    }
}

private val rangeLabels = listOf(R.string.stats_range_30_days, R.string.stats_range_year, R.string.stats_range_all)

/**
 * Hours that get an axis label on the hourly chart; every other hour's bar is drawn without one.
 */
private val hourLabels = setOf(0, 3, 6, 9, 12, 15, 18, 21, 23)
