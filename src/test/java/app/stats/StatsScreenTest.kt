package app.stats

import android.app.Application
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import app.settings2.AppSettings
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.freshStore
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class StatsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Context get() = ApplicationProvider.getApplicationContext()

    private fun includeReplies(include: Boolean) {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            .putBoolean("include_replies_and_comments_in_stats", include).commit()
        AppSettings.load(app)
    }

    private fun show() {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { MaterialTheme { StatsScreen() } }
    }

    /** Today's counter reads "shown / today's records" once the count is done. */
    private fun awaitToday(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun emptyStoreShowsZeroesAndNoPeakHour() {
        freshStore()
        includeReplies(false)
        show()
        awaitToday("0 / 0")
        compose.onNodeWithText("暂无时段高峰").assertExists()
    }

    @Test
    fun includeRepliesSettingSwitchesTheCountedRecords() {
        val now = System.currentTimeMillis()
        freshStore().boxFor(UniversalRecord::class.java).put(
            UniversalRecord(platform = "zhihu", recordType = "answer", platformId = "a1", content = "答", captureTime = now),
            UniversalRecord(platform = "zhihu", recordType = "comment", platformId = "c1", content = "评", captureTime = now),
        )
        includeReplies(false)
        show()
        awaitToday("1 / 1")
        includeReplies(true)
        awaitToday("2 / 2")
        compose.onNodeWithText("知乎").assertExists()
    }
}
