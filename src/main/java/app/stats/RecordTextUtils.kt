package app.stats

import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.bodyPlainText
import com.google.gson.JsonParser

/** The texts of a record that the search index keeps. */
object RecordTextUtils {
    fun title(record: UniversalRecord): String = record.title

    /**
     * Question and subject records keep their text in the metadata (a question's excerpt, a
     * subject's intro), so the index is given it beside the body.
     */
    fun metadataText(record: UniversalRecord): String? {
        val key = when (record.recordType) {
            "question" -> "excerpt"
            "subject" -> "intro"
            else -> return null
        }
        return runCatching {
            JsonParser.parseString(record.extraMetadata).asJsonObject.get(key)?.takeIf { it.isJsonPrimitive }?.asString
        }.getOrNull()
    }

    fun bodyText(record: UniversalRecord): String = record.bodyPlainText()

    /** A title for a record that has none: the first non-blank line of its body. */
    fun getDisplayTitle(record: RecordContent): String =
        record.bodyPlainText().lineSequence().map { it.trim() }.firstOrNull { it.isNotEmpty() }.orEmpty()
}
