package app.ui.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.stats.formatAuthor
import com.dalvalor.indexrecord.data.model.TiebaMetadata
import com.dalvalor.indexrecord.data.model.UniversalRecord

/**
 * One reply under a floor: its author (and whom it answers) and its text. A tap opens the reply;
 * "查看楼层" opens the floor's post.
 */
@Composable
fun RecordComposable(record: UniversalRecord, onOpenRecord: (UniversalRecord) -> Unit, onOpenPost: () -> Unit) {
    val replyTo = TiebaMetadata(record.extraMetadata).replyToName
    Column(Modifier.fillMaxWidth().clickable { onOpenRecord(record) }.padding(horizontal = 12.dp, vertical = 6.dp)) {
        Text(
            if (replyTo.isBlank()) formatAuthor(record.authorName) else "${formatAuthor(record.authorName)} 回复 $replyTo",
            style = MaterialTheme.typography.labelMedium,
        )
        Text(record.content, style = MaterialTheme.typography.bodySmall, maxLines = 6, overflow = TextOverflow.Ellipsis)
        Text(
            "查看楼层",
            Modifier.clickable(onClick = onOpenPost).padding(top = 2.dp),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.primary,
        )
    }
}
