/*
 * Seeds three records, launches the main activity and drives the home list's filter and the
 * overview tab. start fixes the default time zone to UTC, stores two records captured in 1970 and
 * one captured now, loads settings and waits until the oldest title is listed; close restores the
 * zone. The filter test narrows the list to one platform with a start bound of today 00:00, so of
 * that platform's two records only the one captured now remains, and clearing the filter brings
 * all three back. The overview test reads the record count and opens the newest record.
 */
package app.stats

import android.app.Application
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.settings2.AppSettings
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.MainActivity
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.freshStore
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.TimeZone

@RunWith(AppTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class HomeTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * Read when the test instance is built, before start changes the zone, so close can put it
     * back.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun start() {
        // The date picker hands the day at UTC midnight; in UTC "today 00:00" lies before now.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // The third record uses the current time so it falls on today, while captureTime 1_000 and
        // 2_000 are milliseconds after the epoch and lie before any bound set to today.
        val now = System.currentTimeMillis()
        freshStore().boxFor(UniversalRecord::class.java).put(
            UniversalRecord(platform = "weibo", recordType = "status", platformId = "w1", title = "旧微博", captureTime = 1_000),
            UniversalRecord(platform = "bilibili", recordType = "video", platformId = "b1", title = "旧视频", captureTime = 2_000),
            UniversalRecord(platform = "bilibili", recordType = "video", platformId = "b2", title = "新视频", captureTime = now),
        )
        val app = ApplicationProvider.getApplicationContext<Context>()
        AppSettings.load(app)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Waiting for the oldest title makes sure the list has loaded before any test taps.
        compose.waitUntil(5_000) { shown("旧微博") }
    }

    @After
    fun close() {
        scenario?.close()
        TimeZone.setDefault(zone)
    }

    /**
     * Counts matches without failing when there are none.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun filterNarrowsToOnePlatformAndATimeRangeAndResetBringsAllBack() {
        compose.onNodeWithText("筛选").performClick()
        // Selects the platform of the two video records.
        compose.onNodeWithText("Bilibili").performClick()
        // Start bound: today's date from the date picker, then 00:00 from the time dialog.
        compose.onNodeWithText("开始日期").performClick()
        // Several nodes read 确定 while the date picker is open; the last one is taken as the
        // picker's confirm.
        compose.onAllNodesWithText("确定").onLast().performClick()
        compose.waitForIdle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        compose.waitForIdle()
        // With the picker and the time dialog gone only one 确定 remains, the sheet's own, and it
        // applies the filter.
        compose.onNodeWithText("确定").performClick()
        // The other platform's record disappearing marks the filter as applied.
        compose.waitUntil(5_000) { !shown("旧微博") }
        compose.onNodeWithText("新视频").assertExists()
        // The older video shares the selected platform, so its absence shows that the time bound
        // applies too.
        compose.onNodeWithText("旧视频").assertDoesNotExist()

        // This chip appears while a filter is active; 清空 inside it resets the filter.
        compose.onNodeWithText("已筛选").performClick()
        compose.onNodeWithText("清空").performClick()
        compose.waitUntil(5_000) { shown("旧微博") && shown("旧视频") && shown("新视频") }
    }

    @Test
    fun overviewCountsRecordsAndOpensTheNewest() {
        compose.onNode(isSelectable() and hasText("概览")).performClick()
        compose.waitUntil(5_000) { shown("新视频") }
        // The record count card comes first; the statistics below it count the same 3.
        compose.onAllNodesWithText("3").onFirst().assertExists()
        compose.onNodeWithText("采集数据均已处理").assertExists()
        // A tap on a recent record opens it over the tab.
        compose.onNodeWithText("新视频").performScrollTo().performClick()
        // The back button's content description appears once the record's detail is open.
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("返回").fetchSemanticsNodes().isNotEmpty() }
    }
}
