package app.core

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.palette.ColorPicker
import app.palette.ColorSchemeProvider
import app.stats.RecordTextUtils
import app.stats.RelatedStateMessages
import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.RecordRelation
import com.dalvalor.indexrecord.data.model.RelatedTargetState

import java.util.Collections

@Composable
fun RelatedRecordCard(
    record: RecordContent?,
    relation: RecordRelation,
    targetState: RelatedTargetState,
    fallbackPlatform: String,
    onClick: () -> Unit,
    modifier: t0.q_2 = t0.n_2.a
) {
    // Prefer the record's own platform, then the relation target's, then the fallback.
    val platformLabel = record?.platform?.takeUnless { it.isBlank() }
        ?: relation.target.platform.ifBlank { fallbackPlatform }
    val cardColors = ColorPicker.pick(platformLabel, ColorSchemeProvider.current())
    val relationLabel = when (relation) {
        is RecordRelation.ReplyTo -> "回复对象"
        is RecordRelation.ReferencesContent -> "引用内容"
        is RecordRelation.BelongsToSubject -> "所属条目"
        is RecordRelation.FloorInThread -> "所属主帖"
        is RecordRelation.AnswerToQuestion -> "所属问题"
    }
    val statusMessage = RelatedStateMessages.describeState(targetState)
    // A MISSING target counts as no record even when record is non-null; this flag also hides the
    // title.
    val hasRecord = record != null && targetState != RelatedTargetState.MISSING
    // Keyed on every record field the title may draw on, so changing any of them recomputes it.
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
            // Blank counts as absent: title, then display title, then author name, then the fixed
            // placeholder.
            record.title
                .ifBlank { RecordTextUtils.getDisplayTitle(record).ifBlank { record.authorName } }
                .ifBlank { "未记录标题" }
        } else {
            RelatedStateMessages.describeState(RelatedTargetState.MISSING) ?: ""
        }
    }
    Y.y0_2.c(
        onClick,
        z.y0_2.d(modifier, 1.0f),
        hasRecord,
        G.g_2.a(12),
        Y.y0_2.q(cardColors.containerColor),
        null
    ) {
        Column {
            Text(text = relationLabel)
            if (hasRecord) {
                Text(text = title)
            }
            // A null status message renders as an empty Text.
            Text(text = statusMessage.orEmpty())
        }
    }
}

fun getEmojiConsistencySet(): Set<*> {
    try {
        // Reflection keeps this from failing where the class or method is absent; any throwable or
        // a null result gives an empty set.
        val result = Class.forName("android.text.EmojiConsistency")
            .getMethod("getEmojiConsistencySet")
            .invoke(null) ?: return Collections.emptySet<Any>()
        val set = result as Set<*>
        // Only a set made entirely of code point arrays is usable.
        for (item in set) {
            if (item !is IntArray) {
                return Collections.emptySet<Any>()
            }
        }
        return set
    } catch (e: Throwable) {
        return Collections.emptySet<Any>()
    }
}
