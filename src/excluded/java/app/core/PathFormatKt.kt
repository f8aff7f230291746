/*
 * Renders a qualified name as dot-joined source text, escaping each segment on its own.
 */
package app.core

import app.keywords.KeywordSet
import app.names.NameSegment
import app.names.QualifiedName

fun QualifiedName.joinPath(): String {
    val sb = StringBuilder()
    for (segment in QualifiedName.segments(this)) {
        if (sb.isNotEmpty()) sb.append('.')
        sb.append(segment.escapeIdentifier())
    }
    return sb.toString()
}

// 关键字或不能直接作为标识符的名称用反引号包裹
fun NameSegment.escapeIdentifier(): String {
    val text = name
    // Text stays bare only when it is not a keyword, is non-empty, uses only letters, digits or
    // underscores, and does not start with a digit, so 1a becomes `1a`.
    if (text !in KeywordSet.KEYWORDS &&
        text.all { it.isLetterOrDigit() || it == '_' } &&
        text.isNotEmpty() &&
        Character.isJavaIdentifierStart(text.codePointAt(0))
    ) return text
    return '`' + text + '`'
}
