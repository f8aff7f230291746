package app.stats

import A5.FlowContentLambda
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalvalor.indexrecord.data.model.RecordContent
import B5.CommentRowContent
import B5.CommentSort
import B5.CommentSortLabels
import B5.RecordDetailCommentRow
import app.core.RecordStatusPanels

@Suppress("detekt:LongMethod", "FunctionName")
object RecordComposables2 {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun RecordPreview(
        record: RecordContent,
    ) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FlowContentLambda(1, record)(this, currentComposer, 0)
        }
    }

    @Composable
    fun CommentRow(
        row: RecordDetailCommentRow,
        onOpenRecord: (RecordContent) -> Unit,
        trailingContent: (@Composable (RecordContent) -> Unit)?,
    ) {
        // Indentation stops growing after depth 4. Depth 7 gets the same 96dp start padding as
        // depth 4.
        val depthStep = if (row.depth <= 4) row.depth else 4
        val record = row.content
        Surface(
            onClick = { onOpenRecord(record) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = (depthStep * 24).dp, bottom = 12.dp),
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = if (row.depth > 0) 0.2f else 0.4f),
        ) {
            CommentRowContent(row, record, trailingContent, 0)(currentComposer, 0)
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
            val localCountText = RecordStatusPanels.formatLocalCount(count)
            Text(
                text = localCountText,
                modifier = Modifier.padding(vertical = 16.dp),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            // hasMoreReplies is nullable. Only an explicit true shows the notice, and null hides
            // it like false.
            if (hasMoreReplies == true) {
                Text("平台仍有更多回复未采集", style = MaterialTheme.typography.bodySmall)
            }
            // The sort chips are hidden when there is nothing to sort.
            if (count > 0) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    FilterChip(
                        selected = commentSort == CommentSort.DEFAULT,
                        onClick = { onSortChange(CommentSort.DEFAULT) },
                        label = CommentSortLabels.defaultLabel,
                    )
                    FilterChip(
                        selected = commentSort == CommentSort.LATEST,
                        onClick = { onSortChange(CommentSort.LATEST) },
                        label = CommentSortLabels.latestLabel,
                    )
                }
            }
        }
    }

    /**
     * Elements identical to i7.o_2.b are dropped. An i7.a_2 is flattened one level by adding its c
     * entries. If nothing remains, i7.o_2.b is returned. A single survivor is returned unwrapped,
     * and two or more are wrapped in a new i7.a_2 under debugName.
     */
    fun combineElements(debugName: String, list: List<i7.p_2>): i7.p_2 {
        val nonEmpty = y7.f_2<i7.p_2>()
        for (element in list) {
            if (element !== i7.o_2.b) {
                if (element is i7.a_2) {
                    nonEmpty.addAll(element.c)
                } else {
                    nonEmpty.add(element)
                }
            }
        }
        return when (nonEmpty.size) {
            0 -> i7.o_2.b
            1 -> nonEmpty[0]
            else -> i7.a_2(debugName, nonEmpty.toTypedArray())
        }
    }
}
