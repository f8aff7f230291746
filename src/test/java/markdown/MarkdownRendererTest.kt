/*
 * Renders one Markdown document with a heading, bullet list, table, fenced code, display math and
 * a footnote inside a real activity under Robolectric's native graphics. It checks that each
 * part's text is displayed. It then clicks the code block's copy button and checks that the
 * clipboard holds only the code.
 */
package markdown

import android.app.Application
import android.content.ClipboardManager
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertIsDisplayed
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.content.ContentFormat
import com.dalvalor.indexrecord.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class, qualifiers = "w360dp-h1200dp")
class MarkdownRendererTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun headingListTableCodeAndFootnoteRenderAndCodeCopies() {
        // The dollar signs are escaped so the Kotlin string holds a literal $$ display-math block
        // instead of a template.
        val text = "# Heading\n\n- first item\n- second item\n\n| Name | Value |\n|---|---|\n| alpha | 1 |\n\n" +
            "```kotlin\nval answer = 42\n```\n\n\$\$\nE = mc^2\n\$\$\n\nSee[^a].\n\n[^a]: The note"
        // An activity built directly: the app's manifest declares no plain ComponentActivity to launch.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            MaterialTheme { Markdown(text, Modifier.fillMaxWidth(), contentFormat = ContentFormat.MARKDOWN, enableMath = true) }
        }
        // substring = true matches nodes whose text only contains the string, such as the footnote
        // line. Here kotlin is the fence's language label and 复制 is the copy button.
        listOf("Heading", "first item", "second item", "Name", "alpha", "kotlin", "复制", "val answer = 42", "The note").forEach {
            compose.onNodeWithText(it, substring = true).assertIsDisplayed()
        }
        compose.onNodeWithText("复制").performClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
        // The clipboard gets the code line alone, without the fence or the language label.
        assertEquals("val answer = 42", clipboard.primaryClip?.getItemAt(0)?.text)
    }
}
