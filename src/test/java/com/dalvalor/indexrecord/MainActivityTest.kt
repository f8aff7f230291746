/*
 * Drives MainActivity under Robolectric on a phone-sized screen. Each test empties the shared
 * ObjectBox store and may fill it, writes the language into the settings preferences and loads
 * AppSettings, then launches the activity. The Compose tree is read through an empty compose rule.
 * The checks cover the home list's order and grouping, the navigation bar and the locale at start.
 */
package com.dalvalor.indexrecord

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.settings2.AppSettings
import com.dalvalor.indexrecord.data.model.UniversalRecord
import io.objectbox.BoxStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(AppTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w411dp-h891dp")
class MainActivityTest {
    /**
     * An empty rule launches nothing itself; it finds the Compose content of the activity that
     * start launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Context get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null

    /** Opens the store, lets [fill] put records in, then starts the app with the given language. */
    private fun start(language: String = "", fill: (BoxStore) -> Unit = {}) {
        // Records are stored and settings loaded before launch, so the first screen already sees
        // both.
        fill(freshStore())
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("app_language", language).commit()
        AppSettings.load(app)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun close() {
        scenario?.close()
        // Restores the JVM default locale, so a test that starts in another language does not
        // carry it into the next one.
        Locale.setDefault(Locale.US)
    }

    /**
     * Gives the top edge of the single node with this text, in root coordinates, so a smaller
     * value means higher on screen; it fails if no node or several nodes match.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun homeListShowsRecordsNewestFirstWithAnswersFoldedIntoAGroupCard() {
        // Stores four records with capture times from 1,000 to 4,000; the two answers share one
        // parent question and one title, so they form one group.
        start { store ->
            fun answer(id: String, text: String, time: Long) = UniversalRecord(
                platform = "zhihu", recordType = "answer", platformId = id, title = "同一个问题",
                parentId = "zhihu_question_7", content = text, captureTime = time,
            )
            store.boxFor(UniversalRecord::class.java).put(
                UniversalRecord(platform = "weibo", recordType = "status", platformId = "w1", title = "旧微博", captureTime = 1_000),
                answer("a1", "第一个回答", 2_000),
                answer("a2", "第二个回答", 3_000),
                UniversalRecord(platform = "bilibili", recordType = "video", platformId = "b1", title = "新视频", captureTime = 4_000),
            )
        }
        // Once the oldest record shows, the list has loaded.
        compose.waitUntil(5_000) { runCatching { compose.onNodeWithText("旧微博").assertExists() }.isSuccess }
        // Expected order: the video (4,000), then the group (answers at 2,000 and 3,000), then the
        // status (1,000).
        assertTrue(top("新视频") < top("同一个问题"))
        assertTrue(top("同一个问题") < top("旧微博"))
        // The group starts folded ("collapse grouped items" is on by default) and opens on a tap.
        compose.onNodeWithText("第二个回答").assertDoesNotExist()
        compose.onNodeWithText("同一个问题").performClick()
        compose.onNodeWithText("第二个回答").assertIsDisplayed()
        // Inside a group the run is kept oldest first.
        assertTrue(top("第一个回答") < top("第二个回答"))
    }

    @Test
    fun navigationBarSwitchesTabs() {
        start()
        // Matching only selectable nodes keeps the tab label apart from any other text with the
        // same words.
        fun tab(label: String) = compose.onNode(isSelectable() and hasText(label))
        tab("首页").assertIsSelected()
        tab("数据").performClick()
        tab("数据").assertIsSelected()
        tab("首页").assertIsNotSelected()
    }

    @Test
    fun languageFromSettingsAppliesAtStart() {
        start("zh-TW")
        scenario!!.onActivity { activity ->
            assertEquals(Locale.TRADITIONAL_CHINESE, activity.resources.configuration.locales[0])
        }
    }
}
