/*
 * Immutable pairing of an image URL with a similarity score.
 */
package app.search

data class MatchedVisualItem(
    val imageUrl: String,
    val similarity: Float,
)
