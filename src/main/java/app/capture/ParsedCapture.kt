/*
 * Carries one capture's parse output from a RecordParser: the raw row id, the records, and any
 * read-post data. By default, result wraps records as a success and parsedRecords holds a copy of
 * each record.
 */
package app.capture

import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.ParseResult
import com.dalvalor.indexrecord.parser.reddit.RedditReadVisit

internal data class ParsedCapture(
    val rawId: Long,
    val records: List<UniversalRecord>,
    val policy: RecordParser,
    val readPosts: Set<String> = emptySet(),
    val isCompleted: Boolean = false,
    val completion: ((Any?) -> Any?)? = null,
    val result: ParseResult = ParseResult.Success(records),
    val parsedRecords: List<UniversalRecord> = records.map { record -> record.copy() },
    val readVisits: List<RedditReadVisit> = emptyList(),
)
