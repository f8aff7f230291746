package text

import com.dalvalor.indexrecord.parser.zhihu.markdown.MarkdownEscape

/** Formats a plain-text abstract as Markdown: text escaped, each source line its own paragraph. */
object AbstractFormatter {
    fun format(text: String): String = text.split(Regex("\r?\n")).joinToString("\n\n") { MarkdownEscape.escape(it) }
}
