/*
 * Holds the data the highlighter returns and reads: spans given as start and exclusive end
 * offsets, tagged with a 0xRRGGBB colour or with bold; colour themes looked up by name, with
 * separate dark and light palettes; and each language's keywords, split on single spaces into an
 * exact, case-sensitive set.
 */
package dev.snipme.highlights.model

/*
 * Stand-in for the code-highlighting library's model. Maven Central serves the library only as
 * Java 21 class files, which the project's Java 17 runtime cannot load; these are the members
 * markdown/MarkdownRenderer.kt calls.
 */

class PhraseLocation(val start: Int, val end: Int)

sealed class CodeHighlight {
    abstract val location: PhraseLocation
}

class ColorHighlight(override val location: PhraseLocation, val rgb: Int) : CodeHighlight()

class BoldHighlight(override val location: PhraseLocation) : CodeHighlight()

/** Colours (0xRRGGBB) of each kind of token. */
class SyntaxTheme(val keyword: Int, val string: Int, val literal: Int, val comment: Int, val metadata: Int)

object SyntaxThemes {
    fun themes(darkMode: Boolean): Map<String, SyntaxTheme> = if (darkMode) {
        mapOf(
            "atomone" to SyntaxTheme(0xC678DD, 0x98C379, 0xD19A66, 0x7F848E, 0xE5C07B),
            "darcula" to SyntaxTheme(0xCC7832, 0x6A8759, 0x6897BB, 0x808080, 0xBBB529),
        )
    } else {
        mapOf(
            "atomone" to SyntaxTheme(0xA626A4, 0x50A14F, 0x986801, 0xA0A1A7, 0xC18401),
            "darcula" to SyntaxTheme(0x000080, 0x008000, 0x0000FF, 0x808080, 0x808000),
        )
    }
}

/** Each language's keywords and line-comment marks; DEFAULT takes a mix of common ones. */
enum class SyntaxLanguage(keywords: String, val lineComments: List<String> = listOf("//")) {
    DEFAULT("if else for while do return break continue function fun def class val var let const true false null None", listOf("//", "#")),
    C("if else for while do return break continue switch case default goto struct union enum typedef sizeof static const extern void int char long short float double unsigned signed"),
    CPP("if else for while do return break continue switch case default struct enum class namespace template typename public private protected virtual new delete this nullptr true false bool auto using try catch throw const static void int char long double"),
    JAVA("if else for while do return break continue switch case default class interface enum extends implements new this super null true false import package public private protected static final abstract void int long boolean char double float try catch finally throw throws var instanceof"),
    KOTLIN("if else for while do return break continue when class interface object fun val var this super null true false import package public private protected internal open override data sealed companion try catch finally throw is in as typealias suspend"),
    PYTHON("if elif else for while return break continue def class lambda import from as with try except finally raise pass yield None True False and or not in is global async await", listOf("#")),
    JAVASCRIPT("if else for while do return break continue switch case default function class extends new this super null undefined true false import export from const let var try catch finally throw typeof instanceof async await of in"),
    TYPESCRIPT("if else for while do return break continue switch case default function class interface type enum extends implements new this super null undefined true false import export from const let var try catch finally throw typeof async await public private protected readonly"),
    GO("if else for range return break continue switch case default func type struct interface map chan go defer select package import const var nil true false"),
    RUST("if else for while loop return break continue match fn struct enum trait impl mod use pub let mut const static self Self crate super true false as where async await move ref unsafe dyn"),
    SHELL("if then else elif fi for while until do done case esac in function return local export echo", listOf("#"));

    val keywords: Set<String> = keywords.split(' ').toSet()
}
