package app.capture

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.diagnostics.CaptureOutcome
import app.diagnostics.FunnelCounts
import app.diagnostics.HealthState
import app.indexrecord.dispatch.PayloadDecoder
import app.search.RecordsPersistedObserver
import app.settings2.AppSettings
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import com.dalvalor.indexrecord.data.model.RedditPendingRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.toRecord
import com.dalvalor.indexrecord.freshStore
import io.objectbox.BoxStore
import io.objectbox.kotlin.boxFor
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Captures put into the store as the receive link puts them, processed by the observer App.kt subscribes. */
@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class CaptureProcessingTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var store: BoxStore

    @Before
    fun subscribeAsAppDoes() {
        store = freshStore()
        AppSettings.load(context)
        CaptureDiagnostics.init(context)
        CaptureDiagnostics.executor.submit {}.get()
        CaptureDiagnostics.journal!!.file.delete()
        synchronized(CaptureDiagnostics.lock) {
            CaptureDiagnostics.subscription?.cancel()
            CaptureDiagnostics.observedStore = store
            CaptureDiagnostics.subscription = store.subscribe(RawData::class.java).observer(DataProcessor(0, store))
        }
        CaptureDiagnostics.refresh(store)
    }

    @After
    fun unsubscribe() {
        CaptureDiagnostics.subscription?.cancel()
        CaptureDiagnostics.subscription = null
    }

    /** Puts one capture and waits until its raw row is consumed (or, when [kept], marked parsed or journaled). */
    private fun receive(url: String, json: String, hostApp: String, kept: Boolean = false) {
        CaptureDiagnostics.recordReceived(hostApp)
        val before = journalLines()
        store.boxFor<RawData>().put(RawData(url = url, json = json, hostApp = hostApp))
        val deadline = System.currentTimeMillis() + 20_000
        while (DataProcessor.progressState.value.active ||
            if (kept) journalLines() <= before else store.boxFor<RawData>().count() > 0
        ) {
            check(System.currentTimeMillis() < deadline) { "capture of $url was not processed" }
            Thread.sleep(20)
        }
        CaptureDiagnostics.executor.submit {}.get()
    }

    private fun journalLines() = CaptureDiagnostics.executor.submit<Int> { CaptureDiagnostics.journal!!.readAllLines().size }.get()

    private fun records() = store.boxFor<UniversalRecord>().all

    private fun counts(platform: String) = CaptureDiagnostics.loadSnapshot(context).platforms.single { it.platform == platform }.counts

    private fun answer(content: String) =
        """{"id":11,"content":"<p>$content</p>","author":{"id":"u1","name":"Ann"},"question":{"id":"7","title":"Why?"},"created_time":1600000000}"""

    @Test
    fun capturesBecomeRecordsWithSnapshotsAndJournalCounts() {
        val told = CopyOnWriteArrayList<String>()
        val observer = object : RecordsPersistedObserver {
            override fun onRecordsPersisted(records: List<UniversalRecord>) { records.mapTo(told) { it.content } }
            override fun onDatabaseCleared() = Unit
        }
        RecordStorageEvents.observers.add(observer)
        val url = "https://www.zhihu.com/api/v4/answers/11"
        receive(url, answer("one"), ZHIHU)
        receive(url, answer("one"), ZHIHU)
        receive(url, answer("two"), ZHIHU)
        receive("https://www.zhihu.com/api/v4/unknown", "{}", ZHIHU)
        RecordStorageEvents.observers.remove(observer)

        assertEquals(listOf("two"), records().map { it.content })
        val history = store.boxFor<RecordSnapshot>().all.sortedBy { it.id }.map { it.toRecord().content }
        assertEquals(listOf("one", "two"), history)
        assertEquals(listOf("one", "one", "two"), told)

        val snapshot = CaptureDiagnostics.loadSnapshot(context)
        val expected = FunnelCounts(received = 4, parsedWithRecords = 3, skipped = 1, capturedRecords = 3, writtenRecords = 3)
        assertEquals(expected, snapshot.platforms.single().counts)
        val out = ByteArrayOutputStream()
        CaptureDiagnostics.writeReport(context, out, snapshot, CaptureDiagnostics.platformStates(snapshot))
        val zip = ZipInputStream(out.toByteArray().inputStream())
        while (zip.nextEntry!!.name != "report.md") Unit
        val report = zip.readBytes().decodeToString()
        for (row in listOf("| 应用侧接收 | 4 |", "| 解析成功（有记录） | 3 |", "| 按录音模式跳过 | 1 |", "| 实际写入记录 | 3 条 |", "| 接收→解析 | 0 |")) {
            assertTrue(row, report.contains(row))
        }
    }

    private fun tweet(id: String) =
        """{"data":{"threaded_conversation_with_injections_v2":{"instructions":[{"entries":[{"entryId":"tweet-$id","content":{"itemContent":
        {"tweet_results":{"result":{"__typename":"Tweet","rest_id":"$id","legacy":{"full_text":"tweet $id"},
        "core":{"user_results":{"result":{"rest_id":"9","legacy":{"name":"Ned","screen_name":"ned"}}}}}}}}}]}]}}}"""

    private fun redditPost(opened: Boolean) =
        """{"data":{"postInfoById":{"__typename":"SubredditPost","id":"t3_abc","title":"Title","permalink":"/r/x/comments/abc/t/"
        ${if (opened) ""","commentForest":{"trees":[]}""" else ""}}}}"""

    @Test
    fun recordModesKeepOnlyWhatIsOpened() {
        val home = "https://x.com/i/api/graphql/q/HomeTimeline"
        receive(home, tweet("1"), X)
        receive("https://x.com/i/api/graphql/q/ConversationTimeline", tweet("2"), X)
        assertEquals(listOf("twitter_tweet_2"), records().map { it.platformId })

        val reddit = "https://gql-fed.reddit.com/"
        receive(reddit, redditPost(opened = false), REDDIT)
        assertEquals(1, records().size)
        assertEquals(1L, store.boxFor<RedditPendingRecord>().count())
        receive(reddit, redditPost(opened = true), REDDIT)
        assertEquals(listOf("twitter_tweet_2", "reddit_post_abc"), records().map { it.platformId })

        AppSettings.prefs.edit().putString("tweet_record_mode", "PUSH").commit()
        receive(home, tweet("3"), X)
        assertTrue(records().any { it.platformId == "twitter_tweet_3" })
        assertEquals(FunnelCounts(received = 3, parsedWithRecords = 2, skipped = 1, capturedRecords = 2, writtenRecords = 2), counts("twitter"))
        assertEquals(FunnelCounts(received = 2, parsedWithRecords = 1, skipped = 1, capturedRecords = 1, writtenRecords = 1), counts("reddit"))
    }

    @Test
    fun readModeGatesPassOnlyTheOpenedPagesOfWeiboThreadsAndBluesky() {
        val opened = mapOf(
            10 to "https://api.weibo.cn/2/comments/build_comments",
            11 to "https://i.instagram.com/api/v1/text_feed/12/replies_streaming/",
            12 to "https://bsky.social/xrpc/app.bsky.feed.getPostThread",
        )
        val feeds = mapOf(
            10 to "https://api.weibo.cn/2/statuses/friends_timeline",
            11 to "https://i.instagram.com/api/v1/feed/text_post_app_timeline/",
            12 to "https://bsky.social/xrpc/app.bsky.feed.getTimeline",
        )
        assertEquals(listOf(true, true, true), opened.map { (kind, url) -> PayloadDecoder(kind)(url) })
        assertEquals(listOf(false, false, false), feeds.map { (kind, url) -> PayloadDecoder(kind)(url) })
        AppSettings.prefs.edit().putString("weibo_record_mode", "PUSH").commit()
        assertEquals(true, PayloadDecoder(10)(feeds.getValue(10)))
    }

    @Test
    fun failedParseKeepsTheRawRowAndRepeatedFailuresMarkThePlatform() {
        val url = "https://www.zhihu.com/api/v4/answers/12"
        receive(url, "not json", ZHIHU, kept = true)
        assertEquals(1L, store.boxFor<RawData>().count())
        assertEquals(0, records().size)
        repeat(2) { CaptureDiagnostics.recordCapture(ZHIHU, CaptureOutcome.FAILED, 0, emptyList(), url) }
        CaptureDiagnostics.executor.submit {}.get()
        val snapshot = CaptureDiagnostics.loadSnapshot(context)
        assertEquals(3L, snapshot.totals.parseFailed)
        assertEquals(HealthState.FAILING, CaptureDiagnostics.platformStates(snapshot)["zhihu"])
    }

    private companion object {
        const val ZHIHU = "com.zhihu.android"
        const val X = "com.twitter.android"
        const val REDDIT = "com.reddit.frontpage"
    }
}
