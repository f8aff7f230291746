/*
 * Composes a collapsible record card inside a column scope. An outer column holds an inner padded
 * column, and that inner column holds a themed header chip, an 8 spacer and a group header. An
 * animated list of items follows the inner column. The enabled flag and the boolean state together
 * decide both whether the list shows and how much bottom padding the outer column gets. Each
 * layout node is opened, configured through the same five setters in the same order, filled, and
 * then closed.
 */
package app.compose.list

import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.p_2
import app.stats.SubjectCardKt
import app.compose.animation.TransitionPresets
import app.compose.home.HomeRecordCardLambdaStub
import app.compose.lambda.ComposableLambdas
import app.compose.material.AppThemeLocals
import app.compose.material.SurfaceChip
import app.compose.motion.AnimationSpecs
import app.palette.CardColors
import app.stats.SectionComposables
import app.ui.content.ArrangementPresets
import app.ui.content.ColumnLayout
import app.ui.content.ColumnScopeStub
import app.ui.content.ScreenRenderer
import app.ui.content.SizeModifiers
import app.ui.modifier.Alignments
import app.ui.modifier.ModifierComposer
import app.ui.modifier.Modifiers
import app.ui.node.ComposeNodeSetters

/**
 * All inputs are captured once at construction, but state.value is read again on each invoke, so a
 * change to the MutableState needs no new instance.
 */
@OptIn(InternalComposeApi::class)
class HomeRecordCardContent(
    val enabled: Boolean,
    val state: MutableState<Boolean>,
    val item: CardColors,
    val title: String,
    val subtitle: String,
    val items: List<Any?>,
    val onClick: (Any?) -> Unit
) : Function3<ColumnScopeStub, Composer, Int, Unit> {

    override fun invoke(
        scope: ColumnScopeStub,
        composer: Composer,
        changed: Int
    ) {
        // Skips only when changed masked with 0x11 is exactly 16 and the composer allows skipping;
        // for example changed=16 gives 16 and may skip, while changed=17 gives 17 and always runs
        // the body.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val modifier = Modifiers.Empty
            val spacing = 16f
            val enabled = this.enabled
            val state = this.state
            // The fourth padding value is 16 only when enabled is true and state is false,
            // otherwise 0; e.g. enabled=true, state=false gives 16 (list hidden, gap from
            // padding), enabled=true, state=true gives 0 (list shown), enabled=false gives 0.
            val outerModifier = ScreenRenderer.padding(modifier, 0.0f, spacing, 0.0f, if (enabled && !(state.value)) spacing else 0f, 5)
            val arrangement = ArrangementPresets.Top
            val alignment = Alignments.Start
            val outerPolicy = ColumnLayout.measurePolicy(arrangement, alignment, composer, 0)
            val hashCode = composer.compositeKeyHashCode.hashCode()
            val locals = composer.currentCompositionLocalMap
            val materialized = ModifierComposer.materialize(composer, outerModifier)
            val constructor = ComposeNodeSetters.Constructor
            // Reuses the existing node unless the composer is inserting, in which case a new one
            // is created; the setter calls below run either way so the node always receives the
            // current values.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = ComposeNodeSetters.MeasurePolicy
            // The five setter calls pass the measure policy, composition locals, key hash, applier
            // and materialized modifier, and the inner column repeats them in the same order.
            p_2.G(composer, setMeasurePolicy, outerPolicy)
            val setCompositionLocals = ComposeNodeSetters.CompositionLocals
            p_2.G(composer, setCompositionLocals, locals)
            val setCompositeKeyHash = ComposeNodeSetters.CompositeKeyHash
            p_2.G(composer, setCompositeKeyHash, hashCode)
            val applier = ComposeNodeSetters.Applier
            p_2.C(composer, applier)
            val setModifier = ComposeNodeSetters.Modifier
            p_2.G(composer, setModifier, materialized)
            // The inner column reuses the outer constructor and setter objects but gets its own
            // modifier, policy, key hash and locals, read after the outer node is open.
            val innerModifier = ScreenRenderer.padding(modifier, spacing, 0.0f, 2)
            val innerPolicy = ColumnLayout.measurePolicy(arrangement, alignment, composer, 0)
            val innerHashCode = composer.compositeKeyHashCode.hashCode()
            val innerLocals = composer.currentCompositionLocalMap
            val innerMaterialized = ModifierComposer.materialize(composer, innerModifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            p_2.G(composer, setMeasurePolicy, innerPolicy)
            p_2.G(composer, setCompositionLocals, innerLocals)
            p_2.G(composer, setCompositeKeyHash, innerHashCode)
            p_2.C(composer, applier)
            p_2.G(composer, setModifier, innerMaterialized)
            val colors = item
            val shape = composer.consume(AppThemeLocals.LocalTheme).shapes.small
            // The header lambda is remembered under a fixed key, so that key must stay distinct
            // from the other remembered lambdas in this composition.
            val header = ComposableLambdas.remember(-1789405879, HomeRecordCardLambdaStub(subtitle, colors), composer)
            SurfaceChip.Card(null, shape, colors.containerColor, 0L, 0.0f, 0.0f, null, header, composer, 12582912, 121)
            ScreenRenderer.invoke(composer, SizeModifiers.height(modifier, 8f))
            val booleanValue = state.value
            SectionComposables.groupHeader(title, enabled, booleanValue, composer, 0)
            // Closes the inner column, so the animated list below becomes a sibling of it inside
            // the outer column.
            composer.endNode()
            // The list is visible when enabled is false, or when state is true; with enabled=true
            // and state=false it is hidden, which is exactly the case where the outer bottom
            // padding of 16 applies.
            SubjectCardKt.invoke(
                !enabled || state.value,
                null,
                TransitionPresets.fadeIn(AnimationSpecs.tween(250, 6, null), 14)
                    .plus(TransitionPresets.expandVertically(AnimationSpecs.tween(250, 6, null), 2)),
                TransitionPresets.fadeOut(AnimationSpecs.tween(250, 6, null), 14)
                    .plus(TransitionPresets.shrinkVertically(AnimationSpecs.tween(250, 6, null), 2)),
                null,
                ComposableLambdas.remember(1143949584, RecordListContent(items, onClick, 1), composer),
                composer,
                1600518,
                18
            )
            // Closes the outer column; together with the endNode above it balances the two
            // startReusableNode calls, and removing either would leave the node tree unbalanced.
            composer.endNode()
        }
    }
}
