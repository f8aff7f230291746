/*
 * Renders a single toggle section inside a LazyItemScope in the same shape as the ListSectionItem
 * branches: a button whose content is a ScreenContentLambda over label, then a SwitchRow whose
 * content is a ScreenRenderer over state and callback. hidden alone decides the button's first
 * argument. Both click actions are ItemLookupFactory objects, with tags 23 and 24, around the one
 * expanded object, whose value also supplies the switch's first argument.
 */
package app.download.ui

import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.p_2
import app.compose.material.ButtonKt
import app.compose.material.SwitchRow
import app.lambdas.ItemLookupFactory
import app.lambdas.LazyItemScope
import app.search.SearchFilter
import app.ui.content.ScreenContentLambda
import app.ui.content.ScreenRenderer
import composable.ComposableLambdaKt
import functions.ClickAction
import functions.ClickCallback
import functions.ComposableContent
import layout.LayoutFactory
import node.ComposeNodeSetters
import ui.Alignments
import ui.ModifierCompanion
import ui.ModifierComposer

/**
 * Unlike ListSectionItem there is no kind switch and no items list; the SearchFilter is only
 * forwarded to ScreenRenderer together with callback.
 */
class ToggleSectionItem(
    val hidden: Boolean,
    val expanded: a0_2,
    val label: String,
    val state: SearchFilter,
    val callback: ClickCallback,
) : ComposableContent {
    /**
     * Returns Unit on every path; receiver must be a LazyItemScope and composer0 an H_2, or the
     * casts throw.
     */
    override fun invoke(receiver: Any?, composer0: Any?, intParam2: Any?): Any {
        val lazyItemScope = receiver as LazyItemScope
        val composer = composer0 as H_2
        // Skip when the inputs are unchanged and the composer may skip
        if (((intParam2 as Number).toInt() and 17) == 16 && composer.z()) {
            // Reached only when intParam2 and 17 equals 16 and z() returns true: 48 and 17 = 16
            // can skip, while 49 and 17 = 17 always renders.
            composer.R()
        } else {
            val companion = ModifierCompanion
            val localMeasurePolicy = LayoutFactory.measurePolicy(Alignments.contentAlignment, false)
            val compoundKeyHash = composer.T.hashCode()
            val provision = composer.l()
            val materializedModifier = ModifierComposer.materialize(composer, companion)
            val factory = ComposeNodeSetters.nodeFactory
            composer.b0()
            // Create the node while inserting, otherwise reuse the current one
            if (composer.S) composer.k(factory) else composer.l0()
            p_2.G(composer, ComposeNodeSetters.setMeasurePolicy, localMeasurePolicy)
            p_2.G(composer, ComposeNodeSetters.setCompositionLocals, provision)
            p_2.G(composer, ComposeNodeSetters.setCompositeKeyHash, compoundKeyHash as Any)
            p_2.C(composer, ComposeNodeSetters.initializeNode)
            p_2.G(composer, ComposeNodeSetters.setModifier, materializedModifier)
            // hidden true gives false as the button's first argument, and hidden false gives true.
            val isEnabled = this.hidden.not()
            composer.X(87092214)
            var formattedRuleTypeLabel = composer.L()
            val empty = j_2.a
            val state = this.expanded
            // A fresh ItemLookupFactory(23, expanded) is built only when L() returns j_2.a itself;
            // any other stored value is reused, whatever expanded this instance holds.
            if (formattedRuleTypeLabel === empty) {
                val itemLookup = ItemLookupFactory(23, state)
                composer.i0(itemLookup)
                formattedRuleTypeLabel = itemLookup as Any
            }
            composer.p(false)
            ButtonKt.button(
                isEnabled,
                formattedRuleTypeLabel as ClickAction,
                ComposableLambdaKt.composableLambda(
                    -2136841492,
                    ScreenContentLambda(this.label, 11),
                    composer,
                ),
                null, false, null, ImageIndexMode.toggleButtonSlot, null, null, null, null, null, null, composer, 1573296, 16312,
            )
            // expanded.value must be a non-null Boolean, or this cast throws.
            val toggle = (state.value as Boolean)
            composer.X(87109111)
            var nextStrongToggleLabel = composer.L()
            val empty2 = j_2.a
            if (nextStrongToggleLabel === empty2) {
                val itemLookup2 = ItemLookupFactory(24, state)
                composer.i0(itemLookup2)
                nextStrongToggleLabel = itemLookup2 as Any
            }
            composer.p(false)
            // The third argument is null here, where ListSectionItem passes a sizeIn modifier, and
            // the trailing flags are 48 and 2044 instead of 432 and 2040.
            SwitchRow.render(
                toggle,
                nextStrongToggleLabel as ClickAction,
                null,
                0L, null, null, null, 0L, 0.0f, 0.0f,
                ComposableLambdaKt.composableLambda(
                    1786454366,
                    ScreenRenderer(this.state, 6, this.callback),
                    composer,
                ),
                composer,
                48, 2044,
            )
            composer.p(true)
        }
        return Unit
    }
}
