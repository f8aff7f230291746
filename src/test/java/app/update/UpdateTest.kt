/*
 * Drives the update flow against a local HttpServer that serves version.json and answers every
 * request under /proxy/ with a fixed byte array. serve points the indexrecord.update url and proxy
 * system properties at that server, and stop shuts it down and restores whatever the properties
 * held before. Most tests build LocaleViewModel themselves and show UpdateCard and
 * UpdateScreen.Content in a bare activity; one launches the whole app. Results arrive on the main
 * looper, so every wait idles it, and settle waits until the view model has left CheckingState.
 */
package app.update

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.settings2.AppSettings
import app.ui.UpdateCard
import app.ui.UpdateScreen
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.MainActivity
import com.dalvalor.indexrecord.freshStore
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The update check, dialog, skip, download and install against a version.json served on this machine. */
@RunWith(AppTestRunner::class)
@Config(application = Application::class, qualifiers = "zh-w411dp-h891dp")
class UpdateTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Port 0 lets the system pick a free port; base reads the port actually bound.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base get() = "http://127.0.0.1:${server.address.port}"
    /**
     * Read at construction, before serve overrides them; a null value means the property was
     * unset, and stop clears it again.
     */
    private val defaults = listOf("url", "proxy").associateWith { System.getProperty("indexrecord.update.$it") }
    /**
     * Both are read by the handler at request time, so a test can change the response between
     * checks, as the switch from 0.11.0 to 0.10.9 does.
     */
    private var status = 200
    private var versionJson = ""
    /**
     * The download body, compared with the written file byte for byte later.
     */
    private val apk = ByteArray(40_000) { (it % 251).toByte() }
    /**
     * Collects every proxy request path, showing how many downloads went through the proxy and to
     * which URL.
     */
    private val apkRequests = mutableListOf<String>()
    private lateinit var viewModel: LocaleViewModel

    @Before
    fun serve() {
        server.createContext("/version.json") { exchange ->
            val body = versionJson.toByteArray()
            // For a non-200 status, -1 tells HttpServer there is no body, so a 500 answer carries
            // nothing.
            exchange.sendResponseHeaders(status, if (status == 200) body.size.toLong() else -1)
            // use closes the body stream, which ends the exchange.
            exchange.responseBody.use { if (status == 200) it.write(body) }
        }
        // The GitHub proxy: the direct URL follows its prefix.
        server.createContext("/proxy/") { exchange ->
            apkRequests += exchange.requestURI.toString()
            exchange.sendResponseHeaders(200, apk.size.toLong())
            exchange.responseBody.use { it.write(apk) }
        }
        server.start()
        // From here on the app's update check and proxy resolve to this server.
        System.setProperty("indexrecord.update.url", "$base/version.json")
        System.setProperty("indexrecord.update.proxy", "$base/proxy/")
    }

    @After
    fun stop() {
        // Stops with no delay.
        server.stop(0)
        defaults.forEach { (key, value) ->
            if (value == null) System.clearProperty("indexrecord.update.$key") else System.setProperty("indexrecord.update.$key", value)
        }
    }

    private fun version(name: String, code: Int) {
        // The changelog carries Markdown and the assets list the apk beside a text file, so the
        // tests also see which asset is chosen; downloadBaseUrl points under base/files/, which
        // the server does not serve directly.
        versionJson = """{"versionName":"$name","versionCode":$code,"changelog":"## 新功能\n\n- 支持**导出**",
            "assets":["indexrecord-universal.apk","notes.txt"],"downloadBaseUrl":"$base/files/"}"""
    }

    /** Starts the view model (its automatic check runs as at app start) under the settings card and the dialog. */
    private fun start() {
        // Building the view model starts its automatic check.
        viewModel = LocaleViewModel(app)
        // A bare ComponentActivity set up by Robolectric hosts only the update card and the dialog
        // content.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            MaterialTheme {
                Column { UpdateCard(viewModel) }
                UpdateScreen.Content(viewModel)
            }
        }
        // Waits for the automatic check to finish before the test acts.
        settle()
    }

    /** Waits for [done]; the check's and the download's results come back through the main looper. */
    private fun waitFor(done: () -> Boolean) = compose.waitUntil(10_000) {
        // Each poll first runs the tasks queued on the main looper, where the results are
        // delivered.
        shadowOf(Looper.getMainLooper()).idle()
        done()
    }

    private fun settle() = waitFor { viewModel.result.value !is CheckingState }

    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun checkByHand() {
        // 检查更新 is the manual check button.
        compose.onNodeWithText("检查更新").performClick()
        settle()
        compose.waitForIdle()
    }

    @Test
    fun manualCheckInTheStartedAppOffersTheNewerVersionUntilSkipped() {
        freshStore()
        version("0.12.0", 130)
        // NEVER is stored in the "update" preferences before the app starts, so the offer shown
        // comes from the check the test makes by hand.
        app.getSharedPreferences("update", Context.MODE_PRIVATE).edit().putString("update_check_frequency", "NEVER").commit()
        AppSettings.load(app)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Takes the activity's own LocaleViewModel, the one the screen shows, so result and
        // checkForUpdate below act on it.
        scenario.onActivity { viewModel = ViewModelProvider(it)[LocaleViewModel::class.java] }
        compose.onNode(isSelectable() and hasText("数据")).performClick()
        // Opens the app-update entry on the data tab.
        compose.onNodeWithText("应用更新").performScrollTo().performClick()
        checkByHand()
        assertTrue(shown("发现新版本 0.12.0"))
        assertTrue(shown("新功能"))
        // The Markdown bold marks are not shown as text: "支持**导出**" appears as "支持导出".
        assertTrue(shown("支持导出"))
        compose.onNodeWithText("跳过此版本").performClick()
        compose.waitForIdle()
        assertFalse(shown("发现新版本"))
        // The skip is stored as name and code joined by a colon.
        assertEquals("0.12.0:130", UpdatePrefs.prefs!!.getString("skipped_update_version", null))
        // The next automatic check passes the skipped version over; a manual one still offers it.
        viewModel.checkForUpdate(true)
        settle()
        // Dismissed, because the automatic check passes over the skipped version.
        assertEquals(DismissedState.INSTANCE, viewModel.result.value)
        checkByHand()
        assertTrue(shown("发现新版本 0.12.0"))
        scenario.close()
    }

    @Test
    fun sameOrOlderVersionShowsNoDialogButTheNoUpdateMessage() {
        version("0.11.0", 129)
        start()
        // The automatic check on 0.11.0 with code 129 offers nothing.
        assertEquals(DismissedState.INSTANCE, viewModel.result.value)
        // Code 400 with name 0.10.9 still gives no offer, so a higher code alone does not make a
        // version newer.
        version("0.10.9", 400)
        checkByHand()
        assertFalse(shown("发现新版本"))
        // The manual check reports the no-update message as a toast.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
        // A finished check stores its time.
        assertTrue(app.getSharedPreferences("update", Context.MODE_PRIVATE).getLong("last_update_check_time", 0) > 0)
    }

    @Test
    fun downloadWritesTheApkAndTheInstallIntentCarriesItsFileProviderUri() {
        version("0.12.0", 130)
        start()
        // Without install permission the download opens in the browser, through the proxy.
        compose.onNodeWithText("更新").performClick()
        val browser = shadowOf(app).nextStartedActivity
        // The browser URL is the proxy prefix followed by downloadBaseUrl plus the apk asset; the
        // text asset is not chosen.
        assertEquals("$base/proxy/$base/files/indexrecord-universal.apk", browser.dataString)

        // Checks again so the offer with its update button returns after the first tap.
        viewModel.checkForUpdate(false)
        settle()
        // With install permission granted the app downloads the apk itself.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        compose.onNodeWithText("更新").performClick()
        var install: Intent? = null
        // Loops until an install intent has been started, idling the looper on each poll while the
        // download runs.
        waitFor { install = shadowOf(app).nextStartedActivity; install != null }
        // Exactly one request reached the proxy, for the apk.
        assertEquals(listOf("/proxy/$base/files/indexrecord-universal.apk"), apkRequests)
        // The install intent points at the cached file through the file provider's updates path.
        assertEquals("content://com.example.indexrecord.fileprovider/updates/indexrecord-universal.apk", install!!.dataString)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The read grant lets the installer open the content URI.
        assertTrue(install!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val updates = File(app.cacheDir, "updates")
        // The updates cache directory holds just the one apk.
        assertEquals(listOf("indexrecord-universal.apk"), updates.list()!!.toList())
        // The file matches the 40_000 served bytes exactly.
        assertTrue(apk.contentEquals(File(updates, "indexrecord-universal.apk").readBytes()))
    }

    @Test
    fun serverErrorShowsTheCheckFailedMessage() {
        // Every version.json request now gets 500 with no body.
        status = 500
        start()
        // The automatic check keeps quiet; the manual one tells.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        checkByHand()
        // The manual check's toast carries the HTTP status.
        assertEquals("检查更新失败：HTTP 500", ShadowToast.getTextOfLatestToast())
        // The failed check leaves the dismissed state.
        assertEquals(DismissedState.INSTANCE, viewModel.result.value)
    }
}
