/*
 * A Cancelable outcome holding the ThemeInfo produced by a markdown export.
 */
package app.backup

import app.export.ThemeInfo

data class MarkdownExported(val result: ThemeInfo) : Cancelable
