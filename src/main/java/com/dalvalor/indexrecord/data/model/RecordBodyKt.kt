/*
 * Flattens a record body into one line of plain text: the content is parsed per its stored format,
 * then rendered text and footnote texts are joined and whitespace runs collapse to single spaces.
 */
package com.dalvalor.indexrecord.data.model

import app.content.ContentParser
import render.appendPlainText

fun RecordContent.bodyPlainText(): String = bodyPlainText(content, bodyFormat())

fun bodyPlainText(content: String, format: RecordBodyFormat): String {
    val root = ContentParser.parse(content, format.renderingFormat, format.enableMath)
    return buildString {
        // Rendered text first, then the text of each footnote
        appendPlainText(root, this)
        // The trailing space keeps adjacent footnotes apart before collapsing.
        root.footnotes.forEach {
            append(it.text)
            append(' ')
        }
    }.replace(Regex("\\s+"), " ").trim()
}

fun RecordContent.bodyFormat(): RecordBodyFormat = RecordBodyFormat.fromStorage(contentFormat)
