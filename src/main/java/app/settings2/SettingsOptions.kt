package app.settings2

/** The choices that the settings offer; a stored value outside them falls back to the default. */
object SettingsOptions {
    /** Image cache limits in bytes; 0 is no limit. */
    val IMAGE_CACHE_LIMIT_OPTIONS: List<Long> = listOf(0L, 256L shl 20, 512L shl 20, 1L shl 30, 2L shl 30)

    val SEARCH_RESULT_LIMIT_OPTIONS: List<Int> = listOf(20, 40, 60, 100, 200)
}
