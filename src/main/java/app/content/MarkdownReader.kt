package app.content

import org.commonmark.ext.footnotes.FootnoteDefinition
import org.commonmark.ext.footnotes.FootnoteReference
import org.commonmark.ext.footnotes.FootnotesExtension
import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableHead
import org.commonmark.ext.gfm.tables.TablesExtension
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.CustomBlock
import org.commonmark.node.CustomNode
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.HtmlBlock
import org.commonmark.node.HtmlInline
import org.commonmark.node.Image
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.ListItem
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text
import org.commonmark.node.ThematicBreak
import org.commonmark.parser.InlineParser
import org.commonmark.parser.Parser
import org.commonmark.parser.SourceLine
import org.commonmark.parser.beta.InlineContentParser
import org.commonmark.parser.beta.InlineContentParserFactory
import org.commonmark.parser.beta.InlineParserState
import org.commonmark.parser.beta.ParsedInline
import org.commonmark.parser.block.AbstractBlockParser
import org.commonmark.parser.block.BlockContinue
import org.commonmark.parser.block.BlockParserFactory
import org.commonmark.parser.block.BlockStart
import org.commonmark.parser.block.MatchedBlockParser
import org.commonmark.parser.block.ParserState
import org.commonmark.ext.gfm.tables.TableCell as MdCell
import org.commonmark.ext.gfm.tables.TableRow as MdRow
import org.commonmark.node.Node as MdNode

/** Maps commonmark's syntax tree into the content tree. */
internal object MarkdownReader {
    private val extensions = listOf(TablesExtension.create(), StrikethroughExtension.create(), FootnotesExtension.create())
    private val plain = Parser.builder().extensions(extensions).build()
    private val withMath = Parser.builder().extensions(extensions)
        .customBlockParserFactory(MathBlockStart)
        .customInlineContentParserFactory(InlineMathParser)
        .build()

    fun read(content: String, enableMath: Boolean): DocumentNode {
        val root = (if (enableMath) withMath else plain).parse(content)
        val definitions = ArrayList<FootnoteDefinition>()
        findDefinitions(root, definitions)
        val numbers = LinkedHashMap<String, Int>()
        definitions.forEach { numbers.putIfAbsent(it.label, numbers.size + 1) }
        val document = DocumentNode()
        addChildren(root, document, numbers)
        numbers.forEach { (label, number) ->
            val text = StringBuilder()
            val url = inlineText(definitions.first { it.label == label }, text)
            document.footnotes.add(FootnoteDefinitionNode(label, number, text.toString().trim(), url))
        }
        return document
    }

    private fun children(node: MdNode) = generateSequence(node.firstChild) { it.next }

    private fun findDefinitions(node: MdNode, out: MutableList<FootnoteDefinition>) {
        if (node is FootnoteDefinition) out.add(node)
        children(node).forEach { findDefinitions(it, out) }
    }

    /** Appends the definition's text to [out] and returns its first link; a bare link's own text is left out. */
    private fun inlineText(node: MdNode, out: StringBuilder): String {
        var url = ""
        children(node).forEach { child ->
            when (child) {
                is Text -> out.append(child.literal)
                is Code -> out.append(child.literal)
                is SoftLineBreak, is HardLineBreak -> out.append(' ')
                is Link -> {
                    if (url.isEmpty()) url = child.destination
                    val label = StringBuilder().also { inlineText(child, it) }
                    if (label.toString() != child.destination) out.append(label)
                }
                else -> inlineText(child, out).let { if (url.isEmpty()) url = it }
            }
        }
        return url
    }

    private fun addChildren(node: MdNode, parent: Node, numbers: Map<String, Int>) =
        children(node).forEach { add(it, parent, numbers) }

