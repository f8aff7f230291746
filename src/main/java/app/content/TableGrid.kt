/*
 * Lays out table rows as an equal-weight grid inside a BoxWithConstraints. It first works out the
 * width the columns need: 64dp per cell, 12dp gaps and 8dp padding on each side. If that width
 * fits within maxWidth, the table stretches to maxWidth; otherwise it keeps the wider width and
 * the Box scrolls horizontally. Each row renders its TableCell children as styled text, fills
 * short rows with spacers and draws borderColor dividers between rows.
 */
package app.content

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import markdown.appendSpans

/**
 * Table body for a `BoxWithConstraints`: the table fills the available width, or scrolls
 * horizontally when its columns need more room than that.
 */
internal fun tableGridContent(
    columns: Int,
    rows: ArrayList<TableRow>,
    borderColor: Color,
): @Composable BoxWithConstraintsScope.() -> Unit = {
    val targetCellWidth = 64.dp
    val spacing = 12.dp
    val cellPadding = 8.dp
    val intrinsicColumnWidth = spacing * (columns - 1) + targetCellWidth * columns + cellPadding * 2
    val fitsWithinWidth = intrinsicColumnWidth <= maxWidth
    val tableWidth = if (fitsWithinWidth) maxWidth else intrinsicColumnWidth
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (!fitsWithinWidth) Modifier.horizontalScroll(rememberScrollState()) else Modifier),
    ) {
        // With 3 columns the needed width is 12*2 + 64*3 + 8*2 = 232dp. At a maxWidth of 360dp the
        // table takes 360dp, and at 200dp it stays 232dp and scrolls.
        Column(modifier = Modifier.width(tableWidth)) {
            rows.forEachIndexed { rowIndex, row ->
                val isHeader = row.isHeader
                // Only TableCell children count, so any other child type is skipped and columns
                // follow TableCell order.
                val cells = row.children.filterIsInstance<TableCell>()
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            if (isHeader) MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f) else Color.Transparent,
                        )
                        .padding(horizontal = cellPadding),
                    horizontalArrangement = Arrangement.spacedBy(spacing),
                ) {
                    // The loop runs over the declared column count, not the row's cell count, so
                    // every row gets exactly `columns` slots and any extra cells are not drawn.
                    for (columnIndex in 0 until columns) {
                        if (columnIndex < cells.size) {
                            val cell = cells[columnIndex]
                            val textAlign = when (cell.alignment) {
                                // NONE falls back to start alignment, the same as LEFT.
                                TableCellAlignment.NONE, TableCellAlignment.LEFT -> TextAlign.Start
                                TableCellAlignment.CENTER -> TextAlign.Center
                                TableCellAlignment.RIGHT -> TextAlign.End
                            }
                            // The span text is rebuilt only when the cell key changes; appendSpans
                            // receives Color.Unspecified as its color.
                            val annotatedLabel = remember(cell) {
                                buildAnnotatedString { appendSpans(cell.children, this, Color.Unspecified) }
                            }
                            // weight(1f) matches the Spacer branch, so text cells and empty slots
                            // split the row equally.
                            Text(
                                text = annotatedLabel,
                                modifier = Modifier.weight(1f),
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    fontWeight = if (isHeader) FontWeight.SemiBold else FontWeight.Normal,
                                    textAlign = textAlign,
                                ),
                            )
                        } else {
                            // Rows with fewer cells keep the column grid aligned.
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
                // Dividers go only between rows, so a table with one row or none draws no divider.
                if (rowIndex < rows.lastIndex) {
                    HorizontalDivider(color = borderColor)
                }
            }
        }
    }
}
