/*
 * Renders a record's replies as a tinted card of RecordComposable rows, or nothing when there are
 * no replies to show.
 */
package app.stats

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.content.RecordComposable
import com.dalvalor.indexrecord.data.model.TiebaMetadata
import com.dalvalor.indexrecord.data.model.UniversalRecord

object RecordFloorList {
    @Composable
    fun RecordFloors(
        owner: UniversalRecord,
        replies: List<UniversalRecord>,
        onOpenFloor: () -> Unit,
        onOpenRecord: (UniversalRecord) -> Unit,
    ) {
        // Nothing to show for an empty floor list of a floor record or of a post without replies
        if (replies.isEmpty() &&
            (owner.recordType == "lou" || TiebaMetadata(owner.extraMetadata).replyCount == 0L)
        ) return

        // An empty reply list still reaches this point when the owner is not a "lou" record and
        // reports a nonzero reply count, e.g. replyCount 5 draws an empty card.
        Surface(
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            shape = MaterialTheme.shapes.small,
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
        ) {
            Column {
                // Every row gets onOpenFloor as its post-open action, so opening a post from any
                // reply fires the same callback.
                replies.forEach { reply ->
                    RecordComposable(
                        record = reply,
                        onOpenRecord = onOpenRecord,
                        onOpenPost = onOpenFloor,
                    )
                }
            }
        }
    }
}
