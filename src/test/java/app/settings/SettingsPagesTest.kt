/*
 * Launches the main activity with chosen settings stored beforehand and checks that each change
 * made on a settings page reaches the part of the app that applies it. start clears the "settings"
 * preferences, sets the language to zh-CN, adds the test's values, loads AppSettings and only then
 * launches, so the first screen already reflects them. Navigation goes through openPage, which
 * selects the data tab and then one entry, and click, which waits for a label, scrolls to it and
 * taps it. close ends the activity and puts the default locale back after every test.
 */
package app.settings

import android.content.Context
import android.content.Intent
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.backup.ModuleLoader
import app.indexrecord.dispatch.PayloadDecoder
import app.settings2.AppSettings
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.MainActivity
import com.dalvalor.indexrecord.freshStore
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The settings pages of the started app, each setting changed on screen and read where the app applies it. */
@RunWith(AppTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w411dp-h891dp")
class SettingsPagesTest {
    /**
     * An empty rule launches nothing itself; it attaches to whatever composition the activity
     * launched in start shows.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each use asks ApplicationProvider again rather than keeping a context captured
     * at construction.
     */
    private val app: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Null until start runs, so close skips closing when a test failed before launching.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /** Starts the app in simplified Chinese with [settings] stored as a user left them. */
    private fun start(settings: Map<String, Any> = emptyMap()) {
        freshStore()
        // clear() drops every key a previous test left, and the zh-CN language makes the Chinese
        // labels that the tests click by exact text appear.
        val editor = app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().putString("app_language", "zh-CN")
        // Booleans keep their type; any other value goes in as its string form, so "PUSH" or a
        // JSON text is stored just as given.
        settings.forEach { (key, value) -> if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, "$value") }
        // commit writes synchronously, so the values are stored before AppSettings.load reads
        // them.
        editor.commit()
        // Loaded before launch so the activity composes with these settings from its first frame.
        AppSettings.load(app)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun close() {
        scenario?.close()
        // Resets the JVM default locale so that a locale set while one test ran cannot reach the
        // next test.
        Locale.setDefault(Locale.US)
    }

    /**
     * Polls for up to 20 s until at least one node carries exactly this text; onAllNodes is used
     * because it does not fail while none, or several, match.
     */
    private fun show(text: String) = compose.waitUntil(20_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        show(text)
        // onNodeWithText needs exactly one match, so a label shown twice fails here; scrolling
        // first brings rows below the visible area within reach of the click.
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    /** Opens the data tab and one of its settings entries. */
    private fun openPage(entry: String) {
        // The tab is matched as a selectable node with either the Chinese or the English label, so
        // the same helper still works after a test switches the language to English.
        compose.onNode(isSelectable() and (hasText("数据") or hasText("Data"))).performClick()
        click(entry)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkThemeGivesTheDarkColourScheme() {
        // Native graphics mode is needed for captureToImage below to render the screen's real
        // pixels under Robolectric.
        start()
        openPage("外观与语言")
        click("主题")
        click("深色")
        // Lets the recomposition with the new scheme finish before the screenshot is taken.
        compose.waitForIdle()
        // The page's background, below its rows, is the scheme's background.
        val pixels = compose.onRoot().captureToImage().toPixelMap()
        // Samples the horizontal middle at three quarters of the height, e.g. the point (500,
        // 1500) on a 1000 by 2000 image; a luminance under 0.2 counts as dark.
        assertTrue(pixels[pixels.width / 2, pixels.height * 3 / 4].luminance() < 0.2f)
        // The dark choice stores theme_mode as 1; the default of -1 makes a missing key fail the
        // assertion.
        assertEquals(1, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("theme_mode", -1))
    }

    @Test
    fun englishIsShownAtOnceAndAfterRestart() {
        start()
        openPage("外观与语言")
        click("语言")
        click("English")
        // The English label appearing shows the page re-renders in English without a restart.
        show("Language")
        // The first activity is closed before a new one is launched, so the second start sees only
        // what was persisted.
        scenario!!.close()
        // The next start reads the stored choice again.
        AppSettings.load(app)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The entry is now found under its English label, since the stored choice survived the
        // relaunch.
        openPage("Appearance and language")
        show("Collapse grouped items")
    }

    @Test
    fun onlyWhatIOpenMakesTheCaptureProcessingSkipAFeedCapture() {
        val modes = listOf("tweet", "weibo", "threads", "reddit", "bluesky")
        // Every listed platform's record mode is set to PUSH, giving entries such as
        // "tweet_record_mode" to "PUSH".
        start(modes.associate { "${it}_record_mode" to "PUSH" })
        val feed = "https://x.com/i/api/graphql/q/HomeTimeline"
        // With those settings PayloadDecoder(9) accepts the feed request, so the later false
        // result comes from the setting changed on screen.
        assertEquals(true, PayloadDecoder(9)(feed))
        openPage("记录方式")
        click("记录推文的形式")
        click("只记录我打开的内容")
        compose.waitForIdle()
        assertEquals(false, PayloadDecoder(9)(feed))
    }

    @Test
    fun turningRememberSearchFiltersOffDropsTheSavedFilter() {
        // The filter is stored as JSON text; AppSettings.load parses it, as the next line's check
        // of its platforms shows.
        start(mapOf("remember_search_filters" to true, "saved_search_filter" to """{"platforms":["zhihu"]}"""))
        assertEquals(setOf("zhihu"), AppSettings.savedSearchFilter!!.platforms)
        openPage("搜索与索引")
        // The switch starts on, so this tap turns it off.
        click("记住搜索筛选")
        compose.waitForIdle()
        // Checks all three places the filter lives: the parsed value, the preference key and the
        // flow the UI observes.
        assertNull(AppSettings.savedSearchFilter)
        assertFalse(AppSettings.prefs.contains("saved_search_filter"))
        assertFalse(AppSettings.rememberSearchFiltersFlow.value)
    }

    @Test
    fun moduleStatusShowsTheStandInFrameworksState() {
        // As at App's start: the stand-in framework binds no service, so the module is not active.
        ModuleLoader.load()
        start()
        // Only the Chinese label is matched because start always sets zh-CN.
        compose.onNode(isSelectable() and hasText("数据")).performClick()
        // Waits for the text that reports the module as not active.
        show("模块未激活")
    }

    @Test
    fun tappingALibraryOpensItsUrl() {
        start()
        openPage("关于")
        click("开源库许可")
        click("Jsoup")
        // nextStartedActivity returns the latest intent the shadowed application recorded as
        // started.
        val intent = shadowOf(app as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://jsoup.org", intent.dataString)
    }
}
