/*
 * Exposes settings as state flows for a settings screen and writes each change back. Theme choices
 * use this class's own "settings" preferences and private flows. Record modes, search, indexing,
 * language and statistics settings go to AppSettings.prefs, followed by either this class's
 * record-mode flows or AppSettings' own flows. Each setter writes with apply and then sets the
 * flow, so observers see the new value at once while the disk write finishes later.
 */
package app.backup

import android.app.Application
import android.app.LocaleManager
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import androidx.lifecycle.AndroidViewModel
import app.capture.ProcessingState
import app.palette.ThemeColor
import app.palette.ThemeMode
import app.settings2.AppLanguage
import app.settings2.AppSettings
import app.settings2.BlueskyRecordMode
import app.settings2.CaptureMode
import app.settings2.ChargingCondition
import app.settings2.ImageIndexMode
import app.settings2.SettingsOptions
import app.settings2.SyncEvent
import app.settings2.ThreadsRecordMode
import app.settings2.TweetRecordMode
import app.settings2.WeiboRecordMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * 设置页状态持有者。每个偏好以响应式流发出 —— 开关即时原地响应，无需刷新屏幕。
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds only the theme mode, dynamic colour and theme colour keys read below and written by
     * the first three setters.
     */
    private val prefs = application.getSharedPreferences("settings", android.content.Context.MODE_PRIVATE)

    // ── 捕获流状态 ─
    private val processingState = MutableStateFlow(ProcessingState(0, 0, false))
    /**
     * The same flow object as ModuleLoader.state, so a refresh from delayedStateUpdate shows here
     * without copying; homeStatus is a second name for it.
     */
    val moduleState = ModuleLoader.state
    /** The data tab's home: the module status and the capture processing state, for its status card. */
    val homeStatus = moduleState
    val homeState = processingState.asStateFlow()
    /**
     * Stored as an ordinal, so reordering ThemeMode constants changes what saved values mean. A
     * missing key reads as 2, and an ordinal outside the entries falls back to SYSTEM.
     */
    private val themeModeState = MutableStateFlow(
        ThemeMode.entries.getOrNull(prefs.getInt("theme_mode", 2)) ?: ThemeMode.SYSTEM
    )
    val themeModeFlow = themeModeState.asStateFlow()
    private val dynamicColorState = MutableStateFlow(prefs.getBoolean("monet_dynamic_color", false))
    val dynamicColorFlow = dynamicColorState.asStateFlow()
    /**
     * A missing or unrecognised stored name gives INDEX_BLUE.
     */
    private val themeColorState = MutableStateFlow(
        prefs.getString("theme_color", null).let { saved ->
            ThemeColor.entries.firstOrNull { it.name == saved }
        } ?: ThemeColor.INDEX_BLUE
    )
    val themeColorFlow = themeColorState.asStateFlow()

    // ── 由 AppSettings 初始化的可变状态 ────────────────────────
    private val tweetRecordModeState = MutableStateFlow(AppSettings.getTweetRecordMode())
    val tweetRecordModeFlow = tweetRecordModeState.asStateFlow()
    private val weiboRecordModeState = MutableStateFlow(AppSettings.getWeiboRecordMode())
    val weiboRecordModeFlow = weiboRecordModeState.asStateFlow()
    private val threadsRecordModeState = MutableStateFlow(AppSettings.getThreadsRecordMode())
    val threadsRecordModeFlow = threadsRecordModeState.asStateFlow()
    private val redditRecordModeState = MutableStateFlow(AppSettings.getRedditRecordMode())
    val redditRecordModeFlow = redditRecordModeState.asStateFlow()
    private val blueskyRecordModeState = MutableStateFlow(AppSettings.getBlueskyRecordMode())
    val blueskyRecordModeFlow = blueskyRecordModeState.asStateFlow()

    // ── 纯偏好流 ─────────────────────────────
    val includeRepliesInStatsFlow = AppSettings.includeRepliesInStatsFlow
    val collapseMultipleItemsFlow = AppSettings.collapseMultipleItemsFlow
    val appLanguageFlow = AppSettings.appLanguageFlow
    val semanticAutoIndexModeFlow = AppSettings.semanticAutoIndexModeFlow
    val imageAutoIndexModeFlow = AppSettings.imageAutoIndexModeFlow
    val semanticBackendModeFlow = AppSettings.semanticBackendModeFlow
    val imageCacheLimitBytesFlow = AppSettings.imageCacheLimitBytesFlow
    val rememberSearchFiltersFlow = AppSettings.rememberSearchFiltersFlow
    val searchResultLimitFlow = AppSettings.searchResultLimitFlow

    /**
     * 在 IO 线程刷新模块状态，完成后返回 0。
     */
    suspend fun delayedStateUpdate(): Int {
        // With no module provider, refreshModuleState only waits 300 ms, so this can return
        // without any state change; the result is always 0.
        withContext(Dispatchers.IO) {
            refreshModuleState()
        }
        return 0
    }

    fun setThemeMode(mode: ThemeMode) {
        prefs.edit().putInt("theme_mode", mode.ordinal).apply()
        themeModeState.value = mode
    }

    fun setMonetDynamicColor(enabled: Boolean) {
        prefs.edit().putBoolean("monet_dynamic_color", enabled).apply()
        dynamicColorState.value = enabled
    }

    fun setThemeColor(color: ThemeColor) {
        // Stored by constant name, so renaming a ThemeColor constant makes saved values no
        // longer match. The record-mode setters below store names the same way.
        prefs.edit().putString("theme_color", color.name).apply()
        themeColorState.value = color
    }

    fun setAppLanguage(language: AppLanguage) {
        // Stores the tag in AppSettings.prefs and updates AppSettings.appLanguage before any
        // locale is applied.
        val context: Context = getApplication<Application>()
        val prefs = AppSettings.prefs
        val editor = prefs.edit()
        val tag = language.tag
        editor.putString("app_language", tag).apply()
        AppSettings.appLanguage.value = language
        // Below API 33 no LocaleManager call is made. On API 33 and above, an empty LocaleList
        // asks the system to use its own locale for the app.
        if (Build.VERSION.SDK_INT >= 33) {
            val localeManager = context.getSystemService(LocaleManager::class.java)
            if (language == AppLanguage.SYSTEM) {
                localeManager?.setApplicationLocales(LocaleList.getEmptyLocaleList())
            } else {
                localeManager?.setApplicationLocales(LocaleList.forLanguageTags(tag))
            }
        }
        var locale = language.locale
        if (locale == null) {
            // Follow the system locale when the language has none of its own.
            val locales = Resources.getSystem().configuration.locales
            // Takes the first system locale, or the JVM default when that list is empty.
            locale = (if (!locales.isEmpty) locales.get(0) else Locale.getDefault())!!
        }
        // Changes only this process's default Locale.
        Locale.setDefault(locale)
    }

    // The setters below write AppSettings' own file, so what they set is what the capture
    // processing, the home list, the statistics and the search read.
    fun setCollapseMultipleItems(enabled: Boolean) {
        AppSettings.prefs.edit().putBoolean("collapse_multiple_items", enabled).apply()
        AppSettings.collapseMultipleItems.value = enabled
    }

    fun setBlueskyRecordMode(mode: BlueskyRecordMode) = saveMode("bluesky_record_mode", mode, blueskyRecordModeState)

    fun setTweetRecordMode(mode: TweetRecordMode) = saveMode("tweet_record_mode", mode, tweetRecordModeState)

    fun setWeiboRecordMode(mode: WeiboRecordMode) = saveMode("weibo_record_mode", mode, weiboRecordModeState)

    fun setThreadsRecordMode(mode: ThreadsRecordMode) = saveMode("threads_record_mode", mode, threadsRecordModeState)

    fun setRedditRecordMode(mode: CaptureMode) = saveMode("reddit_record_mode", mode, redditRecordModeState)

    /** Stores a mode by its constant's name, as AppSettings' getters read it back. */
    private fun <T : Enum<T>> saveMode(key: String, mode: T, state: MutableStateFlow<T>) {
        // Written as the constant's name, so renaming an enum constant leaves saved values
        // unmatched.
        AppSettings.prefs.edit().putString(key, mode.name).apply()
        state.value = mode
    }

    fun setSearchResultLimit(limit: Int) {
        // Any value not listed in SettingsOptions.SEARCH_RESULT_LIMIT_OPTIONS is stored as 60.
        val stored = if (limit in SettingsOptions.SEARCH_RESULT_LIMIT_OPTIONS) limit else 60
        AppSettings.prefs.edit().putInt("search_result_limit", stored).apply()
        AppSettings.searchResultLimit.value = stored
    }

    /**
     * These three pass AppSettings' own flows to saveMode, so there is no local copy to keep in
     * step.
     */
    fun setSemanticAutoIndexMode(mode: ChargingCondition) = saveMode("semantic_auto_index_mode", mode, AppSettings.semanticAutoIndexMode)

    fun setImageAutoIndexMode(mode: ImageIndexMode) = saveMode("image_auto_index_mode", mode, AppSettings.imageAutoIndexMode)

    fun setSemanticBackendMode(mode: SyncEvent) = saveMode("semantic_backend_mode", mode, AppSettings.semanticBackendMode)

    fun setImageCacheLimitBytes(limit: Long) {
        // Values outside the offered choices fall back to no limit.
        val stored = if (limit in SettingsOptions.IMAGE_CACHE_LIMIT_OPTIONS) limit else 0L
        AppSettings.prefs.edit().putLong("image_cache_limit_bytes", stored).apply()
        AppSettings.imageCacheLimitBytes.value = stored
    }

    fun setRememberSearchFilters(remember: Boolean) {
        val editor = AppSettings.prefs.edit().putBoolean("remember_search_filters", remember)
        // Turning it off removes the stored filter in the same edit and clears the cached copy.
        // SearchViewModel then builds a default filter, and saveFilter stops writing.
        if (!remember) {
            editor.remove("saved_search_filter")
            AppSettings.savedSearchFilter = null
        }
        editor.apply()
        AppSettings.rememberSearchFilters.value = remember
    }

    fun setIncludeRepliesAndCommentsInStats(include: Boolean) {
        AppSettings.prefs.edit().putBoolean("include_replies_and_comments_in_stats", include).apply()
        AppSettings.includeRepliesInStats.value = include
    }
}
