/*
 * Immutable record tying an image's id and record id to its URL and OCR text.
 */
package app.search

data class IndexedImageInfo(
    val imageId: Long,
    val recordId: Long,
    val imageUrl: String,
    val ocrText: String,
)