    private fun add(node: MdNode, parent: Node, numbers: Map<String, Int>) {
        val mapped: Node = when (node) {
            is Heading -> HeadingNode(node.level)
            is Paragraph -> ParagraphNode()
            is BlockQuote -> BlockQuoteNode()
            is BulletList -> ListNode(false, 1)
            is OrderedList -> ListNode(true, node.markerStartNumber ?: 1)
            is ListItem -> ListItemNode()
            is FencedCodeBlock -> CodeBlockNode(node.literal.removeSuffix("\n"), node.info.orEmpty().substringBefore(' '))
            is IndentedCodeBlock -> CodeBlockNode(node.literal.removeSuffix("\n"), "")
            is ThematicBreak -> ThematicBreakNode()
            is TableBlock -> TableNode()
            is MdRow -> TableRow(node.parent is TableHead)
            is MdCell -> TableCell(
                when (node.alignment) {
                    MdCell.Alignment.LEFT -> TableCellAlignment.LEFT
                    MdCell.Alignment.CENTER -> TableCellAlignment.CENTER
                    MdCell.Alignment.RIGHT -> TableCellAlignment.RIGHT
                    null -> TableCellAlignment.NONE
                },
            )
            is Text -> TextNode(node.literal)
            is Emphasis -> EmphasisNode()
            is StrongEmphasis -> StrongNode()
            is Strikethrough -> StrikethroughNode()
            is Code -> InlineCodeNode(node.literal)
            is Link -> LinkNode(node.destination, node.title)
            is Image -> {
                val alt = StringBuilder().also { inlineText(node, it) }.toString()
                parent.addChild(ImageNode(node.destination, alt.ifEmpty { null }, null, null))
                return
            }
            // A soft break keeps the writer's line: records from microblogs break lines this way.
            is SoftLineBreak, is HardLineBreak -> LineBreakNode()
            is FootnoteReference -> FootnoteReferenceNode(node.label, numbers[node.label] ?: 0)
            is InlineMath -> InlineMathNode(node.formula)
            is MathBlock -> BlockMathNode(node.formula)
            is HtmlBlock -> return HtmlReader.addBlocks(HtmlReader.body(node.literal), parent)
            is HtmlInline -> {
                if (node.literal.matches(Regex("(?i)<br\\s*/?>"))) parent.addChild(LineBreakNode())
                return
            }
            is FootnoteDefinition -> return
            else -> return addChildren(node, parent, numbers)
        }
        addChildren(node, mapped, numbers)
        parent.addChild(mapped)
    }

    private class InlineMath(val formula: String) : CustomNode()

    private class MathBlock : CustomBlock() {
        var formula = ""
    }

    /** `$x$` and `$$x$$` inside a paragraph. A single `$` must hug its formula and not precede a digit, so prices stay text. */
    private object InlineMathParser : InlineContentParserFactory, InlineContentParser {
        override fun getTriggerCharacters() = setOf('$')

        override fun create() = this

        override fun tryParse(state: InlineParserState): ParsedInline? {
            val scanner = state.scanner()
            val delimiters = scanner.matchMultiple('$')
            if (delimiters > 2) return ParsedInline.none()
            val start = scanner.position()
            while (scanner.find('$') >= 0) {
                val end = scanner.position()
                if (scanner.matchMultiple('$') != delimiters) continue
                val formula = scanner.getSource(start, end).content
                val hugs = formula.isNotEmpty() && !formula.first().isWhitespace() && !formula.last().isWhitespace()
                if (delimiters == 2 && formula.isNotBlank() || hugs && !scanner.peek().isDigit()) {
                    return ParsedInline.of(InlineMath(formula.trim()), scanner.position())
                }
                if (delimiters == 1) return ParsedInline.none()
            }
            return ParsedInline.none()
        }
    }

    /** A `$$` line opens a formula block; the line that ends with `$$` closes it (one line may do both). */
    private object MathBlockStart : BlockParserFactory {
        override fun tryStart(state: ParserState, matched: MatchedBlockParser): BlockStart? {
            val line = state.line.content
            val index = state.nextNonSpaceIndex
            if (state.indent >= 4 || !line.startsWith("$$", index)) return BlockStart.none()
            val rest = line.substring(index + 2).trim()
            if (rest.isNotEmpty() && (rest.length < 3 || !rest.endsWith("$$"))) return BlockStart.none()
            return BlockStart.of(MathBlockParser()).atIndex(index + 2)
        }
    }

    private class MathBlockParser : AbstractBlockParser() {
        private val block = MathBlock()
        private val lines = ArrayList<String>()
        private var closed = false

        override fun getBlock() = block

        override fun tryContinue(state: ParserState): BlockContinue? =
            if (closed) BlockContinue.none() else BlockContinue.atIndex(state.index)

        override fun addLine(line: SourceLine) {
            val text = line.content.toString().trimEnd()
            closed = text.endsWith("$$")
            lines.add(text.removeSuffix("$$"))
        }

        override fun closeBlock() {
            block.formula = lines.joinToString("\n").trim()
        }

        override fun parseInlines(inlineParser: InlineParser) = Unit
    }
}
