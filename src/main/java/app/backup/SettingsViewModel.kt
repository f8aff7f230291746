package app.backup

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.capture.ProcessingState
import app.palette.ThemeColor
import app.palette.ThemeMode
import app.settings2.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * 设置页状态持有者。每个偏好以响应式流发出 —— 开关即时原地响应，无需刷新屏幕。
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * A private "settings" file, read here only for the initial theme values.
     */
    private val prefs = application.getSharedPreferences("settings", android.content.Context.MODE_PRIVATE)

    // ── 捕获流状态 ─
    private val insetsState = MutableStateFlow(ProcessingState(0, 0, false))
    val insetsFlow = ModuleLoader.state
    /** The data tab's home: the module status and the capture processing state, for its status card. */
    val homeStatus = insetsFlow
    val homeState = insetsState.asStateFlow()
    /**
     * With no stored value the index defaults to 2. An index outside ThemeMode falls back to
     * SYSTEM.
     */
    private val themeModeState = MutableStateFlow(
        ThemeMode.entries.getOrNull(prefs.getInt("theme_mode", 2)) ?: ThemeMode.SYSTEM
    )
    val themeModeFlow = themeModeState.asStateFlow()
    private val dynamicColorState = MutableStateFlow(prefs.getBoolean("monet_dynamic_color", false))
    val dynamicColorFlow = dynamicColorState.asStateFlow()
    /**
     * A missing name, or one matching no ThemeColor, falls back to INDEX_BLUE.
     */
    private val themeColorState = MutableStateFlow(
        prefs.getString("theme_color", null).let { saved ->
            ThemeColor.entries.firstOrNull { it.name == saved }
        } ?: ThemeColor.INDEX_BLUE
    )
    val themeColorFlow = themeColorState.asStateFlow()

    // ── 由 AppSettings 初始化的可变状态 ────────────────────────
    private val cacheSizeState = MutableStateFlow(AppSettings.getTweetRecordMode())
    /**
     * These states hold the values read when the view model is created. Later changes in
     * AppSettings do not reach them.
     */
    val cacheSizeFlow = cacheSizeState.asStateFlow()
    private val cacheLimitState = MutableStateFlow(AppSettings.getWeiboRecordMode())
    val cacheLimitFlow = cacheLimitState.asStateFlow()
    private val lastSyncState = MutableStateFlow(AppSettings.getThreadsRecordMode())
    val lastSyncFlow = lastSyncState.asStateFlow()
    private val autoSyncState = MutableStateFlow(AppSettings.getRedditRecordMode())
    val autoSyncFlow = autoSyncState.asStateFlow()
    private val cleanupState = MutableStateFlow(AppSettings.getBlueskyRecordMode())
    val cleanupFlow = cleanupState.asStateFlow()

    // ── 纯偏好流 ─────────────────────────────
    val lastSyncTimeFlow = AppSettings.includeRepliesInStatsFlow
    /**
     * These are the AppSettings flows themselves, so changes appear here directly.
     */
    val pinFlow = AppSettings.collapseMultipleItemsFlow
    val notifyFlow = AppSettings.appLanguageFlow
    val exportFlow = AppSettings.semanticAutoIndexModeFlow
    val importFlow = AppSettings.imageAutoIndexModeFlow
    val backupFlow = AppSettings.semanticBackendModeFlow
    val restoreFlow = AppSettings.imageCacheLimitBytesFlow
    val resetFlow = AppSettings.rememberSearchFiltersFlow
    val crashReportFlow = AppSettings.searchResultLimitFlow

    /**
     * 在 IO 线程刷新模块状态，完成后返回 0。
     */
    suspend fun delayedStateUpdate(): Int {
        // This can take about 300ms when no module instance exists. The result is always 0.
        withContext(Dispatchers.IO) {
            refreshModuleState()
        }
        return 0
    }
}
