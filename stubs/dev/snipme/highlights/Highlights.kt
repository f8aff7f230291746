package dev.snipme.highlights

import dev.snipme.highlights.model.CodeHighlight
import dev.snipme.highlights.model.ColorHighlight
import dev.snipme.highlights.model.PhraseLocation
import dev.snipme.highlights.model.SyntaxLanguage
import dev.snipme.highlights.model.SyntaxTheme

/**
 * Stand-in for the code-highlighting library (served only as Java 21 class files; see the model):
 * a one-pass scan that colours comments, strings, numbers, annotations and the language's keywords.
 */
class Highlights private constructor(private val code: String, private val language: SyntaxLanguage, private val theme: SyntaxTheme) {
    class Builder(private val code: String, private val language: SyntaxLanguage, private val theme: SyntaxTheme) {
        fun build() = Highlights(code, language, theme)
    }

    fun getHighlights(): List<CodeHighlight> {
        // Block comments only where // starts a line comment too (C-like languages).
        val blockComment = if ("//" in language.lineComments) "/\\*[\\s\\S]*?(?:\\*/|$)|" else ""
        val lineComment = language.lineComments.joinToString("|") { Regex.escape(it) + "[^\\n]*" }
        val token = Regex("($blockComment$lineComment)|(\"(?:\\\\.|[^\"\\\\\\n])*\"?|'(?:\\\\.|[^'\\\\\\n])*'?|`[^`]*`?)|(@\\w+)|(\\b\\d[\\w.]*)|([A-Za-z_]\\w*)")
        return token.findAll(code).mapNotNull { match ->
            val colour = when {
                match.groups[1] != null -> theme.comment
                match.groups[2] != null -> theme.string
                match.groups[3] != null -> theme.metadata
                match.groups[4] != null -> theme.literal
                match.value in language.keywords -> theme.keyword
                else -> return@mapNotNull null
            }
            ColorHighlight(PhraseLocation(match.range.first, match.range.last + 1), colour)
        }.toList()
    }
}
