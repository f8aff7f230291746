/*
 * Shows the header and filter chips for a list of related records, plus a helper that wraps a type
 * reference as an invariant projection. The selected filter is owned by the caller: it passes the
 * current RelatedFilter in, and each chip click reports a new one through onFilterChange without
 * changing anything locally. The header and "all" chip count the whole relatedRecords list, while
 * the other three chips use the counts the caller passes separately.
 */
package app.stats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.types.TypeProjection
import app.types.TypeRef
import app.types.Variance
import app.ui.RelatedFilter

/**
 * 关联内容标题与过滤控件；计数为 0 的分类不显示过滤项。
 */
@Composable
fun RelatedRecordsSection(
    relatedRecords: List<*>,
    relatedFilter: RelatedFilter,
    onFilterChange: (RelatedFilter) -> Unit,
    interestCount: Int,
    reviewCount: Int,
    topicCount: Int,
) {
    // Vertical order is the header row, an 8dp gap, the chip row, then a 10dp gap below the chips.
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The row has a single child, so SpaceBetween leaves the title at the start.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The number is the size of the whole list, not of the filtered subset; 5 records show
            // 5 whatever filter is active.
            Text(
                text = "关联内容 (${relatedRecords.size})",
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        Spacer(modifier = Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The "all" chip is always present, and its count comes from relatedRecords.size
            // rather than from the three counts below.
            FilterChip(
                selected = relatedFilter == RelatedFilter.ALL,
                onClick = { onFilterChange(RelatedFilter.ALL) },
                label = { Text("全部 ${relatedRecords.size}") },
            )
            // A count of 0 or less hides the chip; if relatedFilter is INTEREST while
            // interestCount is 0, no visible chip appears selected.
            if (interestCount > 0) {
                FilterChip(
                    selected = relatedFilter == RelatedFilter.INTEREST,
                    onClick = { onFilterChange(RelatedFilter.INTEREST) },
                    label = { Text("标记 $interestCount") },
                )
            }
            // Shown only when reviewCount is above zero, with the same hiding rule as the chip
            // above.
            if (reviewCount > 0) {
                FilterChip(
                    selected = relatedFilter == RelatedFilter.REVIEW,
                    onClick = { onFilterChange(RelatedFilter.REVIEW) },
                    label = { Text("短评 $reviewCount") },
                )
            }
            // Shown only when topicCount is above zero.
            if (topicCount > 0) {
                FilterChip(
                    selected = relatedFilter == RelatedFilter.TOPIC,
                    onClick = { onFilterChange(RelatedFilter.TOPIC) },
                    label = { Text("话题 $topicCount") },
                )
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
    }
}

/**
 * Pairs the type with Variance.INVARIANT and does nothing else to it.
 */
fun invariant(type: TypeRef): TypeProjection =
    TypeProjection(type, Variance.INVARIANT)
