/*
 * Immutable pairing of an image URL with a matched text snippet.
 */
package app.search

data class MatchedOcrItem(
    val imageUrl: String,
    val snippet: String,
)
