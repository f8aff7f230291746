package com.dalvalor.indexrecord.data.model

import markup.parseMarkup
import nodes.collectNodes
import render.appendPlainText

fun RecordContent.bodyPlainText(): String = bodyPlainText(content, bodyFormat())

/**
 * Whitespace runs, newlines included, collapse to single spaces, so the result is one trimmed
 * line.
 */
fun bodyPlainText(content: String, format: RecordBodyFormat): String {
    val root = parseMarkup(content, format.renderingFormat, format.enableMath)
    return buildString {
        // Rendered text first, then the text of each collected node
        appendPlainText(root, this)
        collectNodes(root).forEach {
            append(it.text)
            append(' ')
        }
    }.replace(Regex("\\s+"), " ").trim()
}

fun RecordContent.bodyFormat(): RecordBodyFormat = RecordBodyFormat.fromStorage(contentFormat)
