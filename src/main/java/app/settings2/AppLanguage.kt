package app.settings2

import java.util.Locale

/** The app's display language; [tag] is what settings store, a null [locale] follows the system. */
enum class AppLanguage(val tag: String, val locale: Locale?) {
    SYSTEM("", null),
    SIMPLIFIED_CHINESE("zh-CN", Locale.SIMPLIFIED_CHINESE),
    TRADITIONAL_CHINESE("zh-TW", Locale.TRADITIONAL_CHINESE),
    ENGLISH("en", Locale.ENGLISH),
}
