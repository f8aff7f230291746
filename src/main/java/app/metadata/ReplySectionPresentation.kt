/*
 * Holds a reply section's message, local and platform counts, and more-flag.
 */
package app.metadata

data class ReplySectionPresentation(
    val message: String?,
    val localCount: Int,
    val platformCount: Long?,
    val hasMore: Boolean?
)
