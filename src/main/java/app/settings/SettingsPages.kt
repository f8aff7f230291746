/*
 * Lists the settings entries on the data home and draws each settings page from the shared
 * SettingsViewModel. Each page composable collects the flows it needs with collectAsState and
 * passes their current values to a content composable. That composable's rows hand changes back to
 * the matching setter, and the new value returns through the flow, so no row keeps its own copy.
 * The option pickers label their choices through one map from enum constant to string resource.
 */
package app.settings

import android.content.Context
import android.text.format.Formatter
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.automirrored.filled.ManageSearch
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.backup.SettingsViewModel
import app.palette.ThemeColor
import app.palette.ThemeMode
import app.settings2.AppLanguage
import app.settings2.BlueskyRecordMode
import app.settings2.CaptureMode
import app.settings2.ChargingCondition
import app.settings2.ImageIndexMode
import app.settings2.SettingsOptions
import app.settings2.SyncEvent
import app.settings2.ThreadsRecordMode
import app.settings2.TweetRecordMode
import app.settings2.WeiboRecordMode
import app.ui.UpdateSettingsScreen
import com.dalvalor.indexrecord.R

/** The settings entries of the data home, under their section title. */
@Composable
fun SettingsEntries(page: MutableState<SettingsPage?>) {
    SectionTitle(stringResource(R.string.settings_section))
    // Each Triple is split into the title and description ids, the icon and the target page; a tap
    // writes the target page into the shared page state.
    settingsEntries.forEach { (texts, icon, target) ->
        ShowTitledIcon(stringResource(texts.first), stringResource(texts.second), icon, { page.value = target })
    }
}

/** Each entry's title and description, its icon and the page it opens. */
private val settingsEntries = listOf(
    Triple(R.string.settings_general_title to R.string.settings_general_desc, Icons.Filled.Palette, SettingsPage.GENERAL),
    Triple(R.string.settings_record_title to R.string.settings_record_desc, Icons.Filled.Tune, SettingsPage.RECORDING),
    Triple(R.string.settings_search_title to R.string.settings_search_desc, Icons.AutoMirrored.Filled.ManageSearch, SettingsPage.SEARCH),
    Triple(R.string.settings_stats_title to R.string.settings_stats_desc, Icons.Filled.BarChart, SettingsPage.STATISTICS),
    Triple(R.string.update_settings_title to R.string.update_settings_desc, Icons.Filled.SystemUpdate, SettingsPage.UPDATE),
    Triple(R.string.about_title to R.string.settings_about_desc, Icons.Outlined.Info, SettingsPage.ABOUT),
)

/** The settings page [page] as the data home's page host shows it. */
@Composable
fun SettingsPageContent(page: SettingsPage, viewModel: SettingsViewModel, onBack: () -> Unit) {
    // A page not matched here goes to AboutScreen. SettingsPageHost handles BACKUP and DIAGNOSTICS
    // itself, so here that case is ABOUT.
    when (page) {
        SettingsPage.GENERAL -> SettingsContent(viewModel, onBack)
        SettingsPage.RECORDING -> ShowDetailsScreen(viewModel, onBack)
        SettingsPage.SEARCH -> ShowAdvancedScreen(viewModel, onBack)
        SettingsPage.STATISTICS -> ShowNotesScreen(viewModel, onBack)
        SettingsPage.UPDATE -> UpdateSettingsScreen(onBack)
        else -> AboutScreen(onBack)
    }
}

@Composable
fun SettingsContent(viewModel: SettingsViewModel, onBack: () -> Unit) {
    // Each value is collected on its own, so a change to any one of them recomposes the page with
    // the new value passed down.
    val themeMode by viewModel.themeModeFlow.collectAsState()
    val dynamicColor by viewModel.dynamicColorFlow.collectAsState()
    val themeColor by viewModel.themeColorFlow.collectAsState()
    val language by viewModel.appLanguageFlow.collectAsState()
    val collapseMultipleItems by viewModel.collapseMultipleItemsFlow.collectAsState()
    ShowScaffold(
        title = stringResource(R.string.settings_general_title),
        onBack = onBack
    ) {
        SettingsContentItems(viewModel, themeMode, dynamicColor, themeColor, language, collapseMultipleItems)
    }
}

