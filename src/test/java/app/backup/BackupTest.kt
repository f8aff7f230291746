package app.backup

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.capture.CaptureDiagnostics
import app.capture.DataProcessor
import app.capture.ImportErrorType
import app.capture.RecordStorageEvents
import app.search.RecordsPersistedObserver
import android.content.Context
import app.export.ImageIndexMode
import backup.BackupDao
import com.dalvalor.indexrecord.App
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.recordSnapshot
import com.dalvalor.indexrecord.freshStore
import io.objectbox.BoxStore
import io.objectbox.kotlin.boxFor
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipInputStream
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class BackupTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** An App start (here or in another test) leaves its RawData observer running: it would consume the raw rows. */
    @Before
    fun stopCaptureProcessing() {
        val running = CaptureDiagnostics.subscription ?: return
        running.cancel()
        CaptureDiagnostics.subscription = null
        DataProcessor.processPendingRecords()
    }

    private fun record(id: String, content: String, format: String = "markdown") = UniversalRecord(
        platform = "zhihu", recordType = "answer", platformId = id, title = "T $id", content = content,
        authorName = "a", captureTime = 1_000, contentFormat = format,
    )

    private fun fill(store: BoxStore) {
        val a = record("zhihu_answer_1", "**one**")
        val b = record("zhihu_answer_2", "<p>two <b>bold</b></p>", "html")
        store.boxFor<UniversalRecord>().put(a, b)
        store.boxFor<com.dalvalor.indexrecord.data.model.RecordSnapshot>().put(recordSnapshot("k1", a), recordSnapshot("k2", b), recordSnapshot("k3", a.copy(content = "v0")))
        store.boxFor<RawData>().put(RawData(url = "https://x/1", json = "{}", hostApp = "com.zhihu.android", timestamp = 5))
    }

    private fun await(vm: ExportViewModel, done: (ExportState) -> Boolean): ExportState {
        val end = System.currentTimeMillis() + 20_000
        while (!done(vm.exportState.value)) {
            check(System.currentTimeMillis() < end) { "state stayed ${vm.exportState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return vm.exportState.value
    }

    /** Exports through the view model and returns the staged archive's entries (name to text). */
    private fun export(vm: ExportViewModel, target: BackupTarget, mode: Int): Map<String, String> {
        vm.exportRecords(target, "index_record_test", ExportViewModelExportCoroutine(vm, true, mode))
        val ready = await(vm) { it is ReadyToSave } as ReadyToSave
        return unzip(ready.archive.file.readBytes())
    }

    private fun unzip(bytes: ByteArray): Map<String, String> = buildMap {
        ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
            while (true) put((zip.nextEntry ?: break).name, zip.readBytes().toString(Charsets.UTF_8))
        }
    }

    private fun save(vm: ExportViewModel): ByteArray {
        val uri = Uri.parse("content://test/backup.zip")
        val out = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(uri, out)
        vm.saveTo(uri)
        await(vm) { it !is SavingState }
        return out.toByteArray()
    }

    private fun contents(store: BoxStore) = Triple(
        store.boxFor<UniversalRecord>().all.map { it.copy(id = 0) }.toSet(),
        store.boxFor<com.dalvalor.indexrecord.data.model.RecordSnapshot>().all.map { it.copy(id = 0) }.toSet(),
        store.boxFor<RawData>().all.map { it.copy(id = 0) }.toSet(),
    )

    private fun lines(text: String?) = text.orEmpty().lines().filter { it.isNotBlank() }

    @Test
    fun fullBackupHoldsManifestAndDataThenDeltaHoldsOnlyWhatChangedAndImportRestoresIt() {
        val store = freshStore()
        fill(store)
        val vm = ExportViewModel(app)
        val full = export(vm, BackupTarget.DATABASE, 0)
        assertEquals(setOf("manifest.json", "records.jsonl", "snapshots.jsonl", "raw_data.jsonl"), full.keys)
        assertEquals(listOf(2, 3, 1), listOf("records.jsonl", "snapshots.jsonl", "raw_data.jsonl").map { lines(full[it]).size })
        val manifest = com.google.gson.JsonParser.parseString(full["manifest.json"]).asJsonObject
        assertEquals(listOf(2, 3, 1), listOf("recordsCount", "snapshotsCount", "rawDataCount").map { manifest[it].asInt })
        val saved = save(vm)
        assertTrue(vm.exportState.value is ExportSuccess)
        assertNotNull(vm.backupStorage.latestBackup(app))

        val before = contents(store)

        store.boxFor<UniversalRecord>().put(record("zhihu_answer_3", "new").apply { captureTime = System.currentTimeMillis() + 1 })
        val delta = export(vm, BackupTarget.DELTA_ARCHIVE, 1)
        assertEquals(listOf("zhihu_answer_3"), lines(delta["records.jsonl"]).map { it.substringAfter("\"platformId\":\"").substringBefore('"') })
        assertEquals(0, lines(delta["snapshots.jsonl"]).size + lines(delta["raw_data.jsonl"]).size)

        store.removeAllObjects()
        val uri = Uri.parse("content://test/restore.zip")
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(saved) }
        vm.importFrom(uri)
        val restored = await(vm) { it is ImportSuccess || it is ErrorResult }
        assertEquals(2, (restored as ImportSuccess).result.recordsInserted)
        assertEquals(before, contents(store))
    }

    @Test
    fun markdownExportHoldsOneFilePerRecordWithItsBody() {
        fill(freshStore())
        val files = export(ExportViewModel(app), BackupTarget.MARKDOWN, 2)
        assertEquals(2, files.size)
        assertTrue(files.keys.all { it.startsWith("zhihu/") && it.endsWith(".md") })
        assertTrue(files.values.any { "**one**" in it })
        assertTrue(files.values.any { "two **bold**" in it })
    }

    private fun zip(vararg entries: Pair<String, String>): ByteArray = ByteArrayOutputStream().also { out ->
        java.util.zip.ZipOutputStream(out).use { zip ->
            for ((name, text) in entries) {
                zip.putNextEntry(java.util.zip.ZipEntry(name))
                zip.write(text.toByteArray())
            }
        }
    }.toByteArray()

    @Test
    fun brokenForeignNewerAndCorruptArchivesAreRejectedWithoutWrites() {
        val store = freshStore()
        fill(store)
        val before = contents(store)
        val good = com.dalvalor.indexrecord.data.model.encodeSnapshotRecord(record("zhihu_answer_9", "x"))
        val manifest = { version: Int -> "{\"format\":\"index_record_backup\",\"version\":$version}" }
        val cases = listOf(
            "not a zip".toByteArray() to ImportErrorType.INVALID_ARCHIVE,
            zip("manifest.json" to "{\"format\":\"other\",\"version\":1}", "records.jsonl" to good) to ImportErrorType.INVALID_ARCHIVE,
            zip("manifest.json" to manifest(2), "records.jsonl" to good) to ImportErrorType.UNSUPPORTED_VERSION,
            zip("manifest.json" to manifest(1), "records.jsonl" to good + "\n{\"version\":1}") to ImportErrorType.CORRUPT_DATA,
        )
        for ((index, case) in cases.withIndex()) {
            val vm = ExportViewModel(app)
            val uri = Uri.parse("content://test/case$index.zip")
            shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(case.first) }
            vm.importFrom(uri)
            assertEquals(ExportError.BackupFailure(case.second), (await(vm) { it is ErrorResult } as ErrorResult).error)
        }
        assertEquals(before, contents(store))
    }

    @Test
    fun deleteAllEmptiesTheStore() {
        val store = freshStore()
        fill(store)
        var cleared = 0
        val observer = object : RecordsPersistedObserver {
            override fun onRecordsPersisted(records: List<UniversalRecord>) = Unit
            override fun onDatabaseCleared() { cleared++ }
        }
        RecordStorageEvents.observers.add(observer)
        try {
            val vm = ExportViewModel(app)
            vm.viewModelScope.launch(block = ResetStateAction(vm, app))
            val done = await(vm) { it is ResetFinished } as ResetFinished
            assertEquals(2L, done.result.records)
        } finally {
            RecordStorageEvents.observers.remove(observer)
        }
        assertEquals(0L, store.boxFor<UniversalRecord>().count() + store.boxFor<RawData>().count())
        assertEquals(1, cleared)
    }

    @Test
    fun appStartBacksUpOnlyWhenEnabledAndTheIntervalPassed() {
        fill(freshStore())
        val dao = BackupDao(app)
        fun start(): BackupFileInfo? {
            val started = App()
            ReflectionHelpers.callInstanceMethod<Any>(started, "attach", ClassParameter.from(Context::class.java, app.baseContext))
            started.onCreate()
            Thread.getAllStackTraces().keys.filter { it.name == "index_record_auto_backup" }.forEach { it.join(30_000) }
            return dao.latestBackup()
        }
        assertNull(start())
        app.getSharedPreferences("record_export", Context.MODE_PRIVATE).edit()
            .putBoolean("auto_backup_enabled", true).putInt("auto_backup_interval_hours", 1).commit()
        val old = System.currentTimeMillis() - 2 * 3_600_000L
        dao.record(BackupFileInfo("old.zip", 1, old), ImageIndexMode(old, 0, 0, 0))
        val latest = start()!!
        assertTrue(latest.timestamp > old)
        val file = File(app.getExternalFilesDir("backups") ?: File(app.filesDir, "backups"), latest.name)
        assertEquals(setOf("manifest.json", "records.jsonl", "snapshots.jsonl", "raw_data.jsonl"), unzip(file.readBytes()).keys)
        assertEquals(latest, start())
    }
}
