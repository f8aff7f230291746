/*
 * Immutable value holding an image id, its URL and its OCR text.
 */
package app.search

data class MatchedOcrImage(
    val imageId: Long,
    val imageUrl: String,
    val ocrText: String,
)