@Composable
fun ShowDetailsScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    // Reddit's setting uses CaptureMode rather than an enum of its own, but it is offered with the
    // same PUSH and READ choices.
    val tweetMode by viewModel.tweetRecordModeFlow.collectAsState()
    val weiboMode by viewModel.weiboRecordModeFlow.collectAsState()
    val threadsMode by viewModel.threadsRecordModeFlow.collectAsState()
    val redditMode by viewModel.redditRecordModeFlow.collectAsState()
    val blueskyMode by viewModel.blueskyRecordModeFlow.collectAsState()
    ShowScaffold(title = stringResource(R.string.settings_record_title), onBack = onBack) {
        ShowDetailsContent(viewModel, tweetMode, weiboMode, threadsMode, redditMode, blueskyMode)
    }
}

@Composable
fun ShowAdvancedScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    // The context is passed on so the image cache sizes can be formatted.
    val context = LocalContext.current
    val semanticAutoIndexMode by viewModel.semanticAutoIndexModeFlow.collectAsState()
    val imageAutoIndexMode by viewModel.imageAutoIndexModeFlow.collectAsState()
    val semanticBackendMode by viewModel.semanticBackendModeFlow.collectAsState()
    val imageCacheLimitBytes by viewModel.imageCacheLimitBytesFlow.collectAsState()
    val rememberSearchFilters by viewModel.rememberSearchFiltersFlow.collectAsState()
    val searchResultLimit by viewModel.searchResultLimitFlow.collectAsState()
    ShowScaffold(title = stringResource(R.string.settings_search_title), onBack = onBack) {
        ShowAdvancedContent(
            viewModel, semanticAutoIndexMode, imageAutoIndexMode, semanticBackendMode, imageCacheLimitBytes,
            context, rememberSearchFilters, searchResultLimit
        )
    }
}

@Composable
fun ShowNotesScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val includeReplies by viewModel.includeRepliesInStatsFlow.collectAsState()
    ShowScaffold(title = stringResource(R.string.settings_stats_title), onBack = onBack) {
        ShowNotesContent(viewModel, includeReplies)
    }
}

// The bodies of the settings pages that ScreenUiKt's page scaffolds show, each row calling the
// view model's setter for its value.

/** Appearance, language and list: theme, dynamic colour, accent, language, grouped items. */
@Composable
fun SettingsContentItems(
    viewModel: SettingsViewModel,
    themeMode: ThemeMode,
    dynamicColor: Boolean,
    themeColor: ThemeColor,
    language: AppLanguage,
    collapseMultipleItems: Boolean,
) {
    // The options are listed by hand, so the picker shows them in this order: system, light, dark.
    ShowOptionPicker(
        stringResource(R.string.theme_mode), themeMode,
        listOf(ThemeMode.SYSTEM, ThemeMode.LIGHT, ThemeMode.DARK), { optionLabel(it) }, viewModel::setThemeMode,
    )
    // Turning dynamic colour on disables the accent picker below it.
    ShowSwitchItem(
        stringResource(R.string.monet_dynamic_color), dynamicColor, viewModel::setMonetDynamicColor,
        description = stringResource(R.string.monet_dynamic_color_description),
    )
    // The accent is only chosen while dynamic colour is off; each option shows its colour.
    ShowOptionPicker(
        stringResource(R.string.theme_color), themeColor, ThemeColor.entries, { optionLabel(it) },
        viewModel::setThemeColor, enabled = !dynamicColor,
        leadingIcon = { ShowIndicator(it.color) }, trailingIcon = { ShowIndicator(it.color) },
    )
    // The languages are also listed by hand, with the system choice first.
    ShowOptionPicker(
        stringResource(R.string.app_language), language,
        listOf(AppLanguage.SYSTEM, AppLanguage.SIMPLIFIED_CHINESE, AppLanguage.TRADITIONAL_CHINESE, AppLanguage.ENGLISH),
        { optionLabel(it) }, viewModel::setAppLanguage,
    )
    ShowSwitchItem(stringResource(R.string.collapse_multiple_items), collapseMultipleItems, viewModel::setCollapseMultipleItems)
}

