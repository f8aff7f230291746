/*
 * Holds the app's settings as in-memory state backed by the private SharedPreferences file
 * "settings". Each setting is a MutableStateFlow that only this module can write, paired with a
 * read-only StateFlow for observers. load must run first: it binds prefs and fills every flow from
 * stored values, falling back to defaults when a value is missing, of the wrong type, or not an
 * allowed option. The record-mode getters read prefs on every call, and the saved search filter is
 * parsed from a JSON string into SavedSearchFilter.
 */
package app.settings2

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

object AppSettings {
    /**
     * Reading this before load throws UninitializedPropertyAccessException, including inside the
     * record-mode getters.
     */
    lateinit var prefs: SharedPreferences
        internal set

    /**
     * Whether replies and comments are included in the stats.
     *
     * Default: false
     */
    internal val includeRepliesInStats = MutableStateFlow(false)
    /**
     * Each setting pairs an internal mutable flow with a public read-only view, so code outside
     * the module can observe it but not assign it.
     */
    val includeRepliesInStatsFlow = includeRepliesInStats.asStateFlow()

    /**
     * Whether multiple items are collapsed.
     *
     * Default: true
     */
    internal val collapseMultipleItems = MutableStateFlow(true)
    val collapseMultipleItemsFlow = collapseMultipleItems.asStateFlow()

    /**
     * load matches the stored tag against each entry's tag, ignoring case; an unmatched tag gives
     * SYSTEM.
     */
    internal val appLanguage = MutableStateFlow(AppLanguage.SYSTEM)
    val appLanguageFlow = appLanguage.asStateFlow()

    /**
     * Mode for automatic semantic search indexing.
     *
     * Default: OFF
     */
    internal val semanticAutoIndexMode = MutableStateFlow(ChargingCondition.OFF)
    val semanticAutoIndexModeFlow = semanticAutoIndexMode.asStateFlow()

    /**
     * Mode for automatic image indexing.
     *
     * Default: OFF
     */
    internal val imageAutoIndexMode = MutableStateFlow(ImageIndexMode.OFF)
    val imageAutoIndexModeFlow = imageAutoIndexMode.asStateFlow()

    /**
     * Preferred backend for semantic search.
     *
     * Default: AUTO
     */
    internal val semanticBackendMode = MutableStateFlow(SyncEvent.AUTO)
    val semanticBackendModeFlow = semanticBackendMode.asStateFlow()

    /**
     * Image cache limit in bytes; only one of the allowed options is accepted.
     *
     * Default: 0
     */
    internal val imageCacheLimitBytes = MutableStateFlow(0L)
    val imageCacheLimitBytesFlow = imageCacheLimitBytes.asStateFlow()

    /**
     * Whether the last-used search filters are remembered.
     *
     * Default: false
     */
    internal val rememberSearchFilters = MutableStateFlow(false)
    val rememberSearchFiltersFlow = rememberSearchFilters.asStateFlow()

    /**
     * Maximum number of search results; only one of the allowed options is accepted.
     *
     * Default: 60
     */
    internal val searchResultLimit = MutableStateFlow(60)
    val searchResultLimitFlow = searchResultLimit.asStateFlow()

    fun getBlueskyRecordMode(): BlueskyRecordMode {
        // prefs.all yields the raw stored object, which is compared with each entry's name. A
        // non-string or unknown value matches nothing, so READ is returned; the four getters below
        // follow the same rule.
        val value = prefs.all["bluesky_record_mode"]
        return BlueskyRecordMode.entries.firstOrNull { it.name == value }
            ?: BlueskyRecordMode.READ
    }

    fun getRedditRecordMode(): CaptureMode {
        val value = prefs.all["reddit_record_mode"]
        return CaptureMode.entries.firstOrNull { it.name == value }
            ?: CaptureMode.READ
    }

    fun getThreadsRecordMode(): ThreadsRecordMode {
        val value = prefs.all["threads_record_mode"]
        return ThreadsRecordMode.entries.firstOrNull { it.name == value }
            ?: ThreadsRecordMode.READ
    }

