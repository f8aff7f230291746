/*
 * Renders three fixed composable slots chosen by the kind field: kind 0 shows the stats
 * placeholder, kind 1 a 32-unit spacer, and any other kind a full-width card body with a title
 * line and a muted explanatory line. The companion holds one shared instance per kind, so callers
 * pass ITEM_PLACEHOLDER, ITEM_SPACED or ITEM_CARD rather than building renderers. Every branch
 * applies the same test to the changed argument before emitting anything and calls composer.R()
 * otherwise.
 */
package app.ui

import androidx.compose.runtime.H_2
import app.compose.font.AppLanguage
import app.compose.layout.ArrangementPresets
import app.compose.layout.BoxKt
import app.compose.layout.CardScope
import app.compose.layout.ColumnKt
import app.compose.layout.SizeModifiers
import app.compose.material.TextDisplay
import app.compose.material.ThemeLocals
import app.compose.material.ThemeValues
import app.compose.modifier.Alignments
import app.compose.modifier.ModifierCompanion
import app.compose.modifier.ModifierComposer
import app.compose.node.ComposeNodeSetters
import app.lambdas.LazyItemScope
import app.stats.StatsPlaceholder

/**
 * kind selects the branch in invoke, and every value other than 0 and 1 reaches the card branch.
 */
class ContentRenderer(
    @JvmField val kind: Int
) : Function3<Any?, Any?, Any?, Any?> {

    companion object {
        @JvmField
        val ITEM_PLACEHOLDER = ContentRenderer(0)

        @JvmField
        val ITEM_SPACED = ContentRenderer(1)

        @JvmField
        val ITEM_CARD = ContentRenderer(2)
    }

    /**
     * The arguments arrive untyped and are cast per branch: the scope must be a LazyItemScope for
     * kinds 0 and 1 but a CardScope otherwise, or the cast throws.
     */
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (this.kind) {
            0 -> {
                scope as LazyItemScope
                val composer = composerArg as H_2
                // Content is emitted whenever (changed and 17) differs from 16, so changed 17
                // gives 17 and changed 0 gives 0; only when the result is exactly 16, as for
                // changed 16 or 48, does composer.z() decide.
                if (((changedArg as Number).toInt() and 17) != 16 || !composer.z()) {
                    StatsPlaceholder.show(0, composer)
                } else {
                    composer.R()
                }
                return Unit
            }
            1 -> {
                scope as LazyItemScope
                val composer = composerArg as H_2
                if (((changedArg as Number).toInt() and 17) != 16 || !composer.z()) {
                    ColumnKt.spacer(composer, SizeModifiers.height(ModifierCompanion.INSTANCE, 32))
                } else {
                    composer.R()
                }
                return Unit
            }
            else -> {
                scope as CardScope
                val composer = composerArg as H_2
                if (((changedArg as Number).toInt() and 17) != 16 || !composer.z()) {
                    val modifier = ModifierCompanion.INSTANCE
                    val paddedModifier = ColumnKt.padding(SizeModifiers.fillWidth(modifier, 1.0f), 20)
                    val alignment = Alignments.columnAlignment
                    val measurePolicy = BoxKt.columnMeasurePolicy(ArrangementPresets.vertical, alignment, composer, 48)
                    // Long.hashCode folds the 64-bit value into an int by xoring its two halves,
                    // so a T of 0x1_0000_0002 yields 1 xor 2, which is 3.
                    val hashCode = java.lang.Long.hashCode(composer.T)
                    val localMap = composer.l()
                    val materialized = ModifierComposer.materialize(composer, paddedModifier)
                    val factory = ComposeNodeSetters.nodeConstructor
                    composer.b0()
                    // a new node is created while inserting, an existing one is reused otherwise
                    if (composer.S) {
                        composer.k(factory)
                    } else {
                        composer.l0()
                    }
                    // The measure policy, local map, key hash and modifier are set in this order,
                    // after the node call above and before any child text is rendered into it.
                    androidx.compose.runtime.p_2.G(composer, ComposeNodeSetters.setMeasurePolicy, measurePolicy)
                    androidx.compose.runtime.p_2.G(composer, ComposeNodeSetters.setLocalMap, localMap)
                    val boxedHash: Int? = hashCode
                    androidx.compose.runtime.p_2.G(composer, ComposeNodeSetters.setCompositeKeyHash, boxedHash)
                    androidx.compose.runtime.p_2.C(composer, ComposeNodeSetters.applyKeyHash)
                    androidx.compose.runtime.p_2.G(composer, ComposeNodeSetters.setModifier, materialized)
                    val themeLocal = ThemeLocals.localTheme
                    val titleStyle = (composer.j(themeLocal) as ThemeValues).typography.titleStyle
                    val weight = AppLanguage.emphasis
                    // The title uses the theme's title style, primary text colour and the
                    // AppLanguage emphasis weight; the body below uses the body style and
                    // secondary colour with no weight override.
                    TextDisplay.render("暂无相关短评或讨论", null, (composer.j(themeLocal) as ThemeValues).colors.primaryText, 0L, weight, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 1572870, 0, 131002)
                    ColumnKt.spacer(composer, SizeModifiers.height(modifier, 4))
                    val bodyStyle = (composer.j(themeLocal) as ThemeValues).typography.bodyStyle
                    TextDisplay.render("在豆瓣 App 中浏览该条目的短评、长评或讨论帖子即可自动收录归档", null, (composer.j(themeLocal) as ThemeValues).colors.secondaryText, 0L, null, 0L, null, 0L, 0, false, 0, 0, bodyStyle, composer, 6, 0, 131066)
                    composer.p(true)
                } else {
                    composer.R()
                }
                return Unit
            }
        }
    }
}
