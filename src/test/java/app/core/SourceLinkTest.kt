/*
 * Resolves the source link of a Zhihu answer and opens it with openSourceLink under Robolectric.
 * The test checks the started view intent, and it checks the toast shown once no activity can take
 * the intent.
 */
package app.core

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.metadata.LinkType
import app.metadata.resolveSourceLink
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.data.model.UniversalRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class SourceLinkTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun zhihuAnswerOpensItsHttpsUrlInTheBrowserAndAToastTellsWhenNothingTakesIt() {
        val answer = UniversalRecord(platform = "zhihu", recordType = "answer", platformId = "zhihu_answer_1", parentId = "zhihu_question_9")
        // The question id comes from parentId 'zhihu_question_9' and the answer id from platformId
        // 'zhihu_answer_1', giving /question/9/answer/1.
        val link = resolveSourceLink(answer, null)!!
        assertEquals("https://www.zhihu.com/question/9/answer/1", link.url)
        assertEquals(LinkType.BROWSER, link.type)

        openSourceLink(app, link)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(link.url, started.dataString)
        // The intent is expected to carry a selector with CATEGORY_BROWSABLE, which asks for a
        // browser to handle the link.
        assertTrue(started.selector!!.hasCategory(Intent.CATEGORY_BROWSABLE))
        // A successful start shows no toast.
        assertNull(ShadowToast.getLatestToast())

        // With no activity to take a view intent, the browser and the plain view both fail.
        shadowOf(app).checkActivities(true)
        openSourceLink(app, link)
        // The failure is reported by this toast rather than by an exception.
        assertEquals("无法打开来源链接", ShadowToast.getTextOfLatestToast())
    }
}
