package app.metadata

import app.capture.ActivityStats
import app.capture.DateState
import app.labels.LabelResolver
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId

/**
 * The statistics writer: every record counts into [secondary] (replies and comments included),
 * the others into [primary] as well. Day, hour and month are read in [zone]; a record is keyed by
 * its host app, or its platform's default app when the capture names none.
 */
class CoolapkMetadata(private val zone: ZoneId) {
    private val dates = DateState(zone)
    val primary = ActivityStats(dates.today, dates.thisMonth)
    val secondary = ActivityStats(dates.today, dates.thisMonth)

    fun add(platform: String, recordType: String, sourceApp: String?, captureTime: Long, wordCount: Long) {
        val time = Instant.ofEpochMilli(captureTime).atZone(zone)
        val date = time.toLocalDate()
        val appKey = sourceApp?.takeIf { it.isNotBlank() } ?: LabelResolver.defaultHostApp(platform) ?: "unknown"
        secondary.record(appKey, date, time.hour, YearMonth.from(date), wordCount)
        if (recordType !in replyTypes) primary.record(appKey, date, time.hour, YearMonth.from(date), wordCount)
    }

    private companion object {
        /** Comments, and the floors that answer a forum thread. */
        val replyTypes = setOf("comment", "floor")
    }
}