/** Recording: per platform, everything the feed shows (PUSH) or only what is opened (READ). */
@Composable
fun ShowDetailsContent(
    viewModel: SettingsViewModel,
    tweetMode: TweetRecordMode,
    weiboMode: WeiboRecordMode,
    threadsMode: ThreadsRecordMode,
    redditMode: CaptureMode,
    blueskyMode: BlueskyRecordMode,
) {
    // The two labels are resolved once and shared by all five pickers. Each picker maps its own
    // PUSH constant to the push text and every other constant to the read text.
    val push = stringResource(R.string.record_mode_push)
    val read = stringResource(R.string.record_mode_read)
    ShowOptionPicker(
        stringResource(R.string.record_mode_twitter), tweetMode, listOf(TweetRecordMode.PUSH, TweetRecordMode.READ),
        { if (it == TweetRecordMode.PUSH) push else read }, viewModel::setTweetRecordMode,
    )
    ShowOptionPicker(
        stringResource(R.string.record_mode_weibo), weiboMode, listOf(WeiboRecordMode.PUSH, WeiboRecordMode.READ),
        { if (it == WeiboRecordMode.PUSH) push else read }, viewModel::setWeiboRecordMode,
    )
    ShowOptionPicker(
        stringResource(R.string.record_mode_threads), threadsMode, listOf(ThreadsRecordMode.PUSH, ThreadsRecordMode.READ),
        { if (it == ThreadsRecordMode.PUSH) push else read }, viewModel::setThreadsRecordMode,
    )
    ShowOptionPicker(
        stringResource(R.string.record_mode_reddit), redditMode, listOf(CaptureMode.PUSH, CaptureMode.READ),
        { if (it == CaptureMode.PUSH) push else read }, viewModel::setRedditRecordMode,
    )
    ShowOptionPicker(
        stringResource(R.string.record_mode_bluesky), blueskyMode, listOf(BlueskyRecordMode.PUSH, BlueskyRecordMode.READ),
        { if (it == BlueskyRecordMode.PUSH) push else read }, viewModel::setBlueskyRecordMode,
    )
}

/** Search and index: the two automatic indexes, the semantic backend, the image cache, filters, limit. */
@Composable
fun ShowAdvancedContent(
    viewModel: SettingsViewModel,
    semanticAutoIndexMode: ChargingCondition,
    imageAutoIndexMode: ImageIndexMode,
    semanticBackendMode: SyncEvent,
    imageCacheLimitBytes: Long,
    context: Context,
    rememberSearchFilters: Boolean,
    searchResultLimit: Int,
) {
    // Semantic indexing offers off, on and charging only, labelled through optionLabels.
    ShowOptionPicker(
        stringResource(R.string.settings_semantic_auto_index), semanticAutoIndexMode,
        listOf(ChargingCondition.OFF, ChargingCondition.ON, ChargingCondition.CHARGING_ONLY),
        { optionLabel(it) }, viewModel::setSemanticAutoIndexMode,
    )
    // Images are indexed on Wi-Fi only instead of while charging only.
    ShowOptionPicker(
        stringResource(R.string.settings_image_auto_index), imageAutoIndexMode,
        listOf(ImageIndexMode.OFF, ImageIndexMode.ON, ImageIndexMode.WIFI_ONLY),
        { optionLabel(it) }, viewModel::setImageAutoIndexMode,
    )
    // The backend choice is between automatic and CPU only.
    ShowOptionPicker(
        stringResource(R.string.settings_semantic_backend), semanticBackendMode, listOf(SyncEvent.AUTO, SyncEvent.CPU_ONLY),
        { optionLabel(it) }, viewModel::setSemanticBackendMode,
    )
    // A limit of 0 reads as the unlimited text; any other byte count is shown in Formatter's short
    // form.
    val unlimited = stringResource(R.string.image_cache_unlimited)
    // The slider's steps come from IMAGE_CACHE_LIMIT_OPTIONS. Both the label and the change
    // callback convert the slider's value with toLong before using it.
    ShowSliderPicker(
        stringResource(R.string.settings_image_cache), imageCacheLimitBytes, SettingsOptions.IMAGE_CACHE_LIMIT_OPTIONS,
        { bytes -> if (bytes.toLong() == 0L) unlimited else Formatter.formatShortFileSize(context, bytes.toLong()) },
        { viewModel.setImageCacheLimitBytes(it.toLong()) },
    )
    ShowSwitchItem(
        stringResource(R.string.settings_remember_search_filters), rememberSearchFilters, viewModel::setRememberSearchFilters,
        description = stringResource(R.string.settings_remember_search_filters_desc),
    )
    // This slider converts its value with toInt. Each step is labelled through the
    // search_result_count string with that count.
    ShowSliderPicker(
        stringResource(R.string.settings_search_result_limit), searchResultLimit, SettingsOptions.SEARCH_RESULT_LIMIT_OPTIONS,
        { stringResource(R.string.search_result_count, it.toInt()) }, { viewModel.setSearchResultLimit(it.toInt()) },
    )
}