    fun getTweetRecordMode(): TweetRecordMode {
        val value = prefs.all["tweet_record_mode"]
        return TweetRecordMode.entries.firstOrNull { it.name == value }
            ?: TweetRecordMode.READ
    }

    fun getWeiboRecordMode(): WeiboRecordMode {
        val value = prefs.all["weibo_record_mode"]
        return WeiboRecordMode.entries.firstOrNull { it.name == value }
            ?: WeiboRecordMode.READ
    }

    /**
     * The saved search filter, parsed from JSON on load.
     * Null when never saved or unreadable.
     */
    @Volatile
    var savedSearchFilter: SavedSearchFilter? = null
        /**
         * Volatile makes an assignment from one thread visible to readers on others.
         */
        internal set

    /**
     * Null or blank input returns null. runCatching turns malformed JSON into null instead of an
     * exception. For example, "{}" yields a filter with three empty sets.
     */
    fun parseSavedSearchFilter(json: String?): SavedSearchFilter? {
        if (json.isNullOrBlank()) return null
        return runCatching {
            val o = JSONObject(json)
            SavedSearchFilter(
                platforms = parseStringSet(o, "platforms"),
                types = parseStringSet(o, "types"),
                sources = parseStringSet(o, "sources"),
            )
        }.getOrNull()
    }

    /**
     * A missing key, or a value that is not an array, gives an empty set. Items are trimmed and
     * empty ones dropped. LinkedHashSet keeps first-seen order and drops duplicates, so [" a",
     * "a", "b"] becomes {"a", "b"}.
     */
    fun parseStringSet(o: JSONObject, key: String): Set<String> {
        val arr = o.optJSONArray(key) ?: return emptySet()
        val set = LinkedHashSet<String>(arr.length())
        for (i in 0 until arr.length()) {
            val item = arr.optString(i).trim()
            if (item.isNotEmpty()) set.add(item)
        }
        return set
    }

    fun load(context: Context) {
        // The application context is stored so the long-lived reference does not keep a
        // shorter-lived context; the passed context is used only if it is null.
        prefs = (context.applicationContext ?: context).getSharedPreferences("settings", Context.MODE_PRIVATE)

        collapseMultipleItems.value = prefs.getBoolean("collapse_multiple_items", true)
        includeRepliesInStats.value = prefs.getBoolean("include_replies_and_comments_in_stats", false)
        appLanguage.value = prefs.getString("app_language", "")
            .let { v -> AppLanguage.entries.firstOrNull { it.tag.equals(v, ignoreCase = true) } ?: AppLanguage.SYSTEM }
        semanticAutoIndexMode.value = prefs.all["semantic_auto_index_mode"]
            .let { v -> ChargingCondition.entries.firstOrNull { it.name == v } ?: ChargingCondition.OFF }
        imageAutoIndexMode.value = prefs.all["image_auto_index_mode"]
            .let { v -> ImageIndexMode.entries.firstOrNull { it.name == v } ?: ImageIndexMode.OFF }
        semanticBackendMode.value = prefs.all["semantic_backend_mode"]
            .let { v -> SyncEvent.entries.firstOrNull { it.name == v } ?: SyncEvent.AUTO }
        // The cast accepts a value stored as either Int or Long. A number outside
        // IMAGE_CACHE_LIMIT_OPTIONS, or a non-number, resets to 0.
        imageCacheLimitBytes.value = (prefs.all["image_cache_limit_bytes"] as? Number)?.toLong()
            ?.takeIf { it in SettingsOptions.IMAGE_CACHE_LIMIT_OPTIONS } ?: 0L
        rememberSearchFilters.value = prefs.getBoolean("remember_search_filters", false)
        // The stored number is narrowed to Int before the option check. A value not in
        // SEARCH_RESULT_LIMIT_OPTIONS falls back to 60.
        searchResultLimit.value = (prefs.all["search_result_limit"] as? Number)?.toInt()
            ?.takeIf { it in SettingsOptions.SEARCH_RESULT_LIMIT_OPTIONS } ?: 60
        // The filter is loaded whatever rememberSearchFilters holds.
        savedSearchFilter = parseSavedSearchFilter(prefs.getString("saved_search_filter", null))
    }
}
