package app.search

/**
 * 搜索过滤条件。空集合表示不限制该项；
 * [startMillis]/[endMillis] 为 null 表示不限制时间范围。
 */
data class SearchFilter(
    val startMillis: Long? = null,
    val endMillis: Long? = null,
    val platforms: Set<String> = emptySet(),
    val types: Set<String> = emptySet(),
    val sources: Set<MatchKind> = MatchKind.entries.toSet(),
) {
    /** 是否设置了时间、平台或类型条件（不考虑 [sources]）。 */
    fun hasCriteria(): Boolean = startMillis != null || endMillis != null ||
        platforms.isNotEmpty() || types.isNotEmpty()
}
