package app.content

/**
 * Reads a record body into the content tree: Markdown through commonmark (tables, strikethrough,
 * footnotes and, with [enableMath][parse], `$…$` / `$$…$$` formulas), HTML through jsoup, and plain
 * text as paragraphs split at blank lines.
 */
object ContentParser {
    fun parse(content: String, format: ContentFormat, enableMath: Boolean): DocumentNode = when (format) {
        ContentFormat.MARKDOWN -> MarkdownReader.read(content, enableMath)
        ContentFormat.HTML -> DocumentNode().also { HtmlReader.addBlocks(HtmlReader.body(content), it) }
        ContentFormat.PLAIN_TEXT -> plainText(content)
    }

    private fun plainText(content: String): DocumentNode {
        val document = DocumentNode()
        content.trim().split(Regex("\\n[ \\t]*\\n\\s*")).filter { it.isNotBlank() }.forEach { block ->
            val paragraph = ParagraphNode()
            block.lines().forEachIndexed { i, line ->
                if (i > 0) paragraph.addChild(LineBreakNode())
                paragraph.addChild(TextNode(line))
            }
            document.addChild(paragraph)
        }
        return document
    }
}
