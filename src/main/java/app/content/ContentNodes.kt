package app.content

/**
 * The rest of the content tree that ContentParser builds and markdown/MarkdownRenderer.kt draws.
 * Inline nodes (text, emphasis, links, ...) sit inside block nodes (paragraphs, headings, cells).
 */
class DocumentNode : Node() {
    /** Footnote definitions in document order; they are drawn after the blocks, not among them. */
    val footnotes = ArrayList<FootnoteDefinitionNode>()
}

class HeadingNode(val level: Int) : Node()

class ParagraphNode : Node()

class TextNode(val text: String) : Node()

class EmphasisNode : Node()

class StrongNode : Node()

class StrikethroughNode : Node()

class InlineCodeNode(val code: String) : Node()

class CodeBlockNode(val code: String, val language: String) : Node()

class BlockQuoteNode : Node()

class ListNode(val ordered: Boolean, val startNumber: Int) : Node()

class ListItemNode : Node()

class TableNode : Node()

class TableRow(val isHeader: Boolean) : Node()

class TableCell(val alignment: TableCellAlignment) : Node()

enum class TableCellAlignment { NONE, LEFT, CENTER, RIGHT }

class ThematicBreakNode : Node()

class LineBreakNode : Node()

/** [number] is the 1-based position of the definition, 0 when no definition has the id. */
class FootnoteReferenceNode(val id: String, val number: Int) : Node()

class FootnoteDefinitionNode(val id: String, val number: Int, val text: String, val url: String) : Node()
