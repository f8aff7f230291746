/*
 * Turns a jsoup body fragment into the content tree. addBlocks sends block-level tags to addBlock,
 * while text and inline tags gather in a running paragraph that is flushed before each block and
 * at the end. addBlock maps headings, paragraphs, lists, quotes, code and tables, and reads other
 * block containers through addBlocks. addInline maps emphasis, links, code, breaks and images and
 * reads unknown tags through their children. MarkdownReader sends its HTML blocks down the same
 * path.
 */
package app.content

import org.jsoup.Jsoup
import org.jsoup.nodes.Element

/** Maps HTML (parsed by jsoup) into the content tree; runs of inline content become paragraphs. */
internal object HtmlReader {
    /**
     * These tags end a running paragraph; any other element, known or not, is read as inline
     * content.
     */
    private val BLOCKS = setOf(
        "p", "div", "section", "article", "header", "footer", "main", "figure", "figcaption", "li",
        "h1", "h2", "h3", "h4", "h5", "h6", "ul", "ol", "blockquote", "pre", "table", "hr",
    )

    fun body(html: String): Element = Jsoup.parseBodyFragment(html).body()

    /** Adds the children of [element] to [parent] as block nodes. */
    fun addBlocks(element: Element, parent: Node) {
        var paragraph = ParagraphNode()
        // A paragraph holding only line breaks or blank text is dropped, so whitespace between
        // block tags adds no empty paragraphs; a fresh paragraph replaces it either way.
        val flush = {
            if (paragraph.children.any { it !is LineBreakNode && !(it is TextNode && it.text.isBlank()) }) {
                parent.addChild(paragraph)
            }
            paragraph = ParagraphNode()
        }
        for (child in element.childNodes()) {
            if (child is Element && child.normalName() in BLOCKS) {
                flush()
                addBlock(child, parent)
            } else {
                addInline(child, paragraph)
            }
        }
        flush()
    }

    private fun addBlock(element: Element, parent: Node) {
        val tag = element.normalName()
        when {
            // h1 to h6 take their level from the digit, so h3 gives 3.
            tag.length == 2 && tag[0] == 'h' && tag[1] in '1'..'6' ->
                parent.addChild(HeadingNode(tag[1] - '0').also { addInlines(element, it) })
            tag == "p" -> parent.addChild(ParagraphNode().also { addInlines(element, it) })
            tag == "ul" || tag == "ol" -> {
                // A missing or non-numeric start attribute gives 1. Every child element becomes an
                // item read as blocks, so nested lists are kept.
                val list = ListNode(tag == "ol", element.attr("start").toIntOrNull() ?: 1)
                element.children().forEach { item -> list.addChild(ListItemNode().also { addBlocks(item, it) }) }
                parent.addChild(list)
            }
            tag == "blockquote" -> parent.addChild(BlockQuoteNode().also { addBlocks(element, it) })
            tag == "pre" -> {
                // The language is taken from a language- or lang- class on the inner code element,
                // only when a prefix was actually removed, so language-kotlin gives kotlin.
                // Otherwise it comes from the pre's lang attribute, which may be empty.
                val language = element.selectFirst("code")?.classNames()
                    ?.firstNotNullOfOrNull { it.removePrefix("language-").removePrefix("lang-").takeIf { l -> l != it } }
                    ?: element.attr("lang")
                parent.addChild(CodeBlockNode(element.wholeText().trimEnd('\n'), language))
            }
            tag == "table" -> parent.addChild(table(element))
            tag == "hr" -> parent.addChild(ThematicBreakNode())
            else -> addBlocks(element, parent)
        }
    }

    private fun table(element: Element): TableNode {
        val table = TableNode()
        // Rows of nested tables are skipped by requiring that their nearest table be this one. A
        // row is a header under thead, or when it has cells and all of them are th.
        element.select("tr").filter { it.closest("table") == element }.forEach { tr ->
            val cells = tr.children().filter { it.normalName() == "th" || it.normalName() == "td" }
            val header = tr.parent()?.normalName() == "thead" || (cells.isNotEmpty() && cells.all { it.normalName() == "th" })
            val row = TableRow(header)
            cells.forEach { td ->
                val align = td.attr("align").ifEmpty { td.attr("style").substringAfter("text-align:", "").substringBefore(';') }
                val alignment = when (align.trim().lowercase()) {
                    "left" -> TableCellAlignment.LEFT
                    "center" -> TableCellAlignment.CENTER
                    "right" -> TableCellAlignment.RIGHT
                    else -> TableCellAlignment.NONE
                }
                row.addChild(TableCell(alignment).also { addInlines(td, it) })
            }
            table.addChild(row)
        }
        return table
    }

    private fun addInlines(element: Element, parent: Node) = element.childNodes().forEach { addInline(it, parent) }

    private fun addInline(node: org.jsoup.nodes.Node, parent: Node) {
        if (node is org.jsoup.nodes.TextNode) {
            // Empty text nodes are skipped; whitespace-only text is kept here.
            if (node.text().isNotEmpty()) parent.addChild(TextNode(node.text()))
            return
        }
        if (node !is Element) return
        when (node.normalName()) {
            "br" -> parent.addChild(LineBreakNode())
            "strong", "b" -> parent.addChild(StrongNode().also { addInlines(node, it) })
            "em", "i" -> parent.addChild(EmphasisNode().also { addInlines(node, it) })
            "s", "del", "strike" -> parent.addChild(StrikethroughNode().also { addInlines(node, it) })
            "code", "kbd", "tt" -> parent.addChild(InlineCodeNode(node.text()))
            "a" -> parent.addChild(LinkNode(node.attr("href"), node.text()).also { addInlines(node, it) })
            "img" -> {
                // Lazy-loading pages keep the real address in a data attribute and a placeholder in src.
                val url = listOf("data-original", "data-actualsrc", "src").map { node.attr(it) }.firstOrNull { it.isNotBlank() }
                    ?: return
                // Width and height prefer the data-raw attributes; non-numeric or missing values
                // become null.
                val width = node.attr("data-rawwidth").ifEmpty { node.attr("width") }.toIntOrNull()
                val height = node.attr("data-rawheight").ifEmpty { node.attr("height") }.toIntOrNull()
                parent.addChild(ImageNode(url, node.attr("alt").ifEmpty { null }, width, height))
            }
            "script", "style" -> Unit
            else -> addInlines(node, parent)
        }
    }
}
