/*
 * Renders one RecordItemCard for each entry of the given presentation's statistics, in iteration
 * order, as the children of a FlowRow.
 */
package app.download.ui

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import app.core.RecordItemCard
import app.metadata.RecordListPresentation

/** FlowRow content showing one card per statistic of [items]. */
@OptIn(ExperimentalLayoutApi::class)
class FlowRowContent(private val items: RecordListPresentation, private val index: Int) {
    /**
     * Meant as a FlowRow content lambda. An empty statistics list emits nothing.
     */
    val content: @Composable FlowRowScope.() -> Unit = {
        when (index) {
            // Index 0 and every other index run the same loop.
            0 -> {
                for (stat in items.statistics) {
                    RecordItemCard(stat)
                }
            }

            else -> {
                for (stat in items.statistics) {
                    RecordItemCard(stat)
                }
            }
        }
    }
}
