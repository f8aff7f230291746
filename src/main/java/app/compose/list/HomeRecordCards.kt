/*
 * Draws the body of a grouped home-list card, where both public entry points fill one private
 * layout with a chip label, a header and the group's records. The chip and header sit in a padded
 * column, and the records below appear and disappear through AnimatedVisibility. Only a foldable
 * card, one given hasMultipleItems as true, ever hides its records, so a card that cannot fold
 * shows its rows whatever expanded says.
 */
package app.compose.list

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.palette.CardColors
import app.stats.RecordItem
import app.stats.RecordRow
import app.stats.groupHeader

/** The body of a Zhihu answer group card: the "知乎回答" chip, the question and its answers. */
@Composable
fun HomeRecordCardLambda(
    hasMultipleItems: Boolean,
    expanded: Boolean,
    cardColors: CardColors,
    title: String,
    items: List<RecordItem>,
    onOpenItem: (RecordItem) -> Unit,
) = HomeRecordCard(hasMultipleItems, expanded, cardColors, "知乎回答", title, items, onOpenItem)

/** The body of a Douban group card: the review type chip ([source]), the subject and its reviews. */
@Composable
fun HomeRecordCardContent(
    hasMultipleItems: Boolean,
    expanded: Boolean,
    cardColors: CardColors,
    title: String,
    source: String,
    items: List<RecordItem>,
    onOpenItem: (RecordItem) -> Unit,
) = HomeRecordCard(hasMultipleItems, expanded, cardColors, source, title, items, onOpenItem)

/**
 * A card that can fold ([enabled]) shows its records only while [expanded]; one that cannot always
 * shows them. A folded card keeps 16dp below its header.
 */
@Composable
private fun HomeRecordCard(
    enabled: Boolean,
    expanded: Boolean,
    colors: CardColors,
    label: String,
    title: String,
    items: List<RecordItem>,
    onOpenItem: (RecordItem) -> Unit,
) {
    // Bottom padding is added only while folded, since then nothing follows the header; an open or
    // unfoldable card ends with its last row instead.
    Column(Modifier.padding(top = 16.dp, bottom = if (enabled && !expanded) 16.dp else 0.dp)) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            Surface(shape = MaterialTheme.shapes.small, color = colors.containerColor) {
                Text(
                    label,
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                    color = colors.contentColor,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Spacer(Modifier.height(8.dp))
            groupHeader(title, enabled, expanded)
        }
        // Fade and size change run together over 250ms, so the card's height changes smoothly when
        // it folds or unfolds rather than jumping.
        AnimatedVisibility(
            visible = !enabled || expanded,
            enter = fadeIn(tween(250)) + expandVertically(tween(250)),
            exit = fadeOut(tween(250)) + shrinkVertically(tween(250)),
        ) {
            Column {
                items.forEachIndexed { index, record ->
                    if (index > 0) {
                        HorizontalDivider(
                            modifier = Modifier.padding(horizontal = 16.dp),
                            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f),
                        )
                    }
                    // RecordRow is told whether this is the last row, and a click on any row hands
                    // that record to onOpenItem.
                    RecordRow(record, last = index == items.lastIndex) { onOpenItem(record) }
                }
            }
        }
    }
}
