/*
 * Runs one Markdown sample through three paths and checks the results. The sample covers a
 * heading, inline and dollar-sign prose, a footnote, a numbered list with a nested image link, an
 * aligned table, a code fence, display math and an image. The paths are bodyPlainText for flat
 * text, ContentParser.parse for the node tree, and ContentImages.collect for image order. HTML and
 * plain text inputs are also checked for their flat text.
 */
package app.content

import app.images.ContentImages
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.bodyPlainText
import org.junit.Assert.assertEquals
import org.junit.Test

class ContentParserTest {
    /**
     * trimMargin strips up to each '|', so lines starting '||' keep one '|' as table rows, and
     * ${'$'} writes a literal dollar inside the raw string.
     */
    private val markdown = """
        |# Title
        |
        |Some **bold** text, ${'$'}x_1^2${'$'} costs ${'$'}5 and ${'$'}10, see[^n].
        |
        |3. one
        |4. [two ![i](https://h/2.png)](https://l)
        |
        || a | b |
        ||:-:|---|
        || 1 | 2 |
        |
        |```kotlin
        |val a = 1
        |```
        |
        |${'$'}${'$'}
        |E = mc^2
        |${'$'}${'$'}
        |
        |![pic](https://h/1.png)
        |
        |[^n]: Source [https://s](https://s)
    """.trimMargin()

    @Test
    fun bodyPlainTextReadsEachFormat() {
        // The expected text drops markup, list numbers, the footnote marker, image alt text and
        // all URLs, and keeps the inline formula. '$5 and $10' is expected to stay prose rather
        // than math.
        assertEquals(
            "Title Some bold text, x_1^2 costs \$5 and \$10, see. one two a b 1 2 val a = 1 E = mc^2 Source",
            bodyPlainText(markdown, RecordBodyFormat.MARKDOWN_MATH),
        )
        // HTML tags are expected to vanish, with <br> and block ends turning into spaces and
        // script content dropped.
        assertEquals(
            "Hello world line item cell",
            bodyPlainText(
                "<p>Hello <b>world</b><br>line</p><ul><li>item</li></ul><script>x()</script><table><tr><td>cell</td></tr></table>",
                RecordBodyFormat.HTML,
            ),
        )
        // Plain text only joins its lines with single spaces, leaving Markdown and math markers
        // literal.
        assertEquals("line1 line2 para **x** \$y\$", bodyPlainText("line1\nline2\n\npara **x** \$y\$", RecordBodyFormat.PLAIN_TEXT))
    }

    @Test
    fun markdownMapsIntoTheTreeWithMathOnlyWhenEnabled() {
        val document = ContentParser.parse(markdown, ContentFormat.MARKDOWN, true)
        val blocks = document.children
        assertEquals(1, (blocks[0] as HeadingNode).level)
        assertEquals("x_1^2", blocks[1].children.filterIsInstance<InlineMathNode>().single().formula)
        assertEquals(1, blocks[1].children.filterIsInstance<FootnoteReferenceNode>().single().number)
        // The list keeps its first number, 3 from '3. one', as startNumber.
        assertEquals(3, (blocks[2] as ListNode).startNumber)
        val header = blocks[3].children[0] as TableRow
        // The ':-:' delimiter makes the first column centred, and the first row is flagged as the
        // header.
        assertEquals(true to TableCellAlignment.CENTER, header.isHeader to (header.children[0] as TableCell).alignment)
        assertEquals("kotlin", (blocks[4] as CodeBlockNode).language)
        assertEquals("E = mc^2", (blocks[5] as BlockMathNode).formula)
        val note = document.footnotes.single()
        // The footnote definition is lifted out of the blocks into footnotes, with its link split
        // off into url.
        assertEquals(listOf("n", "Source", "https://s"), listOf(note.id, note.text, note.url))

        val noMath = ContentParser.parse(markdown, ContentFormat.MARKDOWN, false)
        // With math off, the $$ lines are expected to give no BlockMathNode.
        assertEquals(0, noMath.children.count { it is BlockMathNode })
    }

    @Test
    fun imagesAreCollectedInDocumentOrder() {
        val found = ArrayList<String>()
        ContentImages.collect(found, ContentParser.parse(markdown, ContentFormat.MARKDOWN, true))
        ContentImages.collect(
            found,
            ContentParser.parse("<p><img src=\"data:,\" data-actualsrc=\"https://h/3.jpg\" width=\"4\"></p>", ContentFormat.HTML, false),
        )
        // The image inside the list link precedes the later standalone image. For HTML,
        // data-actualsrc is taken over the data: src.
        assertEquals(listOf("https://h/2.png", "https://h/1.png", "https://h/3.jpg"), found)
    }
}
