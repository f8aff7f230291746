/*
 * Exercises search through the started app and through SearchViewModel directly. searchOnTab
 * stores the records, initialises SearchRuntime and waits for its index, reports the records as
 * persisted, launches the activity and types the query; its caller closes the scenario with use.
 * The view-model tests make instances through a ViewModelStore with a new key each time, so a
 * second instance sees only what the first persisted. forget clears that store, the two
 * search-filter settings and the search history after every test, so no state passes to the next
 * test.
 */
package app.stats

import android.app.Application
import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.backup.RecordHistoryViewModel
import app.backup.SearchViewModel
import app.backup.SettingsViewModel
import app.capture.RecordStorageEvents
import app.search.MatchKind
import app.search.SearchRuntime
import app.settings2.AppSettings
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.MainActivity
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.freshStore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class SearchTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Both are read once when the test instance is built; prefs is the same "settings" file that
     * AppSettings loads.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /** Holds the view models the tests make, so each is cleared after its test as an activity clears its own. */
    private val viewModels = ViewModelStore()

    private fun searchViewModel(): SearchViewModel =
        ViewModelProvider.create(viewModels, ViewModelProvider.AndroidViewModelFactory.getInstance(app))["${viewModels.keys().size}", SearchViewModel::class.java]

    @After
    fun forget() {
        // Clearing the store calls onCleared on each view model, as happens when an activity
        // finishes.
        viewModels.clear()
        // Only the two filter keys are removed so other settings stay; the history file is wiped
        // whole.
        prefs.edit().remove("remember_search_filters").remove("saved_search_filter").commit()
        app.getSharedPreferences("search_history", Context.MODE_PRIVATE).edit().clear().commit()
    }

    /**
     * substring = true lets a label match when it is only part of a longer text.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Stores and indexes the records, then opens the search tab and searches for [query]. */
    private fun searchOnTab(query: String, vararg records: UniversalRecord): ActivityScenario<MainActivity> {
        freshStore().boxFor(UniversalRecord::class.java).put(records.toList())
        AppSettings.load(app)
        SearchRuntime.init(app)
        // withTimeout fails the test after 20 s if no index appears, and !! fails it if
        // currentIndex returns null.
        runBlocking { withTimeout(20_000) { SearchRuntime.currentIndex()!! } }
        // Announces the stored records as the capture path would after persisting them.
        RecordStorageEvents.notifyRecordsPersisted(records.toList())
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNode(isSelectable() and hasText("搜索")).performClick()
        // The search field is found by its placeholder text.
        compose.onNodeWithText("搜索标题、作者、正文和图片文字").performTextInput(query)
        // Returned still open; callers wrap it in use, which closes it at the end of the block.
        return scenario
    }

    /**
     * Each record's content is its title plus " body", e.g. "Kotlin flows body", and all share a
     * capture time of 1_000 ms.
     */
    private fun record(id: String, platform: String, title: String) =
        UniversalRecord(platform = platform, recordType = "status", platformId = id, title = title, content = "$title body", captureTime = 1_000L)

    @Test
    fun aQueryListsTheMatchesHighlightedAndATapOpensOne() {
        searchOnTab("kotlin", record("k", "weibo", "Kotlin flows"), record("c", "weibo", "Cooking bread")).use { scenario ->
            compose.waitUntil(20_000) { shown("Kotlin flows") }
            // The record without the query word is not listed.
            assertTrue(!shown("Cooking bread"))
            // The unmerged tree exposes the title's own text node, whose annotated string carries
            // the highlight spans.
            val title = compose.onNodeWithText("Kotlin flows", useUnmergedTree = true).fetchSemanticsNode().config[SemanticsProperties.Text].first()
            // single fails unless exactly one span has the highlight background.
            val mark = title.spanStyles.single { it.item.background == Color(0xFFFDE047) }
            // For "Kotlin flows" the span runs from 0 to 6, covering "Kotlin", although the query
            // was typed in lower case.
            assertEquals("Kotlin", title.text.substring(mark.start, mark.end))
            compose.onNodeWithText("Kotlin flows").performClick()
            scenario.onActivity {
                // The opened record is read from the navigation view model the activity holds
                // under SEARCH_DETAIL_NAV; it must hold only "k".
                val navigation = ViewModelProvider(it)[SEARCH_DETAIL_NAV, RecordHistoryViewModel::class.java]
                assertEquals(listOf("k"), navigation.entries.map { entry -> entry.record.platformId })
                // After the tap the query is the one history entry.
                assertEquals(listOf("kotlin"), ViewModelProvider(it)[SearchViewModel::class.java].historyFlow.value)
            }
        }
    }

    @Test
    fun aPlatformFilterNarrowsTheListAndClearingRestoresIt() {
        searchOnTab("kotlin", record("w", "weibo", "Kotlin on weibo"), record("d", "douban", "Kotlin on douban")).use {
            compose.waitUntil(20_000) { shown("Kotlin on weibo") && shown("Kotlin on douban") }
            // The filter sheet is opened by its icon's content description.
            compose.onNodeWithContentDescription("搜索筛选").performClick()
            compose.waitUntil(5_000) { shown("豆瓣") }
            compose.onNodeWithText("豆瓣").performClick()
            // Selecting one platform hides the other platform's record.
            compose.waitUntil(20_000) { !shown("Kotlin on weibo") }
            assertTrue(shown("Kotlin on douban"))
            compose.onNodeWithText("清除筛选").performClick()
            compose.waitUntil(20_000) { shown("Kotlin on weibo") && shown("Kotlin on douban") }
        }
    }

    @Test
    fun pickedDatesMakeTheRangeAndALaterStartMovesTheEndDateToTheStart() {
        freshStore()
        val viewModel = searchViewModel()
        viewModel.setStartDate(100L)
        viewModel.setEndDate(500L)
        // Start 100 and end 500 give the range 100 to 500.
        assertEquals(100L to 500L, viewModel.filterFlow.value.let { it.startMillis to it.endMillis })
        viewModel.setStartDate(900L)
        // A start of 900 lies after the end of 500, so the range becomes 500 to 900: the old end
        // takes the start and the later pick becomes the end.
        assertEquals(500L to 900L, viewModel.filterFlow.value.let { it.startMillis to it.endMillis })
    }

    @Test
    fun historyKeepsTheLastQueriesWithoutDuplicatesAndClearEmptiesIt() {
        freshStore()
        val viewModel = searchViewModel()
        (1..22).forEach { viewModel.addToHistory("q$it") }
        // q1 to q22 were added first; this padded repeat of q21 is trimmed and moved to the front
        // without leaving a second copy.
        viewModel.addToHistory(" q21 ")
        viewModel.removeSearchHistory("q22")
        // Traced: 22 adds keep q22 down to q3, 20 entries; q21 moves to the front; removing q22
        // leaves q21 then q20 to q3, 19 entries, so the list is capped at 20.
        assertEquals(listOf("q21") + (20 downTo 3).map { "q$it" }, viewModel.historyFlow.value)
        // A second instance reads the same list, so history is kept outside the view model.
        assertEquals(viewModel.historyFlow.value, searchViewModel().historyFlow.value)
        viewModel.clearSearchHistory()
        assertEquals(emptyList<String>(), viewModel.historyFlow.value)
        // Clearing is persisted too.
        assertEquals(emptyList<String>(), searchViewModel().historyFlow.value)
    }

    @Test
    fun rememberedFiltersSurviveANewViewModelAndTheLastSourceStays() {
        freshStore()
        prefs.edit().putBoolean("remember_search_filters", true).commit()
        // Reloaded so AppSettings sees the remember switch on before the first view model is
        // built.
        AppSettings.load(app)
        val first = searchViewModel()
        first.togglePlatform("douban")
        first.toggleType("douban:status")
        // Toggling every MatchKind in entry order ends with only IMAGE_VISUAL selected, as the
        // assertion below states.
        MatchKind.entries.forEach { first.toggleSource(it) }
        // A new instance restores platform, type and sources from the saved filter.
        val restored = searchViewModel().filterFlow.value
        assertEquals(setOf("douban"), restored.platforms)
        assertEquals(setOf("douban:status"), restored.types)
        assertEquals(setOf(MatchKind.IMAGE_VISUAL), restored.sources)
        prefs.edit().putBoolean("remember_search_filters", false).commit()
        AppSettings.load(app)
        // With the switch off, a fresh view model starts with no criteria.
        assertTrue(!searchViewModel().filterFlow.value.hasCriteria())
    }

    @Test
    fun turningRememberFiltersOnSavesTheFilterInUse() {
        freshStore()
        AppSettings.load(app)
        val viewModel = searchViewModel()
        viewModel.togglePlatform("douban")
        // SettingsViewModel is built directly, outside the store; turning the switch on saves the
        // filter already in use.
        SettingsViewModel(app).setRememberSearchFilters(true)
        // The new instance sees the platform chosen before the switch was turned on.
        assertEquals(setOf("douban"), searchViewModel().filterFlow.value.platforms)
    }
}
