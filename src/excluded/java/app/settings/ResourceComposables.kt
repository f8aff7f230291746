/*
 * Maps an integer id to one fixed piece of Compose content for settings screens, so a single class
 * can serve as many different three-argument composable lambdas. Each call branches on id. Label
 * branches cast p1 to an enum or a count and return the localized string that the Composer looks
 * up. Button and indicator branches emit UI through TextDisplay or ShowIndicator and return Unit.
 * In those emitting branches the third argument is a change bitmask, which decides whether the
 * composer can skip the group. An instance holds no state beyond id, and the companion keeps one
 * shared instance for each id in use.
 */
package app.settings

import androidx.compose.runtime.Composer
import app.compose.material.TextDisplay
import app.core.stringResource
import app.functions.ComposableContent
import app.layout.ButtonScope
import app.palette.ThemeColor
import app.palette.ThemeMode
import app.settings2.AppLanguage
import app.settings2.ChargingCondition
import app.settings2.ImageIndexMode
import app.settings2.SyncEvent
import app.text.Scheme

/**
 * Composable content selected by [id]: option labels, button texts and theme color indicators.
 * Button contents are skipped when the composer reports no changes.
 */
class ResourceComposables(@JvmField val id: Int) : ComposableContent {
    /**
     * The result type depends on id: branches 0, 1, 2 and 18 through 21 return the looked-up
     * string, and every other branch returns Unit. Callers must use the id whose argument types
     * match, because every branch casts p1, p2 and p3 with as and throws ClassCastException on a
     * mismatch.
     */
    override fun invoke(p1: Any, p2: Any?, p3: Any?): Any? = when (id) {
        // Each label branch uses when as an expression over an enum, so it must stay exhaustive;
        // adding a constant to ThemeMode, ThemeColor, AppLanguage, ChargingCondition,
        // ImageIndexMode or SyncEvent stops compilation until a matching branch is added here.
        0 -> {
            val mode = p1 as ThemeMode
            val composer = p2 as Composer
            // The value of p3 is not read in the label branches, but the cast still requires it to
            // be a Number.
            p3 as Number
            when (mode) {
                ThemeMode.Light -> composer.stringResource(R.string.theme_mode_light)
                ThemeMode.Dark -> composer.stringResource(R.string.theme_mode_dark)
                ThemeMode.System -> composer.stringResource(R.string.theme_mode_system)
            }
        }
        1 -> {
            val color = p1 as ThemeColor
            val composer = p2 as Composer
            p3 as Number
            when (color) {
                ThemeColor.Blue -> composer.stringResource(R.string.theme_color_blue)
                ThemeColor.Green -> composer.stringResource(R.string.theme_color_green)
                ThemeColor.Purple -> composer.stringResource(R.string.theme_color_purple)
                ThemeColor.Amber -> composer.stringResource(R.string.theme_color_amber)
                ThemeColor.Teal -> composer.stringResource(R.string.theme_color_teal)
                ThemeColor.NeonGreenSwift -> composer.stringResource(R.string.theme_color_neon_green_swift)
                ThemeColor.OrangeEnigma -> composer.stringResource(R.string.theme_color_orange_enigma)
                ThemeColor.Mint -> composer.stringResource(R.string.theme_color_mint)
                ThemeColor.Indigo -> composer.stringResource(R.string.theme_color_indigo)
            }
        }
        2 -> {
            val language = p1 as AppLanguage
            val composer = p2 as Composer
            p3 as Number
            when (language) {
                AppLanguage.System -> composer.stringResource(R.string.language_system)
                AppLanguage.English -> composer.stringResource(R.string.language_english)
                AppLanguage.Chinese -> composer.stringResource(R.string.language_zh_cn)
                AppLanguage.ChineseTraditional -> composer.stringResource(R.string.language_zh_tw)
            }
        }
        // Branches 3 and 6 through 17 share one skip test and differ only in the string resource,
        // and 6 also uses Scheme.Emphasized. Ids 7, 8, 11 and 13 through 17 all render the same
        // action_cancel text.
        3 -> {
            val buttonScope = p1 as ButtonScope
            val composer = p2 as Composer
            // Skipping needs bit 0 clear and bit 4 set, and it also needs composer.skipping. For
            // example, with p3 = 16, 16 and 17 gives 16, so the branch skips when the composer
            // allows it. With p3 = 17 or p3 = 0 the result is not 16, so the text is always
            // emitted.
            if (((p3 as Number).toInt() and 0b10001 == 0b10000) && composer.skipping) {
                // Skipping leaves the previously composed text in place, so nothing is emitted and
                // the branch still returns Unit.
                composer.skipToGroupEnd()
            } else {
                TextDisplay(text = composer.stringResource(R.string.setting_sync_now), composer = composer)
            }
            Unit
        }
        // Branches 4 and 5 are identical. Unlike the button branches, they fold the ThemeColor
        // argument's own change state into the mask before the skip test.
        4 -> {
            val item = p1 as ThemeColor
            val composer = p2 as Composer
            val changed = (p3 as Number).toInt()
            var composerChanged = changed
            // Bits 1 and 2 of changed carry the caller's knowledge about item. When both are zero
            // the caller knew nothing, so the composer compares item with its stored value and
            // sets 4 if it differs or 2 if it matches.
            if ((changed and 6) == 0) {
                composerChanged = composerChanged or if (composer.changed(item)) 4 else 2
            }
            // The value 19 masks bits 0, 1 and 4, and 18 means bit 1 is set (item unchanged), bit
            // 0 is clear and bit 4 is set. For example, changed = 16 with an unchanged item
            // becomes 18, and 18 and 19 gives 18, so the branch may skip. If the item changed, the
            // mask becomes 20, and 20 and 19 gives 16, so ShowIndicator runs again.
            if ((composerChanged and 19 == 18) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // The indicator receives the color's key as its title and no modifier.
                ShowIndicator(optionTitle = item.key, modifier = null, composer = composer)
            }
            Unit
        }
        // This branch duplicates branch 4 step for step. The companion exposes it as a separate
        // instance, so a change here must be kept in step with branch 4 by hand.
        5 -> {
            val item = p1 as ThemeColor
            val composer = p2 as Composer
            val changed = (p3 as Number).toInt()
            var composerChanged = changed
            if ((changed and 6) == 0) {
                composerChanged = composerChanged or if (composer.changed(item)) 4 else 2
            }
            if ((composerChanged and 19 == 18) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                ShowIndicator(optionTitle = item.key, modifier = null, composer = composer)
            }
            Unit
        }
        6 -> {
            val buttonScope = p1 as ButtonScope
            val composer = p2 as Composer
            if (((p3 as Number).toInt() and 0b10001 == 0b10000) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Only this save button passes Scheme.Emphasized; the save button in branch 12
                // uses a different string resource and the default scheme.
                TextDisplay(
                    text = composer.stringResource(R.string.action_save_zh_cn),
                    scheme = Scheme.Emphasized,
                    composer = composer,
                )
            }
            Unit
        }
        7 -> {
            val buttonScope = p1 as ButtonScope
            val composer = p2 as Composer
            if (((p3 as Number).toInt() and 0b10001 == 0b10000) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                TextDisplay(text = composer.stringResource(R.string.action_cancel), composer = composer)
            }
            Unit
        }
        8 -> {
            val buttonScope = p1 as ButtonScope
            val composer = p2 as Composer
            if (((p3 as Number).toInt() and 0b10001 == 0b10000) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                TextDisplay(text = composer.stringResource(R.string.action_cancel), composer = composer)
            }
            Unit
        }
        9 -> {
            val buttonScope = p1 as ButtonScope
            val composer = p2 as Composer
            if (((p3 as Number).toInt() and 0b10001 == 0b10000) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                TextDisplay(
                    text = composer.stringResource(R.string.setting_data_backup_action_fill_provinces),
                    composer = composer,
                )
            }
            Unit
        }
        10 -> {
            val buttonScope = p1 as ButtonScope
            val composer = p2 as Composer
            if (((p3 as Number).toInt() and 0b10001 == 0b10000) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                TextDisplay(
                    text = composer.stringResource(R.string.setting_data_backup_action_fill_cities),
                    composer = composer,
                )
            }
            Unit
        }
        11 -> {
            val buttonScope = p1 as ButtonScope
            val composer = p2 as Composer
            if (((p3 as Number).toInt() and 0b10001 == 0b10000) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                TextDisplay(text = composer.stringResource(R.string.action_cancel), composer = composer)
            }
            Unit
        }
        12 -> {
            val buttonScope = p1 as ButtonScope
            val composer = p2 as Composer
            if (((p3 as Number).toInt() and 0b10001 == 0b10000) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                TextDisplay(text = composer.stringResource(R.string.action_save_zh_tw), composer = composer)
            }
            Unit
        }
        13 -> {
            val buttonScope = p1 as ButtonScope
            val composer = p2 as Composer
            if (((p3 as Number).toInt() and 0b10001 == 0b10000) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                TextDisplay(text = composer.stringResource(R.string.action_cancel), composer = composer)
            }
            Unit
        }
        14 -> {
            val buttonScope = p1 as ButtonScope
            val composer = p2 as Composer
            if (((p3 as Number).toInt() and 0b10001 == 0b10000) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                TextDisplay(text = composer.stringResource(R.string.action_cancel), composer = composer)
            }
            Unit
        }
        15 -> {
            val buttonScope = p1 as ButtonScope
            val composer = p2 as Composer
            if (((p3 as Number).toInt() and 0b10001 == 0b10000) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                TextDisplay(text = composer.stringResource(R.string.action_cancel), composer = composer)
            }
            Unit
        }
        16 -> {
            val buttonScope = p1 as ButtonScope
            val composer = p2 as Composer
            if (((p3 as Number).toInt() and 0b10001 == 0b10000) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                TextDisplay(text = composer.stringResource(R.string.action_cancel), composer = composer)
            }
            Unit
        }
        17 -> {
            val buttonScope = p1 as ButtonScope
            val composer = p2 as Composer
            if (((p3 as Number).toInt() and 0b10001 == 0b10000) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                TextDisplay(text = composer.stringResource(R.string.action_cancel), composer = composer)
            }
            Unit
        }
        // p1 is a count converted with toInt, so a Long or Double count is truncated to Int before
        // formatting.
        18 -> {
            val count = (p1 as Number).toInt()
            val composer = p2 as Composer
            p3 as Number
            // The count is passed as the single format argument of setting_sync_scheduled_at. For
            // example, a count of 3 fills the string's first placeholder with 3.
            composer.stringResource(R.string.setting_sync_scheduled_at, arrayOf<Any>(count))
        }
        19 -> {
            val condition = p1 as ChargingCondition
            val composer = p2 as Composer
            p3 as Number
            when (condition) {
                ChargingCondition.OFF -> composer.stringResource(R.string.index_mode_off)
                ChargingCondition.ON -> composer.stringResource(R.string.index_mode_on)
                ChargingCondition.CHARGING_ONLY -> composer.stringResource(R.string.index_mode_charging_only)
            }
        }
        // The Auto image index mode reuses the theme_mode_auto string rather than a string of its
        // own.
        20 -> {
            val indexMode = p1 as ImageIndexMode
            val composer = p2 as Composer
            p3 as Number
            when (indexMode) {
                ImageIndexMode.Local -> composer.stringResource(R.string.image_provider_local)
                ImageIndexMode.Remote -> composer.stringResource(R.string.image_provider_remote)
                ImageIndexMode.Auto -> composer.stringResource(R.string.theme_mode_auto)
            }
        }
        else -> {
            // Every id not matched above reaches this branch, including negative ids and ids above
            // 21, and the branch treats p1 as a SyncEvent. The companion reaches it only through
            // id 21.
            val event = p1 as SyncEvent
            val composer = p2 as Composer
            p3 as Number
            when (event) {
                SyncEvent.Summary -> composer.stringResource(R.string.setting_sync_strategy_daily)
                SyncEvent.Items -> composer.stringResource(R.string.setting_sync_strategy_immediate)
            }
        }
    }

