package app.capture

import app.indexrecord.dispatch.PayloadDecoder
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord

/** One entry of the capture dispatcher's list: it takes the captures it can handle and parses them. */
internal interface RecordParser {
    fun canHandle(data: RawData, cleanUrl: String): Boolean

    fun parse(data: RawData, cleanUrl: String): ParsedCapture

    /** The records of a parsed capture that are stored: all of them unless a record mode holds some back. */
    fun filterRecords(parsed: ParsedCapture): List<UniversalRecord> = parsed.records

    /** Runs before each pass, with the decoder that replays the stored Reddit captures. */
    fun resetSeenPosts(payloadDecoder: PayloadDecoder) = Unit
}
