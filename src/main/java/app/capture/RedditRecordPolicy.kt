/*
 * Parses Reddit captures and, when a read buffer is present, attaches read visits and filters
 * records through that buffer. parse builds a ParsedCapture whose records and readPosts
 * filterRecords later consumes.
 */
package app.capture

import app.compose.material.RecordLambda
import app.indexrecord.dispatch.PayloadDecoder
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.reddit.RedditParser
import com.dalvalor.indexrecord.parser.reddit.RedditReadBuffer

internal class RedditRecordPolicy(
    private val readBuffer: RedditReadBuffer?,
) : RecordParser {
    private val clock: () -> Long = System::currentTimeMillis
    /**
     * Insertion-ordered ids handed to the parser on every parse and cleared only by
     * resetSeenPosts.
     */
    val seenPostIds = LinkedHashSet<String>()

    override fun canHandle(data: RawData, cleanUrl: String): Boolean =
        RedditParser.canHandle(cleanUrl, data)

    override fun filterRecords(parsed: ParsedCapture): List<UniversalRecord> {
        val buffer = readBuffer ?: return parsed.records
        // Records pass through unchanged when there is no buffer or when accept returns null.
        // Otherwise, the buffer's list, judged against the read posts and the current time, is
        // used.
        return buffer.accept(parsed.records, parsed.readPosts, clock()) ?: parsed.records
    }

    override fun resetSeenPosts(payloadDecoder: PayloadDecoder) {
        seenPostIds.clear()
        // The set is emptied before the decoder is invoked with a RecordLambda wrapping this
        // policy.
        payloadDecoder.invoke(RecordLambda(14, this))
    }

    override fun parse(data: RawData, cleanUrl: String): ParsedCapture {
        val result = RedditParser.parseResultWithAdvertisingIds(
            data,
            cleanUrl,
            seenPostIds,
        )
        val readVisits = if (readBuffer == null) {
            emptyList()
        } else {
            RedditParser.readVisits(data)
                .filterNot {
                    // Seen ids are mapped through RedditParser.postId, so a visit is dropped when
                    // its postId matches an already seen post.
                    seenPostIds
                        .map(RedditParser::postId)
                        .contains(it.postId)
                }
        }
        return ParsedCapture(
            rawId = data.id,
            records = result.records,
            policy = this,
            readPosts = readVisits.mapTo(LinkedHashSet()) { it.postId },
            result = result,
            readVisits = readVisits,
        )
    }
}
