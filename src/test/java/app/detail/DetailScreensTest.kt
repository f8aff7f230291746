/*
 * Renders detail screens of stored records in a bare ComponentActivity with native graphics, and
 * checks which texts show and in what vertical order. Records are put into a fresh ObjectBox store
 * first, because the screens list related comments, answers and floors for the record they show.
 * Most screens come from ScreenContent with a kind number; the Tieba test builds its list from
 * HistoryViewModel's snapshot instead. Order is judged by comparing the tops of text bounds, and
 * the 2000dp-high screen lets every item be laid out at once.
 */
package app.detail

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import app.backup.HistoryViewModel
import app.backup.RecordSnapshot2
import app.stats.RecordFloorList
import com.dalvalor.indexrecord.data.model.toEntity
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.freshStore
import io.objectbox.BoxStore
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class, qualifiers = "w400dp-h2000dp")
class DetailScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Shows [record] as the program picks its screen: ScreenContent of [kind] (0 question, 1 generic, else subject). */
    private fun show(record: UniversalRecord, kind: Int) {
        // setup() moves the activity through create, start and resume before content is set.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            // ScreenContent hands back a value that is then invoked explicitly inside
            // MaterialTheme, with the current composer and zero flags.
            val screen = ScreenContent(record, {}, {}, rememberLazyListState(), 0, kind)
            MaterialTheme { screen(currentComposer, 0) }
        }
    }

    /**
     * Substring matching lets short labels such as '2 / 2' match inside longer texts; waitUntil
     * fails the test after 5 s.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** The top of [first] lies above the top of [second] on the screen. */
    private fun above(first: String, second: String): Boolean =
        compose.onNodeWithText(first).fetchSemanticsNode().boundsInRoot.top <
            compose.onNodeWithText(second).fetchSemanticsNode().boundsInRoot.top

    private fun BoxStore.put(vararg records: UniversalRecord) = boxFor(UniversalRecord::class.java).put(records.toList())

    @Test
    fun zhihuAnswerShowsBodyAndItsCommentsInEitherSort() {
        val answer = UniversalRecord(
            platform = "zhihu", recordType = "answer", platformId = "zhihu_answer_1", parentId = "zhihu_question_9",
            authorName = "答主", content = "# 标题\n\n正文第一段", contentFormat = "markdown",
            extraMetadata = """{"comment_count":2}""",
        )
        fun comment(id: String, text: String, likes: Int, time: Long) = UniversalRecord(
            platform = "zhihu", recordType = "comment", platformId = "zhihu_comment_$id", parentId = "zhihu_answer_1",
            content = text, publishTime = time, extraMetadata = """{"like_count":$likes}""",
        )
        // Comment 1 has more likes but is older, and comment 2 has fewer likes but is newer. The
        // two sorts should therefore put them in opposite orders.
        freshStore().put(answer, comment("1", "赞多的旧评论", 10, 1_000), comment("2", "赞少的新评论", 1, 2_000))
        show(answer, 1)
        waitForText("赞少的新评论")
        compose.onNodeWithText("标题").fetchSemanticsNode()
        compose.onNodeWithText("正文第一段").fetchSemanticsNode()
        compose.onNodeWithText("本地已记录 2 条").fetchSemanticsNode()
        // The default order is expected to put more likes first.
        assertTrue(above("赞多的旧评论", "赞少的新评论"))
        // Tapping '最新' (newest) switches to time order.
        compose.onNodeWithText("最新").performClick()
        compose.waitForIdle()
        assertTrue(above("赞少的新评论", "赞多的旧评论"))
        // A comment opens the reply sheet at its place among the comments.
        compose.onNodeWithText("赞多的旧评论").performClick()
        // In newest-first order the tapped older comment is second of two, so the sheet is
        // expected to show '2 / 2'.
        waitForText("2 / 2")
    }

    @Test
    fun commentsOfEqualLikesShowNewestFirstAndUnknownLikesLast() {
        val answer = UniversalRecord(platform = "zhihu", recordType = "answer", platformId = "zhihu_answer_2", content = "回答")
        fun comment(id: String, text: String, meta: String, time: Long) = UniversalRecord(
            platform = "zhihu", recordType = "comment", platformId = "zhihu_comment_$id", parentId = "zhihu_answer_2",
            content = text, publishTime = time, extraMetadata = meta,
        )
        // Two comments tie at 5 likes, one has 0, and the newest has no like_count at all.
        freshStore().put(
            answer, comment("1", "赞数未知的最新评论", "{}", 4_000), comment("2", "零赞评论", """{"like_count":0}""", 1_000),
            comment("3", "五赞的旧评论", """{"like_count":5}""", 2_000), comment("4", "五赞的新评论", """{"like_count":5}""", 3_000),
        )
        show(answer, 1)
        waitForText("零赞评论")
        val byLikes = listOf("五赞的新评论", "五赞的旧评论", "零赞评论", "赞数未知的最新评论")
        // Ties in likes break newest first, and the comment with no like count sorts below the
        // zero-like one.
        assertTrue(byLikes.zipWithNext().all { (first, second) -> above(first, second) })
        compose.onNodeWithText("最新").performClick()
        compose.waitForIdle()
        val newestFirst = listOf("赞数未知的最新评论", "五赞的新评论", "五赞的旧评论", "零赞评论")
        // In time order the like counts play no part, so the unknown-likes comment leads.
        assertTrue(newestFirst.zipWithNext().all { (first, second) -> above(first, second) })
    }

    @Test
    fun doubanSubjectShowsRatingAndTabs() {
        val subject = UniversalRecord(
            platform = "douban", recordType = "subject", platformId = "douban_movie_7", title = "某电影",
            extraMetadata = """{"subject_title":"某电影","rating_value":8.6,"rating_stars":4.5,"rating_count":1234,"directors":["某导演"]}""",
        )
        fun item(type: String, id: String, text: String) = UniversalRecord(
            platform = "douban", recordType = type, platformId = "douban_${type}_$id", parentId = "douban_movie_7", content = text,
        )
        // One interest record and one review record point at the subject through parentId, and no
        // topic records exist.
        freshStore().put(subject, item("interest", "1", "一条短评"), item("review", "2", "一篇长评"))
        show(subject, 2)
        waitForText("一篇长评")
        // Each tab label is expected to carry a count per type: all 2, short comments 1 for the
        // interest record, reviews 1, topics 0.
        listOf("豆瓣评分", "8.6", "某导演", "全部 2", "短评 1", "评论 1", "话题 0", "一条短评").forEach {
            compose.onNodeWithText(it, substring = true).fetchSemanticsNode()
        }
        // Choosing the short-comment tab should leave only the interest record listed.
        compose.onNodeWithText("短评 1").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("一条短评").fetchSemanticsNode()
        assertTrue(compose.onAllNodesWithText("一篇长评").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun zhihuQuestionListsItsAnswersAndTheSortChipsReorderThem() {
        // The question's metadata carries answer references with excerpt, time and vote count.
        // Answer 1 has more votes but is older.
        val refs = """[{"id":"1","excerpt":"高赞的旧回答","created_time":100,"voteup_count":500},""" +
            """{"id":"2","excerpt":"低赞的新回答","created_time":200,"voteup_count":3}]"""
        val question = UniversalRecord(
            platform = "zhihu", recordType = "question", platformId = "zhihu_question_5", title = "一个问题",
            content = "问题的描述", extraMetadata = """{"answer_refs":$refs,"topics":[{"id":"t","name":"话题甲"}]}""",
        )
        fun answer(id: String) = UniversalRecord(
            platform = "zhihu", recordType = "answer", platformId = "zhihu_answer_$id", parentId = "zhihu_question_5", content = "回答$id",
        )
        freshStore().put(question, answer("1"), answer("2"))
        show(question, 0)
        waitForText("低赞的新回答")
        listOf("问题的描述", "话题甲").forEach { compose.onNodeWithText(it).fetchSemanticsNode() }
        // The default order is expected to put more votes first.
        assertTrue(above("高赞的旧回答", "低赞的新回答"))
        // '按时间排序' (sort by time) is expected to put the newer answer first.
        compose.onNodeWithText("按时间排序").performClick()
        compose.waitForIdle()
        assertTrue(above("低赞的新回答", "高赞的旧回答"))
    }

    @Test
    fun tiebaThreadShowsItsFloorsWithTheirReplies() {
        val thread = UniversalRecord(platform = "tieba", recordType = "lou", platformId = "tieba_thread_1", content = "主楼")
        fun post(id: String, type: String, parent: String, text: String, meta: String) = UniversalRecord(
            platform = "tieba", recordType = type, platformId = "tieba_post_$id", parentId = parent, content = text, extraMetadata = meta,
        )
        // The floors are stored out of order (3 before 2). The reply's parentId points at floor
        // 2's platformId, not at the thread.
        freshStore().put(
            thread,
            post("3", "floor", "tieba_thread_1", "三楼", """{"floor":3}"""),
            post("2", "floor", "tieba_thread_1", "二楼", """{"floor":2,"reply_count":1}"""),
            post("9", "comment", "tieba_post_2", "楼中楼回复", """{"reply_to_name":"某人"}"""),
        )
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            // The snapshot comes from HistoryViewModel built by ViewModelFactory with the thread
            // and 3. Each floor is drawn with its content followed by RecordFloorList.RecordFloors
            // for that floor and its replies.
            val model: HistoryViewModel = viewModel(factory = ViewModelFactory(thread, 3))
            val snapshot = model.historyFlow.collectAsState().value as RecordSnapshot2
            Column {
                snapshot.floors.forEach { floor ->
                    Text(floor.content)
                    // Replies are looked up by the floor's platformId, and a floor without replies
                    // gets an empty list.
                    RecordFloorList.RecordFloors(floor.toEntity(), snapshot.repliesByParent[floor.platformId].orEmpty().map { it.toEntity() }, {}, {})
                }
            }
        }
        waitForText("楼中楼回复")
        // reply_to_name is expected to appear within a longer text on the reply.
        compose.onNodeWithText("某人", substring = true).fetchSemanticsNode()
        // Floor 2 and its reply come before floor 3, so floors follow floor numbers and each reply
        // sits right under its floor.
        assertTrue(above("二楼", "楼中楼回复") && above("楼中楼回复", "三楼"))
    }
}
