/*
 * Compose pieces for the record detail comment list: CommentRow draws one clickable,
 * depth-indented card for a row and hands its body to CommentRowContent, and CommentSortBar shows
 * the comment count, an optional notice and two chips that report the chosen sort through
 * onSortChange. Both are stateless, so the caller owns the selected sort and reacts to clicks.
 */
package app.stats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalvalor.indexrecord.data.model.RecordContent
import app.ui.content.CommentSort
import app.ui.content.RecordDetailCommentRow
import app.core.EditableLoadStateView.Companion.formatLocalCount

@Suppress("detekt:LongMethod", "FunctionName")
object RecordComposables2 {
    @Composable
    fun CommentRow(
        row: RecordDetailCommentRow,
        onOpenRecord: (RecordContent) -> Unit,
        trailingContent: (@Composable (RecordContent) -> Unit)?,
    ) {
        // Indentation stops growing past depth 4: depth 2 pads 48dp, while depth 7 is clamped to 4
        // and pads 96dp, so deep threads keep a usable card width.
        val depthStep = if (row.depth <= 4) row.depth else 4
        val record = row.record
        // The whole card is clickable and opens the row's record; replies (depth above 0) get a
        // fainter background at 0.2 alpha than top-level comments at 0.4.
        Surface(
            onClick = { onOpenRecord(record) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = (depthStep * 24).dp, bottom = 12.dp),
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = if (row.depth > 0) 0.2f else 0.4f),
        ) {
            CommentRowContent(row, record, trailingContent)
        }
    }

    @Composable
    fun CommentSortBar(
        count: Int,
        commentSort: CommentSort,
        platform: String,
        hasMoreReplies: Boolean?,
        onSortChange: (CommentSort) -> Unit,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            val localCountText = formatLocalCount(count)
            Text(
                text = localCountText,
                modifier = Modifier.padding(vertical = 16.dp),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            // The flag is nullable, so only an explicit true shows the notice; false and null both
            // hide it.
            if (hasMoreReplies == true) {
                Text("平台仍有更多回复未采集", style = MaterialTheme.typography.bodySmall)
            }
            // The sort chips appear only when there is at least one comment.
            if (count > 0) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    FilterChip(
                        selected = commentSort == CommentSort.DEFAULT,
                        onClick = { onSortChange(CommentSort.DEFAULT) },
                        label = { Text("按互动排序") },
                    )
                    FilterChip(
                        selected = commentSort == CommentSort.LATEST,
                        onClick = { onSortChange(CommentSort.LATEST) },
                        label = { Text("最新") },
                    )
                }
            }
        }
    }
}
