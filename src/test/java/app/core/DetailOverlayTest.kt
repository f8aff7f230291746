/*
 * Launches MainActivity over a fresh store that holds a tweet and a reply to it, then drives the
 * home list with Compose tests. The open detail pages are read from the RecordHistoryViewModel
 * kept under the key "home_detail_nav" in the activity's ViewModelProvider. The count of nodes
 * described "返回" (back) tells how many detail layers are on screen. Opening a card is expected to
 * push one entry and back to pop it, while following the reply's related section pushes the parent
 * after the reply.
 */
package app.core

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.backup.RecordHistoryViewModel
import app.settings2.AppSettings
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.MainActivity
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.freshStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class DetailOverlayTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun start() {
        // The comment's parentId equals the tweet's platformId, which links the two records for
        // the related section.
        freshStore().boxFor(UniversalRecord::class.java).put(
            UniversalRecord(platform = "twitter", recordType = "tweet", platformId = "twitter_tweet_1", content = "原推文正文", captureTime = 1_000),
            UniversalRecord(
                platform = "twitter", recordType = "comment", platformId = "twitter_comment_2", parentId = "twitter_tweet_1",
                content = "一条回复", captureTime = 2_000,
            ),
        )
        AppSettings.load(ApplicationProvider.getApplicationContext<Context>())
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Tests begin only after the home list has rendered the tweet's text, allowing up to 5 s.
        compose.waitUntil(5_000) { count("原推文正文") > 0 }
    }

    @After
    fun close() = scenario.close()

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun backButtons() = compose.onAllNodesWithContentDescription("返回").fetchSemanticsNodes().size

    /**
     * ActivityScenario.onActivity runs its block synchronously on the main thread, so ids is
     * filled before the return. The same key returns the activity's existing view model.
     */
    private fun opened(): List<String> {
        var ids = emptyList<String>()
        scenario.onActivity { activity ->
            ids = ViewModelProvider(activity)["home_detail_nav", RecordHistoryViewModel::class.java].entries.map { it.record.platformId }
        }
        return ids
    }

    @Test
    fun aTapOnACardOpensItsDetailOverTheListAndBackClosesIt() {
        compose.onNodeWithText("原推文正文").performClick()
        // Exactly one back button means exactly one detail layer is open.
        compose.waitUntil(5_000) { backButtons() == 1 }
        assertEquals(listOf("twitter_tweet_1"), opened())
        // Back goes through the activity's OnBackPressedDispatcher, as the system back does.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(5_000) { backButtons() == 0 }
        assertEquals(emptyList<String>(), opened())
    }

    @Test
    fun theRelatedRecordOpensFromItsRelatedSection() {
        compose.onNodeWithText("一条回复").performClick()
        // '回复对象' is shown on the reply's detail as the link to its parent, and it disappears once
        // the parent's detail covers it.
        compose.waitUntil(5_000) { count("回复对象") == 1 }
        compose.onNodeWithText("回复对象").performClick()
        compose.waitUntil(5_000) { count("回复对象") == 0 }
        // Entries are expected in opening order, oldest first.
        assertEquals(listOf("twitter_comment_2", "twitter_tweet_1"), opened())
    }
}
