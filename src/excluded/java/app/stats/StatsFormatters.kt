package app.stats

import app.capture.BarData
import app.binding.TextRangeFactory
import app.compose.material.AppThemeAccess
import app.compose.material.LocalThemeColors
import app.ui2.FilterCardContent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// The text formatters that stood below these two stand in src/main/java/app/stats/StatsFormatters.kt.

@Composable
fun RangeSelector(
    selectedRange: TextRangeFactory,
    onRangeSelected: (TextRangeFactory) -> Unit,
    selectedDates: List<String>,
    todayIndex: Int
) {
    // Starts on the last index, or null when there are no dates, and resets whenever the dates or
    // the range change.
    val todayId = remember(selectedDates, selectedRange) { mutableStateOf(selectedDates.lastIndex.takeIf { it >= 0 }) }
    // Indices that get an axis label for the chosen range
    val showIds = remember(selectedRange, selectedDates) {
        val count = selectedDates.size
        when (selectedRange) {
            // Labels every seventh index plus the last one. The filter drops indices that are out
            // of range, so 10 dates give {0, 7, 9} and an empty list gives no labels.
            TextRangeFactory.WEEK -> listOf(0, 7, 14, 21, count - 1).filter { it in 0 until count }.toSet()
            TextRangeFactory.MONTH -> selectedDates.indices.toSet()
            TextRangeFactory.YEAR -> {
                if (count <= 12) selectedDates.indices.toSet()
                else {
                    // Above twelve entries only about five labels are kept, plus the last one. For
                    // example, 30 dates give a step of 6, so the labels are 0, 6, 12, 18, 24 and
                    // 29.
                    val step = maxOf(1, count / 5)
                    (0 until count step step).toMutableSet().apply { add(count - 1) }
                }
            }
        }
    }
    AppThemeAccess.Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = AppThemeAccess.surfaceColor(LocalThemeColors.current.scheme.cardContainer),
        tonalElevation = AppThemeAccess.elevation(62, 1)
    ) {
        FilterCardContent(
            selectedDates = selectedDates,
            todayIndex = todayIndex,
            todayId = todayId,
            showIds = showIds,
            selectedRange = selectedRange,
            onRangeSelected = onRangeSelected,
            modifier = Modifier
        )
    }
}

@Composable
fun BarChartLabels(
    bars: List<BarData>,
    todayIndex: Int,
    emptyText: String
) {
    val peakId = remember(bars) {
        // On ties the first highest bar is taken. There is no peak when the list is empty or the
        // highest value is not positive.
        val peak = bars.indices.maxByOrNull { bars[it].value }
        mutableStateOf(peak?.takeIf { bars[it].value > 0 })
    }
    // Hours that get an axis label
    val showIds = remember(bars) { listOf(0, 3, 6, 9, 12, 15, 18, 21, 23).filter { it in bars.indices }.toSet() }
    AppThemeAccess.Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = AppThemeAccess.surfaceColor(LocalThemeColors.current.scheme.cardContainer),
        tonalElevation = AppThemeAccess.elevation(62, 1)
    ) {
        BarLabelsContent(
            bars = bars,
            todayIndex = todayIndex,
            peakId = peakId,
            showIds = showIds,
            emptyText = emptyText,
            modifier = Modifier
        )
    }
}
