package app.backup

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.capture.ChangeType.ADDED
import app.capture.ChangeType.REMOVED
import app.capture.ChangeType.UNCHANGED
import app.core.RecordHistoryScreen
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.recordSnapshot
import com.dalvalor.indexrecord.freshStore
import io.objectbox.kotlin.boxFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class SnapshotHistoryTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun mainDispatcher() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun resetDispatcher() = Dispatchers.resetMain()

    private fun answer(line: String, captureTime: Long) = UniversalRecord(
        platform = "zhihu", recordType = "answer", platformId = "zhihu_answer_7", title = "Q",
        content = "intro\n$line\nend", authorName = "a", captureTime = captureTime,
    )

    /** The record captured three times, each capture kept as a snapshot row beside the live record. */
    private fun capturedThreeTimes(): UniversalRecord {
        val store = freshStore()
        val captures = listOf(answer("first", 1_000), answer("second", 2_000), answer("third", 3_000))
        store.boxFor<RecordSnapshot>().put(captures.mapIndexed { index, record -> recordSnapshot("k$index", record) })
        store.boxFor<UniversalRecord>().put(captures.last().copy())
        return captures.last()
    }

    @Test
    fun historyListsEveryCaptureNewestFirstAndComparesTwo() = runBlocking {
        val viewModel = RecordCompareViewModel(capturedThreeTimes())
        val history = withTimeout(5_000) { viewModel.historyState.first { it.loadState == Loaded } }.entries
        assertEquals(listOf(3_000L, 2_000L, 1_000L), history.map { it.record.captureTime })

        // Given newest first, the diff still reads from the older capture to the newer one.
        viewModel.compare(history[0], history[2])
        val diff = withTimeout(5_000) { viewModel.rightSelectedFlow.first { it?.loading == false } }!!
        assertEquals(history[2], diff.old)
        val body = diff.sections.single { it.title == "正文" }.diff.parts.map { it.kind to it.text }
        assertEquals(listOf(UNCHANGED to "intro\n", REMOVED to "first\n", ADDED to "third\n", UNCHANGED to "end"), body)
        assertEquals(listOf("正文"), diff.sections.filter { it.hasChanges() }.map { it.title })
        assertEquals(listOf(UNCHANGED to "Q"), diff.sections.first { it.title == "标题" }.diff.parts.map { it.kind to it.text })

        viewModel.compare(history[1], history[1])
        val same = withTimeout(5_000) { viewModel.rightSelectedFlow.first { it?.loading == false } }!!
        assertTrue(same.sections.isNotEmpty() && same.sections.none { it.hasChanges() })
    }

    @Test
    fun historyActionOpensTheListAndShowsTheDifference() {
        val record = capturedThreeTimes()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { RecordHistoryScreen.show(record) }
        compose.onNodeWithContentDescription("历史快照").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("选择比较").fetchSemanticsNodes().size == 3 }
        val choices = compose.onAllNodesWithContentDescription("选择比较")
        choices[0].performClick()
        choices[1].performClick()
        compose.onNodeWithText("比较所选快照").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("+ third").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("- second").assertExists()
        compose.onNodeWithText("快照差异 · 旧 → 新").assertExists()
    }
}
