/*
 * Draws the rows of one settings card as a composable lambda that gets the card scope, the
 * composer and the caller's change flags. The five State fields are read by position, and
 * pageIndex decides their types. On page 0 they are the theme mode, dynamic color flag, theme
 * color, app language and collapse flag; on any other page they are the record modes of five
 * platforms. Each row pairs its current value with a setter on store, wrapped in an adapter that
 * is remembered in the composition and rebuilt only when store changes. Reading each State's value
 * during composition makes the card recompose when that value changes.
 */
package app.settings

import app.R
import app.backup.SettingsViewModel
import app.core.StringResources
import app.palette.ThemeColor
import app.palette.ThemeMode
import app.settings.bridge.SettingsCallbackAdapter
import app.settings2.AppLanguage
import app.settings2.BlueskyRecordMode
import app.settings2.RedditRecordMode
import app.settings2.ThreadsRecordMode
import app.settings2.TweetRecordMode
import app.settings2.WeiboRecordMode
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import kotlin.reflect.KFunction
import z.w_2

/**
 * Settings sub page content: index 0 shows the theme, language and list options,
 * any other index shows the record mode of each platform.
 */
class SettingsSubPageContent2(
    val store: SettingsViewModel,
    val primaryState: State<Any>,
    val secondaryState: State<Any>,
    val tertiaryState: State<Any>,
    val quaternaryState: State<Any>,
    val quinaryState: State<Any>,
    val pageIndex: Int,
) : (w_2, Composer, Int) -> Unit {
    /**
     * Callers must pass the states in the order the chosen branch expects. A value of another type
     * makes the matching as cast throw ClassCastException during composition.
     */
    override fun invoke(cardScope: w_2, composer: Composer, changed: Int) {
        // Only exactly 0 shows the appearance page. 1, any larger value and any negative value all
        // show the record mode page, since the else branch has no range check.
        when (pageIndex) {
            0 -> {
                // Nothing changed since the last composition: skip the group.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    // Skipping leaves the rows from the previous composition in place, so on this
                    // pass no string is looked up, no state value is read and no callback is
                    // touched.
                    composer.skipToGroupEnd()
                } else {
                    // Only the three listed modes are offered, in the order system, light, dark.
                    // The current value comes from primaryState and the setter from the remembered
                    // adapter built below.
                    ShowOptionPicker(
                        StringResources.getString(R.string.theme_mode, composer),
                        primaryState.value as ThemeMode,
                        listOf(ThemeMode.SYSTEM, ThemeMode.LIGHT, ThemeMode.DARK),
                        ResourceComposables.statusLabel,
                        composer.startReplaceableGroup(850813280).let {
                            // Every setter in this class is built the same way. A replaceable
                            // group brackets a remember step keyed on store, so the callback
                            // survives recompositions and is replaced only when a different view
                            // model is passed in.
                            val state = store
                            // changed compares store with the value that the previous composition
                            // kept in this slot and records the new one. It must run on every pass
                            // so the slot positions stay aligned.
                            val changedState = composer.changed(state)
                            var rememberedValue = composer.rememberedValue()
                            val empty = Composer.Empty
                            // Two cases rebuild the adapter: the first composition, when the slot
                            // still holds Composer.Empty, and any pass where a new store instance
                            // arrived. Otherwise the instance from the earlier pass is reused.
                            if (changedState or (rememberedValue === empty)) {
                                // The adapter is given store, the view model class, the setter's
                                // name and its JVM signature, which together point it at
                                // setThemeMode on that view model.
                                rememberedValue = SettingsCallbackAdapter(1, state, SettingsViewModel::class.java, "setThemeMode", "setThemeMode(Lcom/dalvalor/indexrecord/ui/theme/ThemeMode;)V", 0, 6)
                                // Writing the new adapter into the slot lets the next composition
                                // find it through rememberedValue instead of allocating another.
                                composer.updateRememberedValue(rememberedValue)
                            }
                            // The remembered value comes back untyped, so it is cast to KFunction
                            // here and, after the group closes, to the one-argument setter type
                            // the picker takes. Both casts rely on the adapter implementing these
                            // types.
                            rememberedValue as KFunction<*>
                        }.let {
                            // Closing the group before the picker is called keeps the picker's own
                            // slots outside the remember group. This call pairs with the start
                            // call that opened the group.
                            composer.endReplaceableGroup()
                            it as (ThemeMode) -> Unit
                        },
                        false,
                        null,
                        null,
                        composer,
                        384, 224
                    )
                    val monetTitle = StringResources.getString(R.string.monet_dynamic_color, composer)
                    val monetDescription = StringResources.getString(R.string.monet_dynamic_color_description, composer)
                    // This switch and the theme color picker below both read secondaryState, so a
                    // change in that one value updates both rows in the same recomposition.
                    ShowSwitchItem(
                        monetTitle,
                        secondaryState.value as Boolean,
                        composer.startReplaceableGroup(850822664).let {
                            val state = store
                            val changedState = composer.changed(state)
                            var rememberedValue = composer.rememberedValue()
                            val empty = Composer.Empty
                            if (changedState or (rememberedValue === empty)) {
                                rememberedValue = SettingsCallbackAdapter(1, state, SettingsViewModel::class.java, "setMonetDynamicColor", "setMonetDynamicColor(Z)V", 0, 7)
                                composer.updateRememberedValue(rememberedValue)
                            }
                            rememberedValue as KFunction<*>
                        }.let {
                            composer.endReplaceableGroup()
                            it as (Boolean) -> Unit
                        },
                        null,
                        monetDescription,
                        composer,
                        0, 8
                    )
                    // Unlike the other pickers, this one offers ThemeColor.entries, so every
                    // constant of that enum is listed in declaration order. A new constant shows
                    // up here without any change to this code.
                    ShowOptionPicker(
                        StringResources.getString(R.string.theme_color, composer),
                        tertiaryState.value as ThemeColor,
                        ThemeColor.entries,
                        ResourceComposables.filterLabel,
                        composer.startReplaceableGroup(850866305).let {
                            val state = store
                            val changedState = composer.changed(state)
                            var rememberedValue = composer.rememberedValue()
                            val empty = Composer.Empty
                            if (changedState or (rememberedValue === empty)) {
                                rememberedValue = SettingsCallbackAdapter(1, state, SettingsViewModel::class.java, "setThemeColor", "setThemeColor(Lcom/dalvalor/indexrecord/ui/theme/ThemeColor;)V", 0, 8)
                                composer.updateRememberedValue(rememberedValue)
                            }
                            rememberedValue as KFunction<*>
                        }.let {
                            composer.endReplaceableGroup()
                            it as (ThemeColor) -> Unit
                        },
                        // The theme color is only selectable while the dynamic color is off.
                        !(secondaryState.value as Boolean),
                        SecondaryComposables.lambda0,
                        SecondaryComposables.lambda1,
                        composer,
                        14155776, 0
                    )
                    // Four languages are offered, in the order system, simplified Chinese,
                    // traditional Chinese, English. An AppLanguage constant missing from this list
                    // is not offered here.
                    ShowOptionPicker(
                        StringResources.getString(R.string.app_language, composer),
                        quaternaryState.value as AppLanguage,
                        listOf(AppLanguage.SYSTEM, AppLanguage.SIMPLIFIED_CHINESE, AppLanguage.TRADITIONAL_CHINESE, AppLanguage.ENGLISH),
                        ResourceComposables.enumLabel,
                        composer.startReplaceableGroup(850894210).let {
                            val state = store
                            val changedState = composer.changed(state)
                            var rememberedValue = composer.rememberedValue()
                            val empty = Composer.Empty
                            if (changedState or (rememberedValue === empty)) {
                                rememberedValue = SettingsCallbackAdapter(1, state, SettingsViewModel::class.java, "setAppLanguage", "setAppLanguage(Lcom/dalvalor/indexrecord/settings/AppLanguage;)V", 0, 9)
                                composer.updateRememberedValue(rememberedValue)
                            }
                            rememberedValue as KFunction<*>
                        }.let {
                            composer.endReplaceableGroup()
                            it as (AppLanguage) -> Unit
                        },
                        false,
                        null,
                        null,
                        composer,
                        384, 224
                    )
                    // Unlike the dynamic color switch, this row has no description text: both
                    // optional arguments are passed as null.
                    ShowSwitchItem(
                        StringResources.getString(R.string.collapse_multiple_items, composer),
                        quinaryState.value as Boolean,
                        composer.startReplaceableGroup(850900972).let {
                            val state = store
                            val changedState = composer.changed(state)
                            var rememberedValue = composer.rememberedValue()
                            val empty = Composer.Empty
                            if (changedState or (rememberedValue === empty)) {
                                rememberedValue = SettingsCallbackAdapter(1, state, SettingsViewModel::class.java, "setCollapseMultipleItems", "setCollapseMultipleItems(Z)V", 0, 10)
                                composer.updateRememberedValue(rememberedValue)
                            }
                            rememberedValue as KFunction<*>
                        }.let {
                            composer.endReplaceableGroup()
                            it as (Boolean) -> Unit
                        },
                        null, null,
                        composer,
                        0, 24
                    )
                }
            }
            else -> {
                // Nothing changed since the last composition: skip the group.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    // Same skip rule as page 0: the record mode rows stay as they were emitted on
                    // the last pass.
                    composer.skipToGroupEnd()
                } else {
                    // The title and summary are looked up once and shared by all five record mode
                    // rows through SettingOption. This avoids five identical resource lookups per
                    // pass.
                    val titleString = StringResources.getString(R.string.post_record_mode, composer)
                    val summaryString = StringResources.getString(R.string.post_record_mode_summary, composer)
                    // Each platform offers exactly two modes, push then read. The SettingOption
                    // index runs from 0 to 4 in row order: Twitter is 0 here, followed by Weibo,
                    // Threads, Reddit and Bluesky.
                    ShowOptionPicker(
                        StringResources.getString(R.string.post_record_twitter, composer),
                        primaryState.value as TweetRecordMode,
                        listOf(TweetRecordMode.PUSH, TweetRecordMode.READ),
                        SettingOption(titleString, 0, summaryString),
                        composer.startReplaceableGroup(355346003).let {
                            val state = store
                            val changedState = composer.changed(state)
                            var rememberedValue = composer.rememberedValue()
                            val empty = Composer.Empty
                            if (changedState or (rememberedValue === empty)) {
                                // Setters on this page use the same remember pattern as page 0.
                                // Each row's adapter names its own platform setter on store.
                                rememberedValue = SettingsCallbackAdapter(1, state, SettingsViewModel::class.java, "setTweetRecordMode", "setTweetRecordMode(Lcom/dalvalor/indexrecord/settings/TweetRecordMode;)V", 0, 14)
                                composer.updateRememberedValue(rememberedValue)
                            }
                            rememberedValue as KFunction<*>
                        }.let {
                            composer.endReplaceableGroup()
                            it as (TweetRecordMode) -> Unit
                        },
                        false,
                        null,
                        null,
                        composer,
                        384, 224
                    )
                    // On page 0, secondaryState is read as a Boolean. Here it must hold a
                    // WeiboRecordMode, because the same field carries a different type on each
                    // page.
                    ShowOptionPicker(
                        StringResources.getString(R.string.post_record_weibo, composer),
                        secondaryState.value as WeiboRecordMode,
                        listOf(WeiboRecordMode.PUSH, WeiboRecordMode.READ),
                        SettingOption(titleString, 1, summaryString),
                        composer.startReplaceableGroup(355357811).let {
                            val state = store
                            val changedState = composer.changed(state)
                            var rememberedValue = composer.rememberedValue()
                            val empty = Composer.Empty
                            if (changedState or (rememberedValue === empty)) {
                                rememberedValue = SettingsCallbackAdapter(1, state, SettingsViewModel::class.java, "setWeiboRecordMode", "setWeiboRecordMode(Lcom/dalvalor/indexrecord/settings/WeiboRecordMode;)V", 0, 15)
                                composer.updateRememberedValue(rememberedValue)
                            }
                            rememberedValue as KFunction<*>
                        }.let {
                            composer.endReplaceableGroup()
                            it as (WeiboRecordMode) -> Unit
                        },
                        false,
                        null,
                        null,
                        composer,
                        384, 224
                    )
                    // tertiaryState is read as ThreadsRecordMode on this page. Index 2 keeps this
                    // row third under the shared title.
                    ShowOptionPicker(
                        StringResources.getString(R.string.post_record_threads, composer),
                        tertiaryState.value as ThreadsRecordMode,
                        listOf(ThreadsRecordMode.PUSH, ThreadsRecordMode.READ),
                        SettingOption(titleString, 2, summaryString),
                        composer.startReplaceableGroup(355369941).let {
                            val state = store
                            val changedState = composer.changed(state)
                            var rememberedValue = composer.rememberedValue()
                            val empty = Composer.Empty
                            if (changedState or (rememberedValue === empty)) {
                                rememberedValue = SettingsCallbackAdapter(1, state, SettingsViewModel::class.java, "setThreadsRecordMode", "setThreadsRecordMode(Lcom/dalvalor/indexrecord/settings/ThreadsRecordMode;)V", 0, 16)
                                composer.updateRememberedValue(rememberedValue)
                            }
                            rememberedValue as KFunction<*>
                        }.let {
                            composer.endReplaceableGroup()
                            it as (ThreadsRecordMode) -> Unit
                        },
                        false,
                        null,
                        null,
                        composer,
                        384, 224
                    )
                    // quaternaryState holds the Reddit mode on this page and takes index 3 under
                    // the shared title.
                    ShowOptionPicker(
                        StringResources.getString(R.string.post_record_reddit, composer),
                        quaternaryState.value as RedditRecordMode,
                        listOf(RedditRecordMode.PUSH, RedditRecordMode.READ),
                        SettingOption(titleString, 3, summaryString),
                        composer.startReplaceableGroup(355381972).let {
                            val state = store
                            val changedState = composer.changed(state)
                            var rememberedValue = composer.rememberedValue()
                            val empty = Composer.Empty
                            if (changedState or (rememberedValue === empty)) {
                                rememberedValue = SettingsCallbackAdapter(1, state, SettingsViewModel::class.java, "setRedditRecordMode", "setRedditRecordMode(Lcom/dalvalor/indexrecord/settings/RedditRecordMode;)V", 0, 17)
                                composer.updateRememberedValue(rememberedValue)
                            }
                            rememberedValue as KFunction<*>
                        }.let {
                            composer.endReplaceableGroup()
                            it as (RedditRecordMode) -> Unit
                        },
                        false,
                        null,
                        null,
                        composer,
                        384, 224
                    )
                    // The Bluesky row comes last. It reads quinaryState with index 4, and no rows
                    // follow it in the card.
                    ShowOptionPicker(
                        StringResources.getString(R.string.post_record_bluesky, composer),
                        quinaryState.value as BlueskyRecordMode,
                        listOf(BlueskyRecordMode.PUSH, BlueskyRecordMode.READ),
                        SettingOption(titleString, 4, summaryString),
                        composer.startReplaceableGroup(355394133).let {
                            val state = store
                            val changedState = composer.changed(state)
                            var rememberedValue = composer.rememberedValue()
                            val empty = Composer.Empty
                            if (changedState or (rememberedValue === empty)) {
                                rememberedValue = SettingsCallbackAdapter(1, state, SettingsViewModel::class.java, "setBlueskyRecordMode", "setBlueskyRecordMode(Lcom/dalvalor/indexrecord/settings/BlueskyRecordMode;)V", 0, 13)
                                composer.updateRememberedValue(rememberedValue)
                            }
                            rememberedValue as KFunction<*>
                        }.let {
                            composer.endReplaceableGroup()
                            it as (BlueskyRecordMode) -> Unit
                        },
                        false,
                        null,
                        null,
                        composer,
                        384, 224
                    )
                }
            }
        }
    }
}
