/*
 * Builds statistics by running RecordTask directly over a store holding records and snapshots
 * captured on three consecutive UTC days. Record a is stored both ways, b only as a record and c
 * only as a snapshot, and one comment is added today. The assertions check the primaryOnly bundle,
 * which leaves the comment out, and the withReplies bundle, which counts it.
 */
package app.stats

import android.app.Application
import app.capture.ComputedStatsBundle
import app.observe.RecordFlowSource
import app.sync2.RecordTask
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.recordSnapshot
import com.dalvalor.indexrecord.freshStore
import io.objectbox.kotlin.boxFor
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class StatsCountTest {
    /**
     * Taken in UTC, the zone also handed to RecordTask, so the day boundaries in the data and in
     * the counts agree.
     */
    private val today = LocalDate.now(ZoneOffset.UTC)

    /**
     * Platform follows the app name; captureTime is daysAgo days before today at hour:00 UTC, e.g.
     * daysAgo 2 and hour 21 give 21:00 two days ago.
     */
    private fun record(id: String, app: String, daysAgo: Long, hour: Int, type: String = "answer") = UniversalRecord(
        platform = if (app.contains("zhihu")) "zhihu" else "douban", recordType = type, sourceApp = app,
        platformId = id, title = "Q", content = "一二三 four",
        captureTime = today.minusDays(daysAgo).atTime(hour, 0).toInstant(ZoneOffset.UTC).toEpochMilli(),
    )

    @Test
    fun threeDaysOfCapturesGiveTotalsStreakDaysAndApps() {
        val store = freshStore()
        val a = record("zhihu_answer_1", "com.zhihu.android", 0, 10)
        val c = record("douban_note_3", "com.douban.frodo", 2, 21, "note")
        // a stands as a record and a snapshot (counted once); b only as a record, c only as a snapshot.
        store.boxFor<UniversalRecord>().put(a, record("zhihu_answer_2", "com.zhihu.android", 1, 10),
            record("zhihu_comment_4", "com.zhihu.android", 0, 11, "comment"))
        store.boxFor<RecordSnapshot>().put(recordSnapshot("k1", a), recordSnapshot("k3", c))

        // RecordTask returns its result untyped, so it is cast to the bundle.
        val bundle = RecordTask(ZoneOffset.UTC, 11, RecordFlowSource()).invoke() as ComputedStatsBundle

        with(bundle.primaryOnly) {
            // a, b and c; a counts once although it is stored twice, and the comment is left out.
            assertEquals(3L, totalRecordCount)
            assertEquals(1, todayRecordCount)
            // Today's single primary record, a, with title "Q" and content "一二三 four", gives 5
            // words.
            assertEquals(5L, todayWordCount)
            // One record on each of the last three days gives both streaks 3.
            assertEquals(3, currentStreakDays)
            assertEquals(3, maxStreakDays)
            assertEquals(listOf(1, 1, 1), distribution30Days.bars.takeLast(3).map { it.totalCount })
            // Today's bar holds only a, so only its app appears.
            assertEquals(mapOf("com.zhihu.android" to 1), distribution30Days.bars.last().appCounts)
            // a and b give the first app 2; c gives the second app 1.
            assertEquals(listOf("com.zhihu.android" to 2, "com.douban.frodo" to 1), topApps)
            // a and b were both captured at 10:00.
            assertEquals(2, hourlyDistribution[10].totalCount)
        }
        // The comment counts only with replies included.
        with(bundle.withReplies) {
            // The comment raises the total to 4, today's count to 2 and its app's count to 3.
            assertEquals(4L, totalRecordCount)
            assertEquals(2, todayRecordCount)
            assertEquals("com.zhihu.android" to 3, topApps.first())
        }
    }
}
