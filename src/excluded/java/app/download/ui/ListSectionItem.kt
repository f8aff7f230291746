/*
 * Renders one filter section inside a LazyItemScope: a button whose content lambda wraps title,
 * followed by a SwitchRow whose content is a FilterDropdownContent built from items, state and
 * callback. kind picks between two near-identical branches. They differ in which SearchFilter list
 * decides the button's first argument, in the ImageIndexMode slot, in the ScreenContentLambda and
 * ItemLookupFactory tags, and in the kind passed on to FilterDropdownContent. In both branches the
 * button action and the switch action are ItemLookupFactory objects around the same expanded
 * object, and the switch's first argument is read from expanded.value on each non-skipped pass.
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
import composable.ComposableLambdaKt
import functions.ClickAction
import functions.ClickCallback
import functions.ComposableContent
import layout.LayoutFactory
import layout.SizeModifiers
import node.ComposeNodeSetters
import ui.Alignments
import ui.ModifierCompanion
import ui.ModifierComposer

/**
 * [kind] 0 builds the section for [SearchFilter.platforms], any other value
 * the one for [SearchFilter.types].
 */
class ListSectionItem(
    val state: SearchFilter,
    val expanded: a0_2,
    val title: String,
    val items: List<*>,
    val callback: ClickCallback,
    val kind: Int,
) : ComposableContent {
    /**
     * Returns Unit on every path, the R() path included; receiver must be a LazyItemScope and
     * composer0 an H_2, or the casts throw before anything is emitted.
     */
    override fun invoke(receiver: Any?, composer0: Any?, intParam2: Any?): Any {
        if (kind == 0) {
            val lazyItemScope = receiver as LazyItemScope
            val composer = composer0 as H_2
            // Skip when the inputs are unchanged and the composer may skip
            if (((intParam2 as Number).toInt() and 17) == 16 && composer.z()) {
                // Reached only when intParam2 and 17 equals 16 and z() returns true: 16 and 17 =
                // 16 qualifies, while 17 and 17 = 17 and 0 and 17 = 0 always go to the else
                // branch.
                composer.R()
            } else {
                val companion = ModifierCompanion
                // The measure policy, key hash, provision and materialized modifier are all
                // computed before b0 and are then passed, in that order, to the matching
                // ComposeNodeSetters entries, with initializeNode applied through C before the
                // modifier.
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
                val state = this.state
                // The button's first argument is !isEmpty, so it is true only when state.platforms
                // has at least one entry; an empty platforms list passes false.
                val isEmpty = state.platforms.isEmpty()
                composer.X(86972792)
                // The object from L() is compared by identity with j_2.a, not by equals; only on a
                // match is a fresh ItemLookupFactory(19, expanded) built, handed to i0 and used,
                // otherwise the earlier object is reused as the action.
                var formattedRuleTypeLabel = composer.L()
                val empty = j_2.a
                val itemData = this.expanded
                if (formattedRuleTypeLabel === empty) {
                    val itemLookup = ItemLookupFactory(19, itemData)
                    composer.i0(itemLookup)
                    formattedRuleTypeLabel = itemLookup as Any
                }
                composer.p(false)
                // The action is cast to ClickAction, so whatever L() returned must be one or this
                // call throws.
                ButtonKt.button(
                    !isEmpty,
                    formattedRuleTypeLabel as ClickAction,
                    ComposableLambdaKt.composableLambda(
                        -786431382,
                        ScreenContentLambda(this.title, 7),
                        composer,
                    ),
                    null, false, null, ImageIndexMode.platformsButtonSlot, null, null, null, null, null, null, composer, 1573296, 16312,
                )
                // Read after the button call and cast to a non-null Boolean, so a null or
                // non-Boolean expanded.value throws; the value is fetched again on each pass, not
                // stored.
                val toggle = (itemData.value as Boolean)
                composer.X(86989881)
                var nextStrongToggleLabel = composer.L()
                val empty2 = j_2.a
                if (nextStrongToggleLabel === empty2) {
                    // Wraps the same expanded object as the button action but with tag 20, so the
                    // button and the switch act on one shared a0_2.
                    val itemLookup2 = ItemLookupFactory(20, itemData)
                    composer.i0(itemLookup2)
                    nextStrongToggleLabel = itemLookup2 as Any
                }
                composer.p(false)
                // The switch content gets kind 0, matching this branch's use of state.platforms
                // for the button.
                SwitchRow.render(
                    toggle,
                    nextStrongToggleLabel as ClickAction,
                    SizeModifiers.sizeIn(companion, 0.0f, 320, 1),
                    0L, null, null, null, 0L, 0.0f, 0.0f,
                    ComposableLambdaKt.composableLambda(
                        -1158102820,
                        FilterDropdownContent(this.items, this.state, this.callback, 0),
                        composer,
                    ),
                    composer,
                    432, 2040,
                )
                // p(true) is called once per non-skipped pass, after the SwitchRow, while each
                // X(...) key above is closed with p(false).
                composer.p(true)
            }
            return Unit

        } else {
            // Mirrors the kind 0 branch, except that state.types decides the button's first
            // argument, the button uses ImageIndexMode.typesButtonSlot and ScreenContentLambda tag
            // 9, the actions carry tags 21 and 22, and FilterDropdownContent gets kind 1; a layout
            // change in one branch has to be repeated in the other.
            val lazyItemScope2 = receiver as LazyItemScope
            val composer2 = composer0 as H_2
            // Skip when the inputs are unchanged and the composer may skip
            if (((intParam2 as Number).toInt() and 17) == 16 && composer2.z()) {
                // Same mask test as above: intParam2 of 16 can skip when z() returns true, while 1
                // or 17 always renders.
                composer2.R()
            } else {
                val companion2 = ModifierCompanion
                val localMeasurePolicy2 = LayoutFactory.measurePolicy(Alignments.contentAlignment, false)
                val compoundKeyHash2 = composer2.T.hashCode()
                val provision2 = composer2.l()
                val materializedModifier2 = ModifierComposer.materialize(composer2, companion2)
                val factory2 = ComposeNodeSetters.nodeFactory
                composer2.b0()
                // Create the node while inserting, otherwise reuse the current one
                if (composer2.S) composer2.k(factory2) else composer2.l0()
                p_2.G(composer2, ComposeNodeSetters.setMeasurePolicy, localMeasurePolicy2)
                p_2.G(composer2, ComposeNodeSetters.setCompositionLocals, provision2)
                p_2.G(composer2, ComposeNodeSetters.setCompositeKeyHash, compoundKeyHash2 as Any)
                p_2.C(composer2, ComposeNodeSetters.initializeNode)
                p_2.G(composer2, ComposeNodeSetters.setModifier, materializedModifier2)
                val state2 = this.state
                // An empty state.types list passes false as the button's first argument, whatever
                // state.platforms holds.
                val isEmpty2 = state2.types.isEmpty()
                composer2.X(87032948)
                var forwardWithResult = composer2.L()
                val empty3 = j_2.a
                val itemData2 = this.expanded
                // Only the identity test with j_2.a decides whether the action is rebuilt, so a
                // stored action keeps the a0_2 it was built with even if a later instance carries
                // a different expanded.
                if (forwardWithResult === empty3) {
                    val itemLookup3 = ItemLookupFactory(21, itemData2)
                    composer2.i0(itemLookup3)
                    forwardWithResult = itemLookup3 as Any
                }
                composer2.p(false)
                ButtonKt.button(
                    !isEmpty2,
                    forwardWithResult as ClickAction,
                    ComposableLambdaKt.composableLambda(
                        685847211,
                        ScreenContentLambda(this.title, 9),
                        composer2,
                    ),
                    null, false, null, ImageIndexMode.typesButtonSlot, null, null, null, null, null, null, composer2, 1573296, 16312,
                )
                // expanded.value must be a non-null Boolean here as well, or this cast throws.
                val toggle2 = (itemData2.value as Boolean)
                composer2.X(87049653)
                var nextStrongToggleLabel2 = composer2.L()
                val empty4 = j_2.a
                if (nextStrongToggleLabel2 === empty4) {
                    val itemLookup4 = ItemLookupFactory(22, itemData2)
                    composer2.i0(itemLookup4)
                    nextStrongToggleLabel2 = itemLookup4 as Any
                }
                composer2.p(false)
                // Same SwitchRow call as the kind 0 branch, including the sizeIn modifier and
                // flags 432 and 2040, with only the FilterDropdownContent kind changed to 1.
                SwitchRow.render(
                    toggle2,
                    nextStrongToggleLabel2 as ClickAction,
                    SizeModifiers.sizeIn(companion2, 0.0f, 320, 1),
                    0L, null, null, null, 0L, 0.0f, 0.0f,
                    ComposableLambdaKt.composableLambda(
                        314175773,
                        FilterDropdownContent(this.items, this.state, this.callback, 1),
                        composer2,
                    ),
                    composer2,
                    432, 2040,
                )
                composer2.p(true)
            }
            return Unit
        }
    }
}
