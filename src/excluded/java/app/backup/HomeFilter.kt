package app.backup

/**
 * With every field at its default, no time bound, platform or type is given.
 */
data class HomeFilter(
    val startMillis: Long? = null,
    val endMillis: Long? = null,
    val platforms: Set<String> = emptySet(),
    val types: Set<String> = emptySet(),
)
