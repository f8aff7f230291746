/*
 * Renders two statistics views in Compose. ActivityHeatmap sums the activity counts, turns them
 * into a completion ratio and an opacity, and draws on a Canvas through a remembered
 * HeatmapDrawer. TopAppsChart places ContentCard inside a rounded, themed surface.
 */
package app.stats

import app.compose.graphics.surfaceAlpha
import app.compose.material.AppThemeAccess
import app.compose.material.LocalThemeColors
import app.ui2.ContentCard
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import java.time.LocalDate

@Composable
fun ActivityHeatmap(
    date: LocalDate,
    data: Map<String, Int>,
    totalDays: Int
) {
    // Adds up every count in data rather than counting keys, so an entry mapped to 3 adds 3.
    val totalActive = data.values.sum()
    // A non-positive day count gives 0 rather than dividing by zero. For example, 15 active out of
    // 30 days gives 0.5.
    val completion = if (totalDays <= 0) 0f else (totalActive.toFloat() / totalDays.toFloat()).coerceIn(0f, 1f)
    // Alpha is 0 when nothing is active. Otherwise it spans 0.25 to 1, so a completion of 0.5
    // gives 0.625.
    val alphaBase = if (totalActive == 0) 0.0f else (0.25f + completion * 0.75f).coerceIn(0.25f, 1f)
    val gridColor = surfaceAlpha(0.35f, LocalThemeColors.current.scheme.gridBase)
    val drawModifier = Modifier.fillMaxSize().padding(12.dp)
    // Keyed on all four inputs, so the drawer is rebuilt only when one of them changes; otherwise
    // recomposition reuses the same draw lambda.
    val onDraw = remember(totalActive, gridColor, data, alphaBase) {
        HeatmapDrawer(totalActive, gridColor, data, alphaBase)
    }
    Canvas(modifier = drawModifier, onDraw = onDraw)
}

@Composable
fun TopAppsChart(
    columns: List<AppStatData>,
    selectedIndex: Int,
    topApps: List<AppStatData>
) {
    // colors holds a ScrollState that is remembered across recompositions and handed to
    // ContentCard.
    val colors = rememberScrollState()
    AppThemeAccess.Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = AppThemeAccess.surfaceColor(LocalThemeColors.current.scheme.cardContainer),
        tonalElevation = AppThemeAccess.elevation(62, 1)
    ) {
        ContentCard(topApps, selectedIndex, colors, columns)
    }
}
