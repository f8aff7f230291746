/*
 * Exercises search end to end under Robolectric. Records put into a fresh store are announced
 * through RecordStorageEvents, indexed by the engine SearchRuntime starts, and queried with
 * SearchEngine.search at a limit of 10. Other tests start the whole App so raw captures become
 * records and index entries, and one rebuilds the index. Two tests serve a model file and an image
 * from a local HttpServer, whose address, size and SHA-256 reach the model code through the
 * indexrecord.model.* system properties. Every wait polls each 20 ms and gives up after 20 s.
 */
package app.search

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import app.capture.CaptureDiagnostics
import app.capture.RecordStorageEvents
import app.settings2.AppSettings
import app.settings2.SyncEvent
import com.dalvalor.indexrecord.App
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.freshStore
import com.sun.net.httpserver.HttpServer
import io.objectbox.kotlin.boxFor
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class SearchEngineTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * 23 characters repeated 12 times gives 276 characters of filler, enough to keep a match far
     * from both ends of the body.
     */
    private val long = "Notes from the garden. ".repeat(12)

    /**
     * sourceApp equals the platform, and type filters are written 'platform:recordType', as in
     * 'douban:answer' below.
     */
    private fun record(id: String, title: String, content: String, platform: String = "zhihu", time: Long = 1_000L) =
        UniversalRecord(platform = platform, recordType = "answer", sourceApp = platform, platformId = id,
            title = title, content = content, authorName = "author", captureTime = time)

    /** Stores the records and announces them as the capture processing does; returns the started engine. */
    private fun storeAndIndex(vararg records: UniversalRecord): SearchEngine = runBlocking {
        // Records are stored before the runtime starts, and they are announced only once
        // currentIndex has an engine.
        freshStore().boxFor<UniversalRecord>().put(records.toList())
        SearchRuntime.init(app)
        // Waits up to 20 s for the engine; !! fails the test if none is returned.
        val engine = withTimeout(20_000) { SearchRuntime.currentIndex()!! }
        RecordStorageEvents.notifyRecordsPersisted(records.toList())
        engine
    }

    private fun search(engine: SearchEngine, query: String, filter: SearchFilter = SearchFilter()) =
        runBlocking { engine.search(query, 10, filter) }

    @After
    fun clearModelProperties() {
        // Clears the model properties so one test's server address, size and digest do not reach
        // the next test.
        listOf("url", "size", "sha256").forEach { System.clearProperty("indexrecord.model.$it") }
    }

    @Test
    fun capturedRecordsAreIndexedFromAppStartAndFoundBestFirstWithASnippet() {
        val store = freshStore()
        val start = App()
        // Application.attach is not public, so it is called reflectively with the base context to
        // give App its context before onCreate, as the system does.
        ReflectionHelpers.callInstanceMethod<Any>(start, "attach", ClassParameter.from(Context::class.java, app.baseContext))
        start.onCreate()
        val engine = runBlocking { withTimeout(20_000) { SearchRuntime.currentIndex()!! } }
        try {
            // Builds RawData shaped like a Zhihu answer capture: the API URL, the host package,
            // and JSON with id, HTML content, author, question and created_time.
            fun answer(id: Int, question: String, body: String) = RawData(
                url = "https://www.zhihu.com/api/v4/answers/$id", hostApp = "com.zhihu.android",
                json = """{"id":$id,"content":"<p>$body</p>","author":{"id":"u1","name":"Ann"},""" +
                    """"question":{"id":"$id","title":"$question"},"created_time":1600000000}""",
            )
            // Answer 22 has 'Kotlin' in its question title, while answer 21 buries 'kotlin' inside
            // the long filler, so 22 is expected first.
            store.boxFor<RawData>().put(answer(21, "Gardening", "$long Then kotlin came up. $long"), answer(22, "Kotlin coroutines", "Structured concurrency."))
            waitFor { search(engine, "Kotlin").results.size == 2 }
            val output = search(engine, "Kotlin")
            assertEquals(listOf("Kotlin coroutines", "Gardening"), output.results.map { it.record.title })
            // The highlight term keeps the query's case as typed.
            assertEquals(listOf("Kotlin"), output.highlightTerms)
            assertTrue(output.results.all { MatchKind.TEXT_EXACT in it.sources })
            val snippet = output.results[1].textExactSnippet!!
            // The snippet is cut from inside the long body, so both of its ends carry '…'. The
            // first argument prints the snippet if the check fails.
            assertTrue(snippet, snippet.startsWith("…") && snippet.endsWith("…") && "kotlin came up" in snippet)
        } finally {
            // Later tests put their records themselves.
            CaptureDiagnostics.subscription?.cancel()
            CaptureDiagnostics.subscription = null
        }
    }

    @Test
    fun filtersNarrowTheHits() {
        val engine = storeAndIndex(
            record("z", "Kotlin on zhihu", "x", time = 1_000L),
            record("d", "Kotlin on douban", "x", platform = "douban", time = 5_000L),
        )
        val byPlatform = search(engine, "kotlin", SearchFilter(platforms = setOf("douban")))
        assertEquals(listOf("d"), byPlatform.results.map { it.record.platformId })
        // endMillis 2_000 keeps 'z', captured at 1_000, and drops 'd', captured at 5_000.
        val byTime = search(engine, "kotlin", SearchFilter(endMillis = 2_000L))
        assertEquals(listOf("z"), byTime.results.map { it.record.platformId })
        val byType = search(engine, "kotlin", SearchFilter(types = setOf("douban:answer")))
        assertEquals(listOf("d"), byType.results.map { it.record.platformId })
    }

    @Test
    fun aQueryThatMatchesNothingGivesTheEmptyResult() {
        val engine = storeAndIndex(record("a", "Kotlin", "text"))
        // A word absent from the index, blank input and punctuation alone must all give an empty
        // result, with no vector search and no error.
        for (query in listOf("zebra", "  ", "!!")) {
            val output = search(engine, query)
            assertTrue(output.results.isEmpty())
            assertFalse(output.usedVectorSearch)
            assertNull(output.errorMessage)
        }
    }

    @Test
    fun resetClearsAndRebuildsTheIndex() {
        val kept = record("kept", "Kotlin", "text")
        val gone = record("gone", "Kotlin too", "text")
        storeAndIndex(kept, gone)
        // listener is the indexer that SearchRuntime set up during storeAndIndex.
        val indexer = SearchRuntime.listener!!
        assertTrue(indexer.repository.loadAllRecordIds().containsAll(listOf(kept.id, gone.id)))
        // After this put, only 'kept' is expected in the store that clear() rebuilds from.
        freshStore().boxFor<UniversalRecord>().put(kept)
        indexer.clear()
        // The rebuild is polled until 'gone' has left the ids and 'kept' is back.
        waitFor { indexer.repository.loadAllRecordIds().let { gone.id !in it && kept.id in it } }
    }

    /**
     * Serves [served] as the model from a server on this machine, pointing the model properties at
     * it, and an image at its /image address.
     */
    private fun <T> withModelServer(served: ByteArray, block: (requests: AtomicInteger) -> T): T {
        // Counts completed model responses, so a wait can tell a new download from an old one.
        val requests = AtomicInteger()
        // Port 0 lets the system pick a free port, which is read back from server.address below.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/model") { exchange ->
            exchange.sendResponseHeaders(200, served.size.toLong())
            exchange.responseBody.use { it.write(served) }
            // The count rises only after the whole body has been written and the stream closed.
            requests.incrementAndGet()
        }
        server.createContext("/image") { exchange ->
            exchange.sendResponseHeaders(200, 3_000)
            exchange.responseBody.use { it.write(ByteArray(3_000) { i -> (i * 7).toByte() }) }
        }
        server.start()
        System.setProperty("indexrecord.model.url", "http://127.0.0.1:${server.address.port}/model")
        System.setProperty("indexrecord.model.size", served.size.toString())
        System.setProperty("indexrecord.model.sha256", sha256(served))
        try {
            return block(requests)
        } finally {
            server.stop(0)
        }
    }

    /**
     * Gives the digest as lowercase hex, two characters per byte.
     */
    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun waitFor(condition: () -> Boolean) = runBlocking { withTimeout(20_000) { while (!condition()) delay(20) } }

    @Test
    fun theModelDownloadIsVerifiedBySha256() {
        // 200_000 bytes of a repeating pattern; its real digest is the accepted one below.
        val served = ByteArray(200_000) { (it % 251).toByte() }
        withModelServer(served) { requests ->
            /** Downloads with [expected] as the model's SHA-256 and returns the manager once it has ended. */
            fun download(expected: String): EmbeddingModelManager {
                System.setProperty("indexrecord.model.sha256", expected)
                val manager = EmbeddingModelManager(app, MutableStateFlow(SyncEvent.AUTO))
                val before = requests.get()
                manager.downloadModel()
                // The wait needs a new request and a final status of READY or NOT_DOWNLOADED, so a
                // status left from an earlier attempt cannot end it.
                waitFor {
                    requests.get() > before && manager.downloadStateFlow.value.status.let {
                        it == DownloadStatus.READY || it == DownloadStatus.NOT_DOWNLOADED
                    }
                }
                return manager
            }
            // A digest of other bytes makes the download fail its check and leave no model behind.
            val refused = download(sha256(byteArrayOf(1, 2, 3)))
            assertEquals(DownloadStatus.NOT_DOWNLOADED, refused.downloadStateFlow.value.status)
            assertFalse(refused.isModelDownloaded())
            val accepted = download(sha256(served))
            assertEquals(DownloadStatus.READY, accepted.downloadStateFlow.value.status)
            assertTrue(accepted.isModelDownloaded())
            // After deleteModel the manager should report no model again.
            runBlocking { accepted.deleteModel() }
            assertFalse(accepted.isModelDownloaded())
        }
    }

    @Test
    fun imagesAndTextVectorsAreIndexedAndJoinTheFusedResults() {
        val prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // commit() writes synchronously, so AppSettings.load reads both modes as ON.
        prefs.edit().putString("semantic_auto_index_mode", "ON").putString("image_auto_index_mode", "ON").commit()
        AppSettings.load(app)
        try {
            withModelServer(ByteArray(50_000) { it.toByte() }) {
                // The image is served by the same server, at /image in place of /model.
                val image = System.getProperty("indexrecord.model.url").replace("/model", "/image")
                // Markdown content carries the image link, so the record has one image to fetch.
                val picture = record("picture", "Cat", "![cat]($image)").apply { contentFormat = "markdown" }
                val engine = storeAndIndex(record("both", "Kotlin", "Kotlin flows"), record("none", "Cooking", "bread"), picture)
                val indexer = SearchRuntime.listener!!
                // ensureModelReady starts the model path. The wait ends when the model is ready,
                // no text is pending, one image vector exists and text work has stopped.
                indexer.ensureModelReady()
                waitFor {
                    SearchRuntime.modelStatusFlow.value.let {
                        it.isModelReady && it.pendingTextCount == 0 && it.doneImageVecCount == 1 && !it.isTextRunning
                    }
                }
                // The OCR stand-in finds no text, so the image's OCR step ends as failed.
                SearchRuntime.modelStatusFlow.value.let {
                    assertEquals(listOf(1, 0, 0), listOf(it.doneDownloadCount, it.doneOcrCount, it.pendingOcrCount))
                    // The cache holds at least the 3_000-byte image body.
                    assertTrue(it.imageCacheSizeBytes >= 3_000)
                }
                val output = search(engine, "kotlin")
                assertTrue(output.usedVectorSearch)
                val top = output.results.first()
                assertEquals("both", top.record.platformId)
                // 'both' is found by exact text and by semantic vectors alike, so it leads the
                // fused list.
                assertEquals(setOf(MatchKind.TEXT_EXACT, MatchKind.TEXT_SEMANTIC), top.sources)
                assertTrue(top.textSimilarity!! >= 0.2f)
                assertEquals(2.25 / 61, top.rrfScore, 1e-9)
                runBlocking { indexer.config.deleteModel() }
            }
        } finally {
            // Removes both modes even when the test fails, and reloads settings so later tests run
            // without them.
            prefs.edit().remove("semantic_auto_index_mode").remove("image_auto_index_mode").commit()
            AppSettings.load(app)
        }
    }
}
