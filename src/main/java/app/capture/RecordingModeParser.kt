package app.capture

import app.indexrecord.dispatch.PayloadDecoder
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.parser.ParseResult
import com.dalvalor.indexrecord.parser.ParserRegistry

/**
 * A platform with a record mode: its captures are parsed only when [gate] (the mode's URL filter,
 * PayloadDecoder kinds 9 to 12) lets the URL through; the others end as Ignored.
 */
internal class RecordingModeParser(
    private val handles: (String, RawData) -> Boolean,
    private val gate: PayloadDecoder,
) : RecordParser {
    override fun canHandle(data: RawData, cleanUrl: String): Boolean = handles(cleanUrl, data)

    override fun parse(data: RawData, cleanUrl: String): ParsedCapture {
        val result = if (gate(cleanUrl) == true) {
            ParserRegistry.parseResult(data, cleanUrl)
        } else {
            ParseResult.Ignored("Not kept in this record mode")
        }
        return ParsedCapture(rawId = data.id, records = result.records, policy = this, result = result)
    }
}
