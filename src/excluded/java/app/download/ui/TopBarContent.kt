/*
 * Renders one of two pieces of top-bar content from the same pair of a0_2 fields, with kind
 * choosing which. For kind 0, title.value is cast to SearchIndexingState and shown in a
 * ProgressCard whose action wraps navigation, followed by a spacer. For any other kind, a
 * topAppBar is emitted only while navigation.value is a non-null HistoryDiffState, and both its
 * action and its MainScreenSlots content are built from title. The two branches therefore use
 * title and navigation in opposite roles.
 */
package app.download.ui

import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.j_2
import app.backup.HistoryDiffState
import app.compose.material.AppThemeAccess
import app.lambdas.ItemLookupFactory
import app.search.SearchIndexingState
import app.settings.StateSetterAction
import app.stats.StorageScreenKt
import app.ui.content.MainScreenSlots
import composable.ComposableLambdaKt
import functions.ClickAction
import functions.ComposableContent
import layout.ButtonScope
import layout.ColumnKt
import layout.SizeModifiers
import ui.ModifierCompanion

/**
 * [kind] 0 renders the actions of the main top app bar, any other value
 * those of the detail top app bar.
 */
class TopBarContent(
    val kind: Int,
    val title: a0_2,
    val navigation: a0_2
) : ComposableContent {
    /**
     * Returns Unit on every path; receiver must be a ButtonScope and composer0 an H_2, or the
     * casts throw.
     */
    override fun invoke(receiver: Any?, composer0: Any?, intParam2: Any?): Any {
        if (kind != 0) {
            val buttonScope = receiver as ButtonScope
            val composer = composer0 as H_2
            // Skip when the inputs are unchanged and the composer may skip
            if (((intParam2 as Number).toInt() and 17) == 16 && composer.z()) {
                // Skipped when intParam2 and 17 equals 16 and z() returns true, e.g. intParam2 of
                // 16; 17 always renders.
                composer.R()
            } else {
                // A null HistoryDiffState emits nothing at all for this pass, while a non-null
                // value of another type makes the cast throw.
                if ((this.navigation.value as HistoryDiffState?) != null) {
                    composer.X(336175174)
                    val changed = composer.f(this.title)
                    var formattedRuleTypeLabel = composer.L()
                    // Unlike the other stored actions in these files, this one is rebuilt when
                    // f(title) returns true as well as when L() returns j_2.a itself.
                    if (changed || formattedRuleTypeLabel === j_2.a) {
                        val nextStrongToggleLabel = StateSetterAction(27, this.title)
                        composer.i0(nextStrongToggleLabel)
                        formattedRuleTypeLabel = nextStrongToggleLabel as Any
                    }
                    composer.p(false)
                    AppThemeAccess.topAppBar(
                        formattedRuleTypeLabel as ClickAction,
                        null, false, null, null, null,
                        ComposableLambdaKt.composableLambda(
                            1099743862, MainScreenSlots(3, this.title), composer
                        ),
                        composer,
                        805306368, 510,
                    )
                }
            }
            return Unit

        } else {
            val buttonScope2 = receiver as ButtonScope
            val composer2 = composer0 as H_2
            // Skip when the inputs are unchanged and the composer may skip
            if (((intParam2 as Number).toInt() and 17) == 16 && composer2.z()) {
                composer2.R()
            } else {
                // title.value must be a non-null SearchIndexingState, or this cast throws before
                // X(681882847) is reached.
                val searchIndexingState = this.title.value as SearchIndexingState
                composer2.X(681882847)
                var forwardWithResult = composer2.L()
                // Built once from navigation with tag 25 and reused while L() returns anything
                // other than j_2.a.
                if (forwardWithResult === j_2.a) {
                    val itemLookup2 = ItemLookupFactory(25, this.navigation)
                    composer2.i0(itemLookup2)
                    forwardWithResult = itemLookup2 as Any
                }
                composer2.p(false)
                StorageScreenKt.ProgressCard(searchIndexingState, forwardWithResult as ClickAction, composer2, 48)
                // The spacer follows the ProgressCard on every non-skipped pass of this branch.
                ColumnKt.spacer(
                    composer2,
                    SizeModifiers.fixedSize(ModifierCompanion, 12),
                )
            }
            return Unit
        }
    }
}
