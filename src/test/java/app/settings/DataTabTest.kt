/*
 * Drives the data tab of a launched MainActivity through Compose tests. It covers backup to a
 * picked file and restore into an emptied store, a broken import, deleting every record, and the
 * capture diagnostics page with its exported report. Document pickers are answered by taking the
 * activity's next started-for-result intent and returning a content URI whose streams are
 * registered on the shadow content resolver. start() fills a fresh store and loads settings before
 * launch, and close() cancels the capture subscription.
 */
package app.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.capture.CaptureDiagnostics
import app.capture.DataProcessor
import app.settings2.AppSettings
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.MainActivity
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.freshStore
import com.dalvalor.indexrecord.sync.RecordSyncBridge
import io.objectbox.BoxStore
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The data tab of the started app; its pickers are answered through Robolectric's activity results. */
@RunWith(AppTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w411dp-h891dp")
class DataTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var store: BoxStore
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun start(records: Int = 0) {
        store = freshStore()
        // Records are numbered from 1, with title '记录 n' and captureTime n × 1000 ms. records = 0
        // gives an empty range and so no records.
        store.boxFor(UniversalRecord::class.java).put((1..records).map {
            UniversalRecord(platform = "zhihu", recordType = "answer", platformId = "a$it", title = "记录 $it", content = "正文 $it", captureTime = it * 1000L)
        })
        AppSettings.load(app)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun close() {
        scenario.close()
        CaptureDiagnostics.subscription?.cancel()
        CaptureDiagnostics.subscription = null
    }

    /**
     * Waits up to 20 s for any node whose text contains text.
     */
    private fun show(text: String) = compose.waitUntil(20_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Scrolls first, since the row may lie below the visible part of the page.
     */
    private fun clickRow(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun openPage(entry: String) {
        // The tab is matched as a selectable node with the text '数据', so other texts holding that
        // word do not match.
        compose.onNode(isSelectable() and hasText("数据")).performClick()
        click(entry)
    }

    /** Waits for the page to open a picker and answers it with [uri]; returns the picker's intent. */
    private fun answerPicker(uri: Uri): Intent {
        var picked: Intent? = null
        // Polls until the page has launched its picker. The result is delivered once, and picked
        // then ends the wait.
        compose.waitUntil(20_000) {
            scenario.onActivity { activity ->
                val shadow = shadowOf(activity)
                shadow.nextStartedActivityForResult?.let {
                    picked = it.intent
                    // Returns RESULT_OK with the URI in data, as a document picker does.
                    shadow.receiveResult(it.intent, Activity.RESULT_OK, Intent().setData(uri))
                }
            }
            picked != null
        }
        return picked!!
    }

    /**
     * Maps each zip entry's name to its content decoded as UTF-8; the loop breaks when nextEntry
     * returns null.
     */
    private fun unzip(bytes: ByteArray): Map<String, String> = buildMap {
        ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
            while (true) put((zip.nextEntry ?: break).name, zip.readBytes().decodeToString())
        }
    }

    @Test
    fun backupSavedThroughThePickerIsImportedIntoAnEmptiedStore() {
        start(records = 2)
        openPage("备份与导出")
        click("备份数据库")
        val saved = ByteArrayOutputStream()
        val target = Uri.parse("content://test/backup.zip")
        // Whatever the app writes to the target URI is collected in saved.
        shadowOf(app.contentResolver).registerOutputStream(target, saved)
        val create = answerPicker(target)
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.action)
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE)!!.startsWith("index_record_backup_"))
        // The dialog is expected to report 2 records saved, and '确定' (OK) closes it.
        show("已保存：记录 2 条")
        click("确定")

        // Empties the store so the import must add both records back.
        store.removeAllObjects()
        val source = Uri.parse("content://test/restore.zip")
        // A supplier gives a new stream each time the URI is opened.
        shadowOf(app.contentResolver).registerInputStreamSupplier(source) { ByteArrayInputStream(saved.toByteArray()) }
        click("导入备份")
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, answerPicker(source).action)
        // '新增记录 2 条' reports 2 records added.
        show("新增记录 2 条")
        assertEquals(setOf("记录 1", "记录 2"), store.boxFor(UniversalRecord::class.java).all.map { it.title }.toSet())
    }

    @Test
    fun brokenFileShowsTheImportError() {
        start(records = 1)
        openPage("备份与导出")
        val source = Uri.parse("content://test/broken.zip")
        // A plain text stream sits behind a .zip URI.
        shadowOf(app.contentResolver).registerInputStream(source, ByteArrayInputStream("not a zip".toByteArray()))
        click("导入备份")
        answerPicker(source)
        show("所选文件不是有效的备份")
        // The failed import must leave the one existing record in place.
        assertEquals(1L, store.boxFor(UniversalRecord::class.java).count())
    }

    @Test
    fun deleteAllAfterConfirmationEmptiesTheHomeList() {
        start(records = 2)
        // Waits until the home list shows the records, so the later check sees them go.
        show("记录 2")
        openPage("备份与导出")
        clickRow("删除全部记录")
        // '删除' (delete) confirms the deletion dialog.
        click("删除")
        show("已删除：记录 2 条")
        click("确定")
        compose.onNode(isSelectable() and hasText("首页")).performClick()
        // Back on the home tab, the list must lose the deleted records.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("记录 2")).fetchSemanticsNodes().isEmpty() }
        assertEquals(0L, store.boxFor(UniversalRecord::class.java).count())
    }

    /** Sends a capture through the receive link, as a hooked app does. */
    private fun send(url: String, payload: String, hostApp: String) = app.contentResolver.call(
        RecordSyncBridge.CONTENT_URI, RecordSyncBridge.METHOD_CAPTURE, null,
        Bundle().apply {
            putString(RecordSyncBridge.KEY_URL, url)
            putString(RecordSyncBridge.KEY_PAYLOAD, payload)
            putString(RecordSyncBridge.KEY_HOST_APP, hostApp)
        },
    )

    @Test
    fun diagnosticsShowCountsPerPlatformAndExportThemInTheReport() {
        start()
        CaptureDiagnostics.init(app)
        // The empty task returns only after earlier queued diagnostics work has run, so the
        // journal file can then be deleted for an empty start.
        CaptureDiagnostics.executor.submit {}.get()
        CaptureDiagnostics.journal!!.file.delete()
        // The capture chain as App starts it: the receive link and the RawData observer.
        synchronized(CaptureDiagnostics.lock) {
            CaptureDiagnostics.subscription?.cancel()
            CaptureDiagnostics.observedStore = store
            // The previous subscription is cancelled under the lock before this test's store and
            // its DataProcessor observer are installed.
            CaptureDiagnostics.subscription = store.subscribe(RawData::class.java).observer(DataProcessor(0, store))
        }
        RecordSyncBridge.init(app)
        for (id in 1..2) {
            send("https://www.zhihu.com/api/v4/answers/$id", """{"id":$id,"content":"<p>a</p>","author":{"id":"u","name":"A"},"question":{"id":"7","title":"Q"},"created_time":1600000000}""", "com.zhihu.android")
        }
        // An unknown Weibo endpoint with an empty JSON object gives a capture that is expected to
        // write no record.
        send("https://api.weibo.cn/2/unknown", "{}", "com.sina.weibo")
        // Each poll first flushes the diagnostics executor. It stops once 2 records are written
        // and all 3 captures count as either parsed with records or skipped.
        compose.waitUntil(20_000) {
            CaptureDiagnostics.executor.submit {}.get()
            CaptureDiagnostics.loadSnapshot(app).totals.let { it.writtenRecords == 2L && it.parsedWithRecords + it.skipped == 3L }
        }
        openPage("采集诊断")
        // Per-platform lines: Zhihu received 2 and wrote 2 records, and Weibo received 1 and wrote
        // none. '从未成功' (never succeeded) marks Weibo's status.
        show("接收 2 · 写入记录 2 · 空结果 0 · 失败 0")
        show("接收 1 · 写入记录 0 · 空结果 0 · 失败 0")
        show("从未成功")

        val out = ByteArrayOutputStream()
        val target = Uri.parse("content://test/diagnostics.zip")
        shadowOf(app.contentResolver).registerOutputStream(target, out)
        clickRow("导出诊断包")
        // The suggested file name for the diagnostics export starts with
        // 'index_record_diagnostics_'.
        assertTrue(answerPicker(target).getStringExtra(Intent.EXTRA_TITLE)!!.startsWith("index_record_diagnostics_"))
        show("诊断包已导出")
        val report = unzip(out.toByteArray()).getValue("report.md")
        // report.md holds a table row per platform with its status label and counts, and the
        // report is printed if the check fails.
        assertTrue(report, report.contains("| zhihu | 正常 | 0 | 2 | 2 | 2 | 0 | 0 |"))
        assertTrue(report, report.contains("| weibo | 从未成功 | 0 | 1 | 0 | 0 | 0 | 0 |"))
    }
}
