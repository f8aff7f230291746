package app.search

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.capture.RecordStorageEvents
import app.settings2.SyncEvent
import com.dalvalor.indexrecord.AppTestRunner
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

@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class SearchEngineTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val long = "Notes from the garden. ".repeat(12)

    private fun record(id: String, title: String, content: String, platform: String = "zhihu", time: Long = 1_000L) =
        UniversalRecord(platform = platform, recordType = "answer", sourceApp = platform, platformId = id,
            title = title, content = content, authorName = "author", captureTime = time)

    /** Stores the records and announces them as the capture processing does; returns the started engine. */
    private fun storeAndIndex(vararg records: UniversalRecord): SearchEngine = runBlocking {
        freshStore().boxFor<UniversalRecord>().put(records.toList())
        SearchRuntime.init(app)
        val engine = withTimeout(20_000) { SearchRuntime.currentIndex()!! }
        RecordStorageEvents.notifyRecordsPersisted(records.toList())
        engine
    }

    private fun search(engine: SearchEngine, query: String, filter: SearchFilter = SearchFilter()) =
        runBlocking { engine.search(query, 10, filter) }

    @After
    fun clearModelProperties() {
        listOf("url", "size", "sha256").forEach { System.clearProperty("indexrecord.model.$it") }
    }

    @Test
    fun storedRecordsAreFoundBestFirstWithASnippet() {
        val engine = storeAndIndex(
            record("body", "Gardening", "$long Then kotlin came up. $long"),
            record("title", "Kotlin coroutines", "Structured concurrency."),
            record("other", "Cooking", "Bread and butter."),
        )
        val output = search(engine, "Kotlin")
        assertEquals(listOf("title", "body"), output.results.map { it.record.platformId })
        assertEquals(listOf("Kotlin"), output.highlightTerms)
        assertTrue(output.results.all { MatchKind.TEXT_EXACT in it.sources })
        val snippet = output.results[1].textExactSnippet!!
        assertTrue(snippet, snippet.startsWith("…") && snippet.endsWith("…") && "kotlin came up" in snippet)
    }

    @Test
    fun filtersNarrowTheHits() {
        val engine = storeAndIndex(
            record("z", "Kotlin on zhihu", "x", time = 1_000L),
            record("d", "Kotlin on douban", "x", platform = "douban", time = 5_000L),
        )
        val byPlatform = search(engine, "kotlin", SearchFilter(platforms = setOf("douban")))
        assertEquals(listOf("d"), byPlatform.results.map { it.record.platformId })
        val byTime = search(engine, "kotlin", SearchFilter(endMillis = 2_000L))
        assertEquals(listOf("z"), byTime.results.map { it.record.platformId })
        val byType = search(engine, "kotlin", SearchFilter(types = setOf("douban:answer")))
        assertEquals(listOf("d"), byType.results.map { it.record.platformId })
    }

    @Test
    fun aQueryThatMatchesNothingGivesTheEmptyResult() {
        val engine = storeAndIndex(record("a", "Kotlin", "text"))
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
        val indexer = SearchRuntime.listener!!
        assertTrue(indexer.repository.loadAllRecordIds().containsAll(listOf(kept.id, gone.id)))
        freshStore().boxFor<UniversalRecord>().put(kept)
        indexer.clear()
        runBlocking {
            withTimeout(20_000) {
                while (indexer.repository.loadAllRecordIds().let { gone.id in it || kept.id !in it }) delay(50)
            }
        }
    }

    @Test
    fun theModelDownloadIsVerifiedBySha256() {
        val served = ByteArray(200_000) { (it % 251).toByte() }
        val requests = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/model") { exchange ->
            exchange.sendResponseHeaders(200, served.size.toLong())
            exchange.responseBody.use { it.write(served) }
            requests.incrementAndGet()
        }
        server.start()
        try {
            System.setProperty("indexrecord.model.url", "http://127.0.0.1:${server.address.port}/model")
            System.setProperty("indexrecord.model.size", served.size.toString())
            /** Downloads with [expected] as the model's SHA-256 and returns the state it ends in. */
            fun download(expected: ByteArray): EmbeddingModelManager = runBlocking {
                val sha = MessageDigest.getInstance("SHA-256").digest(expected).joinToString("") { "%02x".format(it) }
                System.setProperty("indexrecord.model.sha256", sha)
                val manager = EmbeddingModelManager(app, MutableStateFlow(SyncEvent.AUTO))
                val before = requests.get()
                manager.downloadModel()
                withTimeout(20_000) {
                    while (requests.get() == before || manager.downloadStateFlow.value.status.let {
                            it != DownloadStatus.READY && it != DownloadStatus.NOT_DOWNLOADED
                        }) delay(20)
                }
                manager
            }
            val refused = download(byteArrayOf(1, 2, 3))
            assertEquals(DownloadStatus.NOT_DOWNLOADED, refused.downloadStateFlow.value.status)
            assertFalse(refused.isModelDownloaded())
            val accepted = download(served)
            assertEquals(DownloadStatus.READY, accepted.downloadStateFlow.value.status)
            assertTrue(accepted.isModelDownloaded())
            runBlocking { accepted.deleteModel() }
            assertFalse(accepted.isModelDownloaded())
        } finally {
            server.stop(0)
        }
    }
}
