/*
 * Renders a vertical list of records as tappable entries, each showing the author name and capture
 * time on one row and an optional preview of up to two lines beneath them. The constructor fixes
 * the records, the click callback and the branch, and invoke reads them on every composition, so
 * new values need a new instance. Branch 0 also adds a wrapping row of reaction chips under each
 * entry. Every other branch value draws the same entries without reactions. Text values come from
 * the stats formatting helpers, and colours and typography come from the current MaterialTheme.
 */
package app.compose.list

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.dalvalor.indexrecord.data.model.UniversalRecord

import app.metadata.RecordContentType

import app.stats.StatsFormatters
import app.stats.RecordReactions
import app.stats.RecordTextUtils
import app.stats.SectionComposables

import app.detail.ReactionChips

// Content of an AnimatedVisibility block listing records; branch 0 also shows each record's reactions.
class RecordListContent(
    val records: List<UniversalRecord>,
    val onRecordClick: (UniversalRecord) -> Unit,
    val branch: Int
) {
    /**
     * The opt-in is needed for the FlowRow used in branch 0, and it applies to the whole method
     * even though only that branch uses the experimental API.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Only the exact value 0 shows reactions; any other value, such as 1 or -1, goes to the
        // else branch.
        when (branch) {
            0 -> {
                Column {
                    // A divider goes before every entry except the first, so 3 records give 2
                    // dividers, 1 record gives none, and an empty list draws nothing at all.
                    records.forEachIndexed { index, record ->
                        if (index > 0) {
                            HorizontalDivider(
                                modifier = Modifier.padding(horizontal = 16.dp),
                                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f)
                            )
                        }
                        // Because clickable comes before padding in the chain, the padded area is
                        // part of the touch target. The bottom padding is 16dp only for the last
                        // index, so with 3 records indices 0 and 1 get 10dp and index 2 gets 16dp.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onRecordClick(record) }
                                .padding(
                                    start = 16.dp,
                                    top = 10.dp,
                                    end = 16.dp,
                                    bottom = if (index == records.lastIndex) 16.dp else 10.dp
                                )
                        ) {
                            // SpaceBetween puts the author at the start edge and the capture time
                            // at the end edge of the full-width row.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The author name is limited to one line and cut with an ellipsis;
                                // the capture time text beside it has no line limit.
                                Text(
                                    text = SectionComposables.annotatedText(StatsFormatters.formatAuthorName(record.authorName)),
                                    color = MaterialTheme.colorScheme.primary,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                Text(
                                    text = StatsFormatters.formatCaptureTime(record.captureTime),
                                    color = MaterialTheme.colorScheme.outline,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                            // The preview comes from the record through RecordTextUtils and is
                            // rebuilt on each composition.
                            val previewText = RecordTextUtils.previewText(record)
                            // isNotBlank also skips previews made only of whitespace, so such
                            // entries get neither the 6dp spacer nor an empty text line.
                            if (previewText.isNotBlank()) {
                                Spacer(Modifier.height(6.dp))
                                // The preview is capped at two lines, and an ellipsis marks any
                                // cut text.
                                Text(
                                    text = SectionComposables.annotatedText(previewText),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                            // Reactions are looked up with the LIST content type, so any rules
                            // inside RecordReactions for that type decide which reactions appear
                            // here.
                            val reactions = RecordReactions.forRecord(record, RecordContentType.LIST)
                            // When the reaction set is empty, the 8dp spacer and the FlowRow are
                            // both left out, so the entry ends right after its text.
                            if (!reactions.isEmpty()) {
                                Spacer(Modifier.height(8.dp))
                                // FlowRow wraps chips onto further lines when they do not fit. It
                                // puts 16dp between chips on a line and 4dp between wrapped lines.
                                FlowRow(
                                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                                    verticalArrangement = Arrangement.spacedBy(4.dp)
                                ) {
                                    ReactionChips(reactions)
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // This branch repeats the branch 0 layout step for step, only without the
                // reactions block, so a change to the shared layout has to be made in both
                // branches.
                Column {
                    records.forEachIndexed { index, record ->
                        if (index > 0) {
                            HorizontalDivider(
                                modifier = Modifier.padding(horizontal = 16.dp),
                                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f)
                            )
                        }
                        // The bottom padding follows the same rule as in branch 0: 16dp for the
                        // last entry and 10dp for the others.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onRecordClick(record) }
                                .padding(
                                    start = 16.dp,
                                    top = 10.dp,
                                    end = 16.dp,
                                    bottom = if (index == records.lastIndex) 16.dp else 10.dp
                                )
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = SectionComposables.annotatedText(StatsFormatters.formatAuthorName(record.authorName)),
                                    color = MaterialTheme.colorScheme.primary,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                Text(
                                    text = StatsFormatters.formatCaptureTime(record.captureTime),
                                    color = MaterialTheme.colorScheme.outline,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                            // As in branch 0, a blank or whitespace-only preview leaves out both
                            // the spacer and the text.
                            val previewText = RecordTextUtils.previewText(record)
                            if (previewText.isNotBlank()) {
                                Spacer(Modifier.height(6.dp))
                                Text(
                                    text = SectionComposables.annotatedText(previewText),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