    /**
     * Each field is built once when the class loads. Callers share these instances instead of
     * allocating new ones, which is possible because an instance carries nothing but its id.
     */
    companion object {
        @JvmField val syncNowButtonContent: ResourceComposables = ResourceComposables(3)
        @JvmField val themeModeLabel: ResourceComposables = ResourceComposables(0)
        @JvmField val saveButtonContent: ResourceComposables = ResourceComposables(12)
        /**
         * The ordinal names of the cancel fields follow no fixed relation to their ids; for
         * example, sixth is 15 and second is 8. Look up a field by its id, not by its name.
         */
        @JvmField val sixthCancelButtonContent: ResourceComposables = ResourceComposables(15)
        @JvmField val saveTextButtonContent: ResourceComposables = ResourceComposables(6)
        @JvmField val fillProvincesButtonContent: ResourceComposables = ResourceComposables(9)
        @JvmField val seventhCancelButtonContent: ResourceComposables = ResourceComposables(16)
        @JvmField val fourthCancelButtonContent: ResourceComposables = ResourceComposables(13)
        @JvmField val eighthCancelButtonContent: ResourceComposables = ResourceComposables(17)
        @JvmField val fillCitiesButtonContent: ResourceComposables = ResourceComposables(10)
        @JvmField val themeColorLabel: ResourceComposables = ResourceComposables(1)
        @JvmField val cancelButtonContent: ResourceComposables = ResourceComposables(7)
        @JvmField val syncScheduledAtLabel: ResourceComposables = ResourceComposables(18)
        @JvmField val chargingConditionLabel: ResourceComposables = ResourceComposables(19)
        @JvmField val syncEventLabel: ResourceComposables = ResourceComposables(21)
        @JvmField val imageIndexModeLabel: ResourceComposables = ResourceComposables(20)
        @JvmField val languageLabel: ResourceComposables = ResourceComposables(2)
        @JvmField val thirdCancelButtonContent: ResourceComposables = ResourceComposables(11)
        @JvmField val fifthCancelButtonContent: ResourceComposables = ResourceComposables(14)
        @JvmField val secondCancelButtonContent: ResourceComposables = ResourceComposables(8)
        /**
         * Despite the different names, this field and themeColorIndicator run identical code,
         * because branches 4 and 5 do the same work.
         */
        @JvmField val secondThemeColorIndicator: ResourceComposables = ResourceComposables(5)
        @JvmField val themeColorIndicator: ResourceComposables = ResourceComposables(4)
    }
}
