/*
 * HTML to Markdown for the parsers: the conversion itself is app.export.HtmlToMarkdown; this file
 * adds the parsed-tree entry points, Zhihu's own markup (formula images, redirect links), the
 * image source lookup and Markdown escaping.
 */
package com.dalvalor.indexrecord.parser.zhihu.markdown

import app.export.HtmlToMarkdown
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.TextNode
import java.net.URI
import java.net.URLDecoder

/** Parses an HTML fragment into the tree that [toMarkdownText] writes out. */
fun htmlToMdAst(html: String): Document = Jsoup.parse(html)

/** Serialised as written (no pretty-printing, which would add whitespace between blocks). */
fun Document.toMarkdownText(): String = HtmlToMarkdown.convert(apply { outputSettings().prettyPrint(false) }.body().html())

/**
 * Zhihu answer/article HTML to Markdown with math: formula images (eeimg) become $tex$ ($$tex$$
 * for eeimg="2"), and link.zhihu.com redirects point at their target.
 */
fun zhihuHtmlToMarkdown(html: String): String {
    val doc = htmlToMdAst(html)
    for (img in doc.select("img[eeimg]")) {
        val tex = img.attr("alt").ifBlank { extractQueryParam(img.attr("src"), "tex").orEmpty() }
        if (tex.isBlank()) continue
        img.replaceWith(TextNode(if (img.attr("eeimg") == "2") "$$$tex$$" else "$$tex$"))
    }
    for (a in doc.select("a[href*=link.zhihu.com]")) {
        extractQueryParam(a.attr("href"), "target")?.let { a.attr("href", it) }
    }
    return doc.toMarkdownText()
}

/**
 * The image's address: the first of src and the lazy-loading attributes that holds one; inline
 * data: placeholders do not count. Null when there is none.
 */
fun extractImageUrl(attr: (String) -> String): String? =
    arrayOf("src", "data-src", "data-original", "data-actualsrc").asSequence()
        .map { attr(it).trim() }
        .firstOrNull { it.isNotEmpty() && !it.startsWith("data:", ignoreCase = true) }

/** The decoded value of query parameter [name] in [url], or null when it is absent. */
fun extractQueryParam(url: String, name: String): String? {
    val query = runCatching { URI(url).rawQuery }.getOrNull() ?: return null
    return query.split('&').firstNotNullOfOrNull { part ->
        val key = part.substringBefore('=')
        if (key == name) runCatching { URLDecoder.decode(part.substringAfter('=', ""), "UTF-8") }.getOrNull() else null
    }
}

/** Backslash-escapes the characters that Markdown would read as markup. */
object MarkdownEscape {
    private val SPECIAL = Regex("""[\\`*_\[\]()<>#+\-!|~]""")

    fun escape(text: String): String = SPECIAL.replace(text) { "\\" + it.value }
}
