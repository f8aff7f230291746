package app.stats

import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.directRelation

/**
 * What a record's screens show of it: its title, a section of local replies (only the listed
 * record types have one), its direct relation.
 */
data class RecordTraits(val showTitle: Boolean, val allowsReplySection: Boolean, val hasRelation: Boolean)

/**
 * Arguments are positional and must follow RecordTraits' order: non-blank title, listed record
 * type, direct relation present.
 */
fun recordTraits(record: RecordContent): RecordTraits =
    RecordTraits(
        record.title.isNotBlank(),
        listOf(
            "answer", "article", "pin", "comment", "tweet", "status", "thread", "post",
            "topic", "review", "interest", "note", "lou", "floor", "feed", "rating", "feedArticle", "question",
            "video", "opus", "song", "playlist", "album", "program"
        ).contains(record.recordType),
        record.directRelation() != null
    )
