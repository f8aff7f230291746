/*
 * Converts an HTML string to Markdown by parsing it with Jsoup and walking the node tree
 * depth-first into one StringBuilder. appendChildren sends text nodes through whitespace
 * collapsing and elements to appendElement, which calls back into appendChildren for nested
 * content. Block constructs call ensureBlankLine so they are separated by one blank line. Lists
 * and blockquotes render their content into a separate buffer and reshape it line by line before
 * appending it, while tables read element text directly. tidy normalises both the final string and
 * each of these sub-results.
 */
package app.export

import com.dalvalor.indexrecord.parser.zhihu.markdown.extractImageUrl
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import java.util.Locale

object HtmlToMarkdown {

    /**
     * Used by tidy after trailing spaces are stripped: a run of three or more newlines becomes
     * exactly two, so "a\n\n\n\nb" turns into "a\n\nb".
     */
    private val BLANK_LINES_PATTERN = Regex("\n{3,}")

    /**
     * Removes spaces and tabs just before a newline, so "x \t\n" becomes "x\n" and blank lines
     * that held only spaces become real empty lines.
     */
    private val TRAILING_SPACES_PATTERN = Regex("[ \\t]+\n")

    fun convert(html: String): String {
        if (html.isBlank()) return ""
        val doc = Jsoup.parse(html).apply { outputSettings().prettyPrint(false) }
        val sb = StringBuilder()
        // Walking starts at the document itself; html and body match no case in appendElement, so
        // they fall through to plain recursion, and head is dropped.
        appendChildren(doc.root(), sb)
        return tidy(sb.toString())
    }

    /**
     * Text is collapsed and elements are dispatched by tag. Other node kinds, such as comments,
     * are walked for children, and for leaf nodes that adds nothing.
     */
    private fun appendChildren(parent: Node, sb: StringBuilder) {
        for (child in parent.childNodes()) {
            when (child) {
                is TextNode -> sb.append(collapseWhitespace(child.text()))
                is Element -> appendElement(child, sb)
                else -> appendChildren(child, sb)
            }
        }
    }

    private fun collapseWhitespace(s: String): String {
        // Fast path: keep the input as is while whitespace only appears as single spaces
        var start = 0
        var lastWasSpace = false
        while (start < s.length) {
            val c = s[start]
            if (c == '\t' || c == '\n' || c == '\r' || c == ' ') {
                // The scan stops at the first tab, newline or carriage return, or at a space that
                // follows a space; "a b" scans to the end and is returned unchanged.
                if (c != ' ' || lastWasSpace) break
                lastWasSpace = true
            } else {
                lastWasSpace = false
            }
            start++
        }
        if (start == s.length) return s
        val sb = StringBuilder(s.length)
        // The clean prefix is copied and lastWasSpace carries over from the scan. For "a  b" the
        // scan stops at index 2 with lastWasSpace true, so the second space is skipped and the
        // result is "a b"; "a\nb" becomes "a b".
        sb.append(s, 0, start)
        for (i in start until s.length) {
            val c = s[i]
            if (c == '\t' || c == '\n' || c == '\r' || c == ' ') {
                if (!lastWasSpace) {
                    sb.append(' ')
                    lastWasSpace = true
                }
            } else {
                sb.append(c)
                lastWasSpace = false
            }
        }
        return sb.toString()
    }

    /**
     * Makes the buffer end in exactly two newlines. An empty buffer is left alone so output never
     * starts with blank lines; "x\n" gains one newline and "x\n\n\n\n" loses two.
     */
    private fun ensureBlankLine(sb: StringBuilder) {
        if (sb.isEmpty()) return
        var trailingNewlines = 0
        var i = sb.length - 1
        while (i >= 0 && sb[i] == '\n') {
            trailingNewlines++
            i--
        }
        when {
            trailingNewlines > 2 -> sb.setLength(sb.length - (trailingNewlines - 2))
            trailingNewlines < 2 -> repeat(2 - trailingNewlines) { sb.append('\n') }
        }
    }

    private fun appendWrapped(sb: StringBuilder, open: String, content: String, close: String) {
        sb.append(open).append(content).append(close)
    }

