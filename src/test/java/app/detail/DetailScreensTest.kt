package app.detail

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.stats.DetailContent
import app.stats.DetailPage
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

    private fun show(content: @Composable () -> Unit) {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { MaterialTheme { content() } }
    }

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
        freshStore().put(answer, comment("1", "赞多的旧评论", 10, 1_000), comment("2", "赞少的新评论", 1, 2_000))
        show { DetailContent(answer, {}, null, null) }
        waitForText("赞少的新评论")
        compose.onNodeWithText("标题").fetchSemanticsNode()
        compose.onNodeWithText("正文第一段").fetchSemanticsNode()
        compose.onNodeWithText("本地已记录 2 条").fetchSemanticsNode()
        assertTrue(above("赞多的旧评论", "赞少的新评论"))
        compose.onNodeWithText("最新").performClick()
        compose.waitForIdle()
        assertTrue(above("赞少的新评论", "赞多的旧评论"))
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
        freshStore().put(subject, item("interest", "1", "一条短评"), item("review", "2", "一篇长评"))
        show { DetailPage(subject, {}, {}, rememberLazyListState()) }
        waitForText("一篇长评")
        listOf("豆瓣评分", "8.6", "某导演", "全部 2", "短评 1", "评论 1", "话题 0", "一条短评").forEach {
            compose.onNodeWithText(it, substring = true).fetchSemanticsNode()
        }
        compose.onNodeWithText("短评 1").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("一条短评").fetchSemanticsNode()
        assertTrue(compose.onAllNodesWithText("一篇长评").fetchSemanticsNodes().isEmpty())
    }
}
