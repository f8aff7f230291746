/*
 * Holds the search screen's state: the query, the filter, a persisted history of at most 20 terms
 * and a refresh counter. The filter is restored from saved settings when remembering filters is
 * on. A change to the query, the filter, the result-limit setting or the counter makes
 * combinedState start a new SearchRunner and drop the run in progress. An init block copies each
 * emitted state into searchState. The index and model methods forward to SearchRuntime.listener,
 * or launch work on its scope.
 */
package app.backup

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.metadata.RecordSources
import app.search.CommitRefreshCoroutine
import app.search.MatchKind
import app.search.ResetDownloadJob
import app.search.SearchFilter
import app.search.SearchRuntime
import app.search.cleanup
import app.settings2.AppSettings
import app.settings2.SavedSearchFilter
import app.ui2.SemanticsAction
import builtins.mapping.CompletableResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

@OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
class SearchViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Only its pagedResults and pageRequests flows are used here; each emission of either makes
     * init reload the history list.
     */
    private val channels = NeteaseMetadata(4)
    /**
     * Persists the search history; load and save move the whole list, and clearSearchHistory edits
     * its preferences directly.
     */
    internal val history = CompletableResult(application)

    /** 当前查询文本。 */
    @JvmField internal val queryState = MutableStateFlow("")
    val queryFlow: StateFlow<String> = queryState.asStateFlow()
    /**
     * Restored only when remembering filters is on, and dates never come back because saveFilter
     * stores none. Example: saved platforms {P} and types {x of P, y of Q} give types {x}; with no
     * saved platforms every saved type is kept. Source names matching no MatchKind are dropped,
     * and an empty result means all entries.
     */
    @JvmField internal val filterState = MutableStateFlow(
        if (AppSettings.rememberSearchFiltersFlow.value) {
            // 恢复持久化的过滤器；类型按所选平台过滤，来源只保留可识别的项。
            val prefs = AppSettings.prefs
            // Parses the string stored in preferences; only when prefs is null does it fall back
            // to the in-memory savedSearchFilter.
            val saved = if (prefs != null) {
                AppSettings.parseSavedSearchFilter(prefs.getString("saved_search_filter", null))
            } else {
                AppSettings.savedSearchFilter
            }
            saved?.let { saved ->
                val allowedPlatforms = saved.platforms
                val allowedTypes = if (allowedPlatforms.isEmpty()) saved.types else
                    saved.types.filterTo(mutableSetOf()) { RecordSources.platformOf(it) in allowedPlatforms }
                SearchFilter(
                    platforms = allowedPlatforms,
                    types = allowedTypes,
                    sources = saved.sources
                        .mapNotNull { name -> MatchKind.entries.firstOrNull { it.name == name } }
                        .toSet()
                        .ifEmpty { MatchKind.entries.toSet() },
                )
            } ?: SearchFilter()
        } else {
            SearchFilter()
        }
    )
    val filterFlow: StateFlow<SearchFilter> = filterState.asStateFlow()
    /**
     * Read once here; after that, the methods below and the reloads in init set it.
     */
    internal val historyState = MutableStateFlow(history.load())
    val historyFlow: StateFlow<List<String>> = historyState.asStateFlow()
    /**
     * combinedState ignores its value. refresh increments it to force a new search with unchanged
     * inputs, since a StateFlow does not re-emit an equal value.
     */
    internal val refreshTick = MutableStateFlow(0L)
    val status = SearchRuntime.modelStatusFlow
    val pagedResults = channels.pagedResults
    val pageRequests = channels.pageRequests

    val searchState = MutableStateFlow(SearchUiState())

    /**
     * If the listener already exists, work is requested at once. Otherwise a coroutine on
     * SearchRuntime's own scope resolves the runtime and then requests work if a listener has
     * appeared; the view model's lifetime does not cancel that coroutine.
     */
    init {
        SearchRuntime.start(application)
        val worker = SearchRuntime.listener
        if (worker != null) {
            worker.requestWork()
        } else {
            SearchRuntime.scope.launch { SearchRuntime.resolveRuntime()?.let { SearchRuntime.listener?.requestWork() } }
        }
        viewModelScope.launch { pagedResults.collect { historyState.value = history.load() } }
        viewModelScope.launch { pageRequests.collect { historyState.value = history.load() } }
        // Turning "remember search filters" on saves the filter in use.
        viewModelScope.launch { AppSettings.rememberSearchFiltersFlow.collect(ToggleCollector(this@SearchViewModel, 1)) }
    }

    /** 查询（防抖后）、过滤器、结果上限或刷新计数变化时重新检索，并取消上一次检索。 */
    val combinedState: Flow<SearchUiState> =
        combine(
            queryState.debounce { if (it.isBlank()) 0L else 300L },
            filterState,
            AppSettings.searchResultLimitFlow,
            refreshTick,
        ) { q, f, lim, _ ->
            Triple(q, f, lim)
        }.flatMapLatest { (q, f, lim) ->
            flow<SearchUiState> { SearchRunner(this@SearchViewModel, q, f, lim).run(this) }
        }

    /**
     * Must stay below combinedState. Property initialisers and init blocks run in declaration
     * order, so placed earlier this block would collect a combinedState not yet assigned.
     * Collection ends when viewModelScope is cancelled.
     */
    init {
        // The screen reads searchState, which SearchRunner also reads to keep the previous results.
        viewModelScope.launch { combinedState.collect { searchState.value = it } }
    }

    /**
     * A blank query passes the debounce at once. Other text waits until 300 ms pass without
     * another change, so typing a word starts one search.
     */
    fun updateQuery(query: String) {
        queryState.value = query
    }

    /**
     * Drops every copy of the entry, then saves that list and publishes the same list.
     */
    fun removeSearchHistory(entry: String) {
        val historyStore = history
        val remaining = ArrayList<String>()
        for (item in historyStore.load()) {
            if (item != entry) {
                remaining.add(item)
            }
        }
        historyStore.save(remaining)
        historyState.value = remaining
    }

    fun clearSearchHistory() {
        history.preferences.edit().remove("entries").apply()
        historyState.value = emptyList()
    }

    fun togglePlatform(text: String) {
        val update = SemanticsAction(text, 3)
        val filters = filterState
        // The new filter comes from a SemanticsAction applied to the current filter and cast to
        // SearchFilter; it is then published and saved like the other toggles.
        val updated = update.invoke(filters.value) as SearchFilter
        filters.value = updated
        saveFilter(updated)
    }

    fun toggleType(type: String) {
        val filters = filterState
        val current = filters.value
        val types = current.types
        // Adds the type if absent and removes it if present; unlike a restore, nothing checks it
        // against the selected platforms.
        val updated =
            current.copy(
                types = if (types.contains(type)) types - type else types + type,
            )
        filters.value = updated
        saveFilter(updated)
    }

    fun toggleSource(source: MatchKind) {
        val filters = filterState
        val current = filters.value
        var sources = current.sources
        // Example: toggling A in {A, B} gives {B}; toggling B after that leaves {B}.
        if (sources.contains(source)) {
            // The last remaining source is never removed.
            val set = sources - source
            if (!set.isEmpty()) {
                sources = set
            }
        } else {
            sources = sources + source
        }
        val updated = current.copy(sources = sources)
        filters.value = updated
        saveFilter(updated)
    }

    /** Indexes the pending text and images now, whatever the charging and Wi-Fi conditions. */
    fun indexNow() {
        // Does nothing when SearchRuntime has no listener.
        val indexer = SearchRuntime.listener ?: return
        indexer.textEnabled.value = true
        indexer.imageEnabled.value = true
        indexer.publishState()
        indexer.requestWork()
    }

    fun clearImageCache() {
        val indexer = SearchRuntime.listener ?: return
        // Launched on the indexer's scope rather than viewModelScope, so clearing this view model
        // does not cancel it.
        @Suppress("UNCHECKED_CAST")
        indexer.scope.launch(block = CommitRefreshCoroutine(indexer, null) as suspend CoroutineScope.() -> Unit)
    }

    fun resetIndex() {
        SearchRuntime.listener?.clear()
    }

    fun downloadModel() {
        val indexer = SearchRuntime.listener
        // Without an indexer yet, the runtime's scope waits for it to start and then asks it.
        if (indexer != null) indexer.ensureModelReady() else SearchRuntime.scope.launch { SearchRuntime.cleanup() }
    }

    fun pauseModelDownload() {
        // Does nothing when either the listener or its config is null.
        SearchRuntime.listener?.config?.pauseDownload()
    }

    fun cancelModelDownload() {
        SearchRuntime.listener?.config?.cancelDownload()
    }

    fun deleteModel() {
        val indexer = SearchRuntime.listener ?: return
        // As in clearImageCache, it returns silently without a listener, and the job runs on the
        // indexer's scope.
        indexer.scope.launch { ResetDownloadJob(indexer).run() }
    }

    fun setStartDate(millis: Long?) {
        val prev = filterState.value.endMillis
        // Keeps start before end by swapping. With end 100, setting start 200 stores start 100 and
        // end 200. Date changes are published but not passed to saveFilter.
        val pair = if (prev != null && millis != null && millis > prev) Pair(prev, millis) else Pair(millis, prev)
        filterState.value = filterState.value.copy(startMillis = pair.first, endMillis = pair.second)
    }

    fun setEndDate(millis: Long?) {
        val prev = filterState.value.startMillis
        // Mirrors setStartDate: with start 200, setting end 100 stores start 100 and end 200.
        val pair = if (millis != null && prev != null && millis < prev) Pair(millis, prev) else Pair(prev, millis)
        filterState.value = filterState.value.copy(startMillis = pair.first, endMillis = pair.second)
    }

    fun clearFilters() {
        val v = filterState.value
        // Sources are left as they are; only the dates, platforms and types reset.
        val next = v.copy(startMillis = null, endMillis = null, platforms = emptySet(), types = emptySet())
        filterState.value = next
        saveFilter(next)
    }

    fun addToHistory(term: String) {
        // Trims the term, puts it first and removes its older copies, keeping at most 20 entries.
        // Example: history [b, a] and term " a " give [a, b].
        if (term.isBlank()) return
        val stored = history.load()
        val trimmed = term.trim()
        val newHistory = if (trimmed.isEmpty()) {
            stored
        } else {
            listOf(trimmed)
                .plus(stored.filter { it != trimmed })
                .take(20)
        }
        history.save(newHistory)
        historyState.value = newHistory
    }

    fun refresh() {
        // The current query goes into history even if nothing changed, and the tick increment
        // reruns the search with the same inputs.
        addToHistory(queryState.value)
        refreshTick.value += 1
    }

    internal companion object {
        /** 开启“记住筛选器”时持久化当前筛选器。 */
        fun saveFilter(filter: SearchFilter) {
            // Updates the in-memory copy even when prefs is null, then writes a JSON object
            // holding platform, type and source-name arrays; dates are not stored. When
            // filterState is restored, source names are matched back to MatchKind constants.
            if (!AppSettings.rememberSearchFiltersFlow.value) return
            val sources = filter.sources.map { it.name }.toSet()
            val plats = filter.platforms
            val types = filter.types
            AppSettings.savedSearchFilter = SavedSearchFilter(plats, types, sources)
            val prefs = AppSettings.prefs ?: return
            val editor = prefs.edit()
            val json = JSONObject()
            json.put("platforms", JSONArray(plats.toList()))
            json.put("types", JSONArray(types.toList()))
            json.put("sources", JSONArray(sources.toList()))
            editor.putString("saved_search_filter", json.toString()).apply()
        }
    }
}