    private fun appendElement(el: Element, sb: StringBuilder) {
        when (val tag = el.tagName().lowercase(Locale.US)) {
            "br" -> sb.append('\n')

            "hr" -> {
                ensureBlankLine(sb); sb.append("---\n"); ensureBlankLine(sb)
            }

            in BLOCK_TAGS -> {
                // Spacing is added only when the children produced text, so empty wrapper elements
                // add no blank lines.
                val start = sb.length; appendChildren(el, sb); if (sb.length > start) ensureBlankLine(sb)
            }

            "figcaption" -> {
                val start = sb.length; appendChildren(el, sb); if (sb.length > start) ensureBlankLine(sb)
            }

            "ul", "ol" -> {
                val ordered = (tag == "ol")
                // Only direct li children count, and other child elements of the list are ignored.
                val items = el.children().filter { it.tagName().equals("li", true) }
                if (items.isEmpty()) return; ensureBlankLine(sb)
                items.forEachIndexed { index, li ->
                    val marker = if (ordered) "${index + 1}. " else "- "
                    val itemSb = StringBuilder()
                    appendChildren(li, itemSb)
                    // Each item is rendered into its own buffer and tidied, and blank lines are
                    // then dropped. An item "foo" followed by a paragraph "bar" becomes "1. foo"
                    // and "  bar", with continuation lines indented two spaces.
                    val itemText = tidy(itemSb.toString())
                    val lines = itemText.lines().filter { !it.isBlank() }
                    if (lines.isNotEmpty()) {
                        lines.forEachIndexed { lineIndex, line ->
                            if (lineIndex > 0) sb.append("  ")
                            sb.append(if (lineIndex == 0) marker else "").append(line.trim()).append('\n')
                        }
                    }
                }
                ensureBlankLine(sb)
            }

            "blockquote" -> {
                val quoteSb = StringBuilder()
                appendChildren(el, quoteSb)
                val body = tidy(quoteSb.toString())
                // An empty quote produces nothing, not even spacing.
                if (body.isBlank()) return; ensureBlankLine(sb)
                for (line in body.lines()) {
                    // Blank lines become a bare ">" so that paragraphs separated by them stay
                    // inside the same quote.
                    sb.append(if (line.isBlank()) ">" else "> $line").append('\n')
                }
                ensureBlankLine(sb)
            }

            "pre" -> {
                val codeChild = el.children().firstOrNull { it.tagName().equals("code", true) }
                // wholeText keeps the source newlines and indentation; only leading whitespace is
                // removed, and child elements are not rendered as Markdown.
                val raw = (codeChild ?: el).wholeText().trimStart()
                if (raw.isBlank()) return; ensureBlankLine(sb)
                sb.append("```")

                val codeClasses = (codeChild ?: el).classNames()
                val language = codeClasses.firstNotNullOfOrNull { cls ->
                    when {
                        // The prefix is compared in lowercase, but the rest is cut from the
                        // original class name, so "Language-Kotlin" yields "Kotlin".
                        cls.lowercase(Locale.US).startsWith("language-") -> cls.substring(9)
                        cls.lowercase(Locale.US).startsWith("lang-") -> cls.substring(5)
                        else -> null
                    }
                } ?: ""

                sb.append(language).append('\n')
                sb.append(raw).append('\n')
                sb.append("```\n")
                ensureBlankLine(sb)
            }

            "code" -> {
                val text = el.text().trim()
                if (text.isEmpty()) return
                val wrapped =
                    if (text.contains('`')) "``" + " $text " + "``" else "`$text`"
                sb.append(wrapped)
            }

            "table" -> {
                // Cell text from td and th children is tidied, newlines become spaces and pipes
                // are escaped so they cannot split a column; rows with no cells are dropped.
                val rows = el.getElementsByTag("tr").map { row ->
                    row.children().filter {
                        it.tagName().equals("td", true) || it.tagName().equals(
                            "th",
                            true
                        )
                    }.map {
                        tidy(it.text()).replace("\n", " ").trim().replace("|", "\\|")
                    }
                }.filter { it.isNotEmpty() }
                if (rows.isEmpty()) return
                // The widest row sets the column count, and shorter rows are padded with empty
                // cells: rows of 2 and 3 cells both print 3 columns.
                val columnCount = rows.maxOf { it.size }
                ensureBlankLine(sb)
                rows.forEachIndexed { index, cells ->
                    val padded = cells + List(columnCount - cells.size) { "" }
                    sb.append("| ").append(padded.joinToString(" | ")).append(" |\n")
                    if (index == 0) {
                        // The separator follows the first row only, so that row always acts as the
                        // header.
                        sb.append("| ").append(List(columnCount) { "---" }.joinToString(" | ")).append(" |\n")
                    }
                }
                ensureBlankLine(sb)
            }

            "img" -> {
                // First non-empty source among the usual lazy-loading attributes
                val src = extractImageUrl(el::attr)
                val alt = el.attr("alt").trim().ifEmpty { "图片" }
                // Without a usable URL nothing is appended and the alt text is discarded.
                val out = if (src != null) "![$alt]($src)" else ""
                sb.append(out)
            }

            "a" -> {
                val href = el.attr("href").trim()
                val label = collapseWhitespace(el.text()).trim()
                when {
                    // Links with no target, in-page fragments and javascript: URLs keep only their
                    // visible text.
                    href.isEmpty() || href.startsWith("#") || href.startsWith("javascript:", ignoreCase = true) ->
                        if (label.isNotEmpty()) sb.append(label)

                    // An empty label or one equal to the URL becomes an autolink, so href "x.org"
                    // with text "x.org" gives "<x.org>".
                    label.isEmpty() || label == href -> sb.append('<').append(href).append('>')
                    else -> sb.append('[').append(label).append("](").append(href).append(')')
                }
            }

            "strong", "b" -> {
                val start = sb.length; appendChildren(el, sb)
                if (sb.length == start) return
                // Rendered children are cut back and trimmed so the markers touch the text. In
                // CommonMark, "** x **" is not emphasis. Edge whitespace is kept outside the markers.
                val raw = sb.substring(start, sb.length); val inner = raw.trim(); sb.setLength(start)
                if (inner.isEmpty()) return
                // A single space is put back before the opening marker only when whitespace was
                // trimmed and the preceding character is not already whitespace, so spaces are
                // never doubled.
                if (raw.first().isWhitespace() && start > 0 && !sb[start - 1].isWhitespace()) sb.append(' ')
                appendWrapped(sb, "**", inner, "**")
                if (raw.last().isWhitespace()) sb.append(' ')
            }

            "em", "i" -> {
                val start = sb.length; appendChildren(el, sb)
                if (sb.length == start) return
                // Unlike bold, trimmed edge whitespace is not put back.
                val inner = sb.substring(start, sb.length).trim(); sb.setLength(start)
                if (inner.isEmpty()) return
                appendWrapped(sb, "*", inner, "*")
            }

            "del", "s", "strike" -> {
                val start = sb.length; appendChildren(el, sb)
                if (sb.length == start) return
                val inner = sb.substring(start, sb.length).trim(); sb.setLength(start)
                if (inner.isEmpty()) return
                appendWrapped(sb, "~~", inner, "~~")
            }

            "script", "style", "noscript", "svg", "head" -> {
                /* drop */
            }

            // Headings: "h" followed by a single digit
            else -> if (tag.length == 2 && tag[0] == 'h' && Character.isDigit(tag[1])) {
                ensureBlankLine(sb)
                val start = sb.length
                // The number of '#' equals the digit, so h3 gives "### ".
                sb.append("#".repeat(tag[1].digitToInt())).append(' ')
                appendChildren(el, sb)
                if (sb.length > start) ensureBlankLine(sb)
            } else {
                appendChildren(el, sb)
            }
        }
    }

    private val BLOCK_TAGS: Set<String> =
        setOf("p", "div", "section", "article", "header", "footer", "figure")

    private fun tidy(s: String): String {
        // Non-breaking spaces become plain spaces so the trailing-space pattern can strip them
        // too.
        val normalized = s.replace("\u00a0", " ")

        // Trailing spaces are stripped before newline runs are collapsed, so "a\n \n \nb" first
        // becomes "a\n\n\nb" and then "a\n\nb".
        return BLANK_LINES_PATTERN.replace(TRAILING_SPACES_PATTERN.replace(normalized, "\n"), "\n\n")
            .trim()
    }
}
