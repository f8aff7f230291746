package app.backup

/**
 * With every field at its default, no time bound, platform or type is given.
 */
data class HomeFilter(
    val startMillis: Long? = null,
    val endMillis: Long? = null,
    val platforms: Set<String> = emptySet(),
    val types: Set<String> = emptySet(),
) {
    /** True when any bound, platform or type is set: the home top bar then reads "已筛选". */
    val any: Boolean
        get() = startMillis != null || endMillis != null || platforms.isNotEmpty() || types.isNotEmpty()
}
