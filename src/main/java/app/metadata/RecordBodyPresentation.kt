/*
 * Carries record body content with its format, a math flag and optional images.
 */
package app.metadata

import app.content.ContentFormat

data class RecordBodyPresentation(
    val content: String,
    val contentFormat: ContentFormat,
    val enableMath: Boolean,
    val images: MutableList<String>?
)
