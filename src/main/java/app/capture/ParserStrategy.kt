package app.capture

import app.compose.material.RecordLambda
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.parser.ParserRegistry
import com.dalvalor.indexrecord.parser.douban.DoubanHotInterestsParser
import com.dalvalor.indexrecord.parser.douban.DoubanParser

/** The dispatcher's last entries: Douban's short-review lists, then every other capture. */
internal enum class ParserStrategy : RecordParser {
    /** Short reviews of a subject: the subject they belong to reaches the merge as evidence. */
    DOUBAN {
        override fun canHandle(data: RawData, cleanUrl: String): Boolean =
            DoubanParser.canHandle(cleanUrl, data) && DoubanHotInterestsParser.canHandle(cleanUrl)

        override fun parse(data: RawData, cleanUrl: String): ParsedCapture {
            val result = DoubanHotInterestsParser.parseWithTitleEvidence(data, cleanUrl)
            return ParsedCapture(rawId = data.id, records = result.records, policy = this, completion = RecordLambda(13, result))
        }
    },

    /** The parser registry; a capture no parser reads ends as Ignored. */
    GENERIC {
        override fun canHandle(data: RawData, cleanUrl: String): Boolean = true

        override fun parse(data: RawData, cleanUrl: String): ParsedCapture {
            val result = ParserRegistry.parseResult(data, cleanUrl)
            return ParsedCapture(rawId = data.id, records = result.records, policy = this, result = result)
        }
    },
}