/** Statistics: whether replies and comments count. */
@Composable
fun ShowNotesContent(viewModel: SettingsViewModel, includeReplies: Boolean) {
    // One switch and one setter cover replies and comments together.
    ShowSwitchItem(
        stringResource(R.string.include_replies_in_stats), includeReplies, viewModel::setIncludeRepliesAndCommentsInStats,
        description = stringResource(R.string.include_replies_in_stats_desc),
    )
}

/** A page with a back arrow and [actions] in its top bar; [content] lays out its own scrolling. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsPageScaffold(title: String, onBack: () -> Unit, actions: (@Composable RowScope.() -> Unit)?, content: @Composable () -> Unit) {
    // With zero content insets the scaffold adds no system-bar padding of its own. Content still
    // receives the scaffold's padding, so it starts below the top bar. A null actions falls back
    // to an empty slot.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
                },
                actions = actions ?: {},
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding -> Box(Modifier.fillMaxSize().padding(padding)) { content() } }
}

/** The text of each option the pickers above offer. */
private val optionLabels: Map<Enum<*>, Int> = mapOf(
    ThemeMode.LIGHT to R.string.theme_mode_light,
    ThemeMode.DARK to R.string.theme_mode_dark,
    ThemeMode.SYSTEM to R.string.theme_mode_system,
    ThemeColor.INDEX_BLUE to R.string.theme_color_blue,
    ThemeColor.GREEN to R.string.theme_color_green,
    ThemeColor.PURPLE to R.string.theme_color_purple,
    ThemeColor.AMBER to R.string.theme_color_amber,
    ThemeColor.TEAL to R.string.theme_color_teal,
    ThemeColor.NEON_GREEN to R.string.theme_color_neon_green,
    ThemeColor.ORANGE to R.string.theme_color_orange,
    ThemeColor.MINT to R.string.theme_color_mint,
    ThemeColor.INDIGO to R.string.theme_color_indigo,
    AppLanguage.SYSTEM to R.string.language_system,
    AppLanguage.SIMPLIFIED_CHINESE to R.string.language_zh_cn,
    AppLanguage.TRADITIONAL_CHINESE to R.string.language_zh_tw,
    AppLanguage.ENGLISH to R.string.language_english,
    ChargingCondition.OFF to R.string.index_mode_off,
    ChargingCondition.ON to R.string.index_mode_on,
    ChargingCondition.CHARGING_ONLY to R.string.index_mode_charging_only,
    ImageIndexMode.OFF to R.string.index_mode_off,
    ImageIndexMode.ON to R.string.index_mode_on,
    ImageIndexMode.WIFI_ONLY to R.string.index_mode_wifi_only,
    SyncEvent.AUTO to R.string.semantic_backend_auto,
    SyncEvent.CPU_ONLY to R.string.semantic_backend_cpu_only,
)

/**
 * getValue throws NoSuchElementException for a constant that is not in optionLabels, so every
 * option the pickers offer must have an entry there.
 */
@Composable
private fun optionLabel(option: Enum<*>): String = stringResource(optionLabels.getValue(option))
