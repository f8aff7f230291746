/*
 * Renders a full-width card for a record reached through a relation. It shows a label for the
 * relation kind, the title when the record exists and isn't MISSING, and a status line from the
 * target state. The platform label chosen below picks the card colors. The same record-and-state
 * test both enables the card and gates the title.
 */
package app.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.palette.ColorPicker
import app.palette.ColorSchemeProvider
import app.stats.RecordTextUtils
import app.stats.RelatedStateMessages
import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.RecordRelation
import com.dalvalor.indexrecord.data.model.RelatedTargetState

@Composable
internal fun RelatedRecordCard(
    record: RecordContent?,
    relation: RecordRelation,
    targetState: RelatedTargetState,
    fallbackPlatform: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Prefer the record's own platform, then the relation target's, then the fallback.
    val platformLabel = record?.platform?.takeUnless { it.isBlank() }
        ?: relation.target.platform.ifBlank { fallbackPlatform }
    val cardColors = ColorPicker.cardColors(platformLabel, ColorSchemeProvider.current())
    // There is no else branch, so adding a RecordRelation subtype requires a label here.
    val relationLabel = when (relation) {
        is RecordRelation.ReplyTo -> "回复对象"
        is RecordRelation.ReferencesContent -> "引用内容"
        is RecordRelation.BelongsToSubject -> "所属条目"
        is RecordRelation.FloorInThread -> "所属主帖"
        is RecordRelation.AnswerToQuestion -> "所属问题"
    }
    val statusMessage = RelatedStateMessages.describeState(targetState)
    // Passed as Card's enabled flag, so a missing record makes the card unclickable.
    val hasRecord = record != null && targetState != RelatedTargetState.MISSING
    // Keyed on every record field the title fallback may read, so it recomputes only when one of
    // them changes.
    val title = remember(
        platformLabel,
        record?.platform,
        record?.title,
        record?.content,
        record?.contentFormat,
        record?.recordType,
        record?.extraMetadata,
        record?.authorName,
        targetState
    ) {
        if (targetState != RelatedTargetState.MISSING && record != null) {
            // The fallback chain runs title, then RecordTextUtils display title, then author name,
            // then a placeholder; a blank title and display title with author "A" yields "A".
            record.title
                .ifBlank { RecordTextUtils.getDisplayTitle(record).ifBlank { record.authorName } }
                .ifBlank { "未记录标题" }
        } else {
            RelatedStateMessages.describeState(RelatedTargetState.MISSING) ?: ""
        }
    }
    Card(
        onClick,
        modifier.fillMaxWidth(1.0f),
        hasRecord,
        RoundedCornerShape(12),
        CardDefaults.cardColors(cardColors.containerColor),
    ) {
        Column {
            Text(text = relationLabel)
            if (hasRecord) {
                Text(text = title)
            }
            // A null message still renders an empty Text line.
            Text(text = statusMessage.orEmpty())
        }
    }
}
