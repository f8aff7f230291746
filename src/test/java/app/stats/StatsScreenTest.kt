/*
 * Checks the overview tab's statistics in the started app. includeReplies writes the
 * include_replies_and_comments_in_stats switch and reloads AppSettings; show launches the activity
 * and selects the overview tab; awaitToday waits up to 10 s for today's counter to read a given
 * text. One test starts from an empty store, and the other stores an answer and a comment captured
 * now and flips the switch while the activity runs.
 */
package app.stats

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.settings2.AppSettings
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.MainActivity
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.freshStore
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class StatsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Context get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun close() {
        scenario?.close()
    }

    private fun includeReplies(include: Boolean) {
        // commit writes synchronously, so the reload on the next line reads the new value.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            .putBoolean("include_replies_and_comments_in_stats", include).commit()
        AppSettings.load(app)
    }

    /** Starts the app and opens the overview tab, where the statistics stand. */
    private fun show() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("概览").performClick()
    }

    /** Today's counter reads "shown / today's records" once the count is done. */
    private fun awaitToday(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun emptyStoreShowsZeroesAndNoPeakHour() {
        freshStore()
        includeReplies(false)
        show()
        // With nothing stored the counter reads 0 shown out of 0 today.
        awaitToday("0 / 0")
        // With no records the peak-hour card shows its empty text.
        compose.onNodeWithText("暂无时段高峰").assertExists()
    }

    @Test
    fun includeRepliesSettingSwitchesTheCountedRecords() {
        // Both records are captured now so both fall on today.
        val now = System.currentTimeMillis()
        freshStore().boxFor(UniversalRecord::class.java).put(
            UniversalRecord(platform = "zhihu", recordType = "answer", platformId = "a1", content = "答", captureTime = now),
            UniversalRecord(platform = "zhihu", recordType = "comment", platformId = "c1", content = "评", captureTime = now),
        )
        includeReplies(false)
        show()
        // With replies left out only the answer counts, giving 1 / 1.
        awaitToday("1 / 1")
        // Flipped while the activity runs, with no relaunch.
        includeReplies(true)
        // The comment is now counted as well, giving 2 / 2.
        awaitToday("2 / 2")
        // The platform's label is shown on the tab.
        compose.onNodeWithText("知乎").assertExists()
    }
}
