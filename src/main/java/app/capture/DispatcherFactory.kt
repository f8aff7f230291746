/*
 * Builds the capture dispatcher from the current settings and forms cache keys for raw records.
 * The order of the parser list matters because the dispatcher takes the first parser that accepts
 * a URL: the four recording-mode parsers come first, then Reddit and Douban, with the generic
 * parser last. The Reddit record mode is read once per createDispatcher call, so a later settings
 * change only takes effect in a newly built dispatcher.
 */
package app.capture

import app.settings2.AppSettings
import app.settings2.CaptureMode
import com.dalvalor.indexrecord.data.model.RedditPendingRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.bluesky.BlueskyParser
import com.dalvalor.indexrecord.parser.reddit.ObjectBoxRedditReadStorage
import com.dalvalor.indexrecord.parser.reddit.RedditReadBuffer
import com.dalvalor.indexrecord.parser.threads.ThreadsParser
import com.dalvalor.indexrecord.parser.weibo.WeiboParser
import com.dalvalor.indexrecord.parser.x.XParser
import app.indexrecord.dispatch.PayloadDecoder
import database.DatabaseProvider as StoreHolder

internal object DispatcherFactory {
    fun createDispatcher(): CaptureDispatcher {
        // Reddit reads are buffered only in READ mode.
        val redditBuffer =
            if (AppSettings.getRedditRecordMode() == CaptureMode.READ) {
                RedditReadBuffer(ObjectBoxRedditReadStorage(StoreHolder.store.boxFor(RedditPendingRecord::class.java)))
            } else {
                // Outside READ mode the Reddit policy is given no buffer.
                null
            }
        val recordingParsers =
            listOf(
                RecordingModeParser(XParser::canHandle, PayloadDecoder(9)),
                RecordingModeParser(WeiboParser::canHandle, PayloadDecoder(10)),
                RecordingModeParser(ThreadsParser::canHandle, PayloadDecoder(11)),
                RecordingModeParser(BlueskyParser::canHandle, PayloadDecoder(12)),
            )
        return CaptureDispatcher(
            listOf(
                *recordingParsers.toTypedArray(),
                RedditRecordPolicy(redditBuffer),
                ParserStrategy.DOUBAN,
                ParserStrategy.GENERIC,
            ),
            PayloadDecoder(13),
        )
    }

    fun rawCacheKey(
        rawId: Long,
        record: UniversalRecord,
        index: Int,
    ): String = "raw:$rawId:${record.platform.length}:${record.platform}:${record.platformId}:$index"
}
