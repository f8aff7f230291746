/*
 * Packs three separate composable bodies into one Function3 and chooses between them by a mode
 * fixed by the constructor that built it. Each public constructor writes its typed arguments into
 * the same six untyped fields in a different order. invoke casts the fields back according to
 * mode, so a field's type only has meaning together with mode. Only the private constructor sets
 * mode directly, which keeps each mode paired with the field layout its branch expects.
 */
package app.compose.list

import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.p_2
import app.actions.ClickAction
import app.backup.HistoryDetailState
import app.backup.HistoryEntry
import app.backup.RecordHistoryViewModel
import app.stats.SubjectCardKt
import app.compose.animation.TransitionPresets
import app.compose.card.CardHeaderLambda
import app.compose.common.AppIcons
import app.compose.common.BackNavigation
import app.compose.lambda.ComposableLambdas
import app.compose.material.AppThemeLocals
import app.compose.material.IconCompat
import app.compose.material.SurfaceChip
import app.compose.material.TextDisplay
import app.compose.motion.AnimationSpecs
import app.compose.util.PreconditionErrors
import app.palette.CardColors
import app.stats.SectionComposables
import app.thread.ui.ProfileContent
import app.ui.content.ArrangementPresets
import app.ui.content.ColumnLayout
import app.ui.content.LayoutWeight
import app.ui.content.RowLayout
import app.ui.content.ScreenRenderer
import app.ui.content.SizeModifiers
import app.ui.graphics.ColorUtils
import app.ui.modifier.Alignments
import app.ui.modifier.ModifierComposer
import app.ui.modifier.Modifiers
import app.ui.node.ComposeNodeSetters
import app.ui.screen.ScreenController
import app.ui.text.FontWeights
import com.dalvalor.indexrecord.data.model.RelatedTargetState

// Mode 0: home record card body, mode 1: related target card row, mode 2: history detail overlay.
@OptIn(InternalComposeApi::class)
@Suppress("UNCHECKED_CAST")
class HomeRecordCardLambda private constructor(
    val mode: Int,
    val source: Any?,
    val enabled: Boolean,
    val label: Any?,
    val state: Any?,
    val content: Any?,
    val action: Any?
) : Function3<Any?, Composer, Int, Unit> {

    /**
     * Mode 2 layout: source is the entry, label the view model, state the selected-entry holder,
     * content the detail state and action the controller.
     */
    constructor(
        entry: HistoryEntry?,
        enabled: Boolean,
        viewModel: RecordHistoryViewModel,
        selectedEntry: MutableState<HistoryEntry?>,
        detailState: HistoryDetailState,
        controller: ScreenController
    ) : this(2, entry, enabled, viewModel, selectedEntry, detailState, controller)

    /**
     * Mode 1 layout: enabled carries showIcon, source the colors, label the title, state the
     * target state, content the subtitle and action the nullable note.
     */
    constructor(
        showIcon: Boolean,
        colors: CardColors,
        title: String,
        targetState: RelatedTargetState,
        subtitle: String,
        note: String?
    ) : this(1, colors, showIcon, title, targetState, subtitle, note)

    /**
     * Mode 0 layout: source is the colors, label the title, state the expanded holder, content the
     * item list and action the click callback.
     */
    constructor(
        enabled: Boolean,
        expanded: MutableState<Boolean>,
        colors: CardColors,
        title: String,
        items: List<Any?>,
        onClick: (Any?) -> Unit
    ) : this(0, colors, enabled, title, expanded, items, onClick)

    /**
     * Modes 0 and 1 check the changed flags before composing, but the mode 2 branch does not, so
     * it runs its body on every call.
     */
    override fun invoke(scope: Any?, composer: Composer, changed: Int) {
        when (mode) {
            0 -> {
                // Same skip rule as the other branches: changed masked with 0x11 must equal 16,
                // e.g. 16 may skip while 17 or 0 always compose.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val modifier = Modifiers.Empty
                    val spacing = 16f
                    val enabled = this.enabled
                    val expanded = state as MutableState<Boolean>
                    // The bottom value is 16 only when enabled is true and expanded is false; in
                    // every other combination it is 0.
                    val outerModifier = ScreenRenderer.padding(modifier, 0.0f, spacing, 0.0f, if (enabled && !expanded.value) spacing else 0f, 5)
                    val arrangement = ArrangementPresets.Top
                    val alignment = Alignments.Start
                    val outerPolicy = ColumnLayout.measurePolicy(arrangement, alignment, composer, 0)
                    val outerHash = composer.compositeKeyHashCode.hashCode()
                    val outerLocals = composer.currentCompositionLocalMap
                    val outerMaterialized = ModifierComposer.materialize(composer, outerModifier)
                    val constructor = ComposeNodeSetters.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeNodeSetters.MeasurePolicy
                    p_2.G(composer, setMeasurePolicy, outerPolicy)
                    val setCompositionLocals = ComposeNodeSetters.CompositionLocals
                    p_2.G(composer, setCompositionLocals, outerLocals)
                    val setCompositeKeyHash = ComposeNodeSetters.CompositeKeyHash
                    p_2.G(composer, setCompositeKeyHash, outerHash)
                    val applier = ComposeNodeSetters.Applier
                    p_2.C(composer, applier)
                    val setModifier = ComposeNodeSetters.Modifier
                    p_2.G(composer, setModifier, outerMaterialized)
                    val innerModifier = ScreenRenderer.padding(modifier, spacing, 0.0f, 2)
                    val innerPolicy = ColumnLayout.measurePolicy(arrangement, alignment, composer, 0)
                    val innerHash = composer.compositeKeyHashCode.hashCode()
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
                    p_2.G(composer, setCompositeKeyHash, innerHash)
                    p_2.C(composer, applier)
                    p_2.G(composer, setModifier, innerMaterialized)
                    val colors = source as CardColors
                    val shape = composer.consume(AppThemeLocals.LocalTheme).shapes.small
                    // Unlike HomeRecordCardContent, the header here is CardHeaderLambda built from
                    // the colors alone under its own fixed key, so no subtitle is involved.
                    val header = ComposableLambdas.remember(647227346, CardHeaderLambda(2, colors), composer)
                    SurfaceChip.Card(null, shape, colors.containerColor, 0L, 0.0f, 0.0f, null, header, composer, 12582912, 121)
                    ScreenRenderer.invoke(composer, SizeModifiers.height(modifier, 8f))
                    val expandedValue = expanded.value
                    // label holds the title string in this mode; any other type would fail this
                    // cast at run time.
                    SectionComposables.groupHeader(label as String, enabled, expandedValue, composer, 0)
                    // Closes the inner column before the animated list, so the list sits directly
                    // in the outer column.
                    composer.endNode()
                    // The list shows when enabled is false or expanded is true; for enabled=true
                    // and expanded=false it is hidden and the outer padding above supplies the gap
                    // instead.
                    SubjectCardKt.invoke(
                        !enabled || expanded.value,
                        null,
                        TransitionPresets.fadeIn(AnimationSpecs.tween(250, 6, null), 14)
                            .plus(TransitionPresets.expandVertically(AnimationSpecs.tween(250, 6, null), 2)),
                        TransitionPresets.fadeOut(AnimationSpecs.tween(250, 6, null), 14)
                            .plus(TransitionPresets.shrinkVertically(AnimationSpecs.tween(250, 6, null), 2)),
                        null,
                        ComposableLambdas.remember(2042677291, RecordListContent(content as List<Any?>, action as (Any?) -> Unit, 0), composer),
                        composer,
                        1600518,
                        18
                    )
                    // Closes the outer column; the two endNode calls must stay paired with the two
                    // startReusableNode calls of this branch.
                    composer.endNode()
                }
            }
            // Builds a full-width row with a text column and an optional trailing icon, opening
            // two nodes and closing both at the end.
            1 -> {
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val modifier = Modifiers.Empty
                    // The row fills the full width and is padded by 16 and 14.
                    val rowModifier = ScreenRenderer.padding(SizeModifiers.fillMaxWidth(modifier, 1.0f), 16f, 14f)
                    val verticalAlignment = Alignments.CenterVertically
                    // Children are placed from the start and centered vertically.
                    val rowPolicy = RowLayout.measurePolicy(ArrangementPresets.Start, verticalAlignment, composer, 48)
                    val rowHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalMap
                    val rowMaterialized = ModifierComposer.materialize(composer, rowModifier)
                    val constructor = ComposeNodeSetters.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeNodeSetters.MeasurePolicy
                    p_2.G(composer, setMeasurePolicy, rowPolicy)
                    val setCompositionLocals = ComposeNodeSetters.CompositionLocals
                    p_2.G(composer, setCompositionLocals, rowLocals)
                    val setCompositeKeyHash = ComposeNodeSetters.CompositeKeyHash
                    p_2.G(composer, setCompositeKeyHash, rowHash)
                    val applier = ComposeNodeSetters.Applier
                    p_2.C(composer, applier)
                    val setModifier = ComposeNodeSetters.Modifier
                    p_2.G(composer, setModifier, rowMaterialized)
                    if (!(1.0f > 0.0)) {
                        PreconditionErrors.throwIllegalArgumentException("invalid weight; must be greater than zero")
                    }
                    // The text column is materialized with this weight modifier instead of a size,
                    // so it shares the row with the optional spacer and icon that follow it.
                    val weightModifier = LayoutWeight(1.0f.coerceAtMost(Float.MAX_VALUE), true)
                    val columnPolicy = ColumnLayout.measurePolicy(ArrangementPresets.Top, Alignments.Start, composer, 0)
                    val columnHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalMap
                    val columnMaterialized = ModifierComposer.materialize(composer, weightModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    p_2.G(composer, setMeasurePolicy, columnPolicy)
                    p_2.G(composer, setCompositionLocals, columnLocals)
                    p_2.G(composer, setCompositeKeyHash, columnHash)
                    p_2.C(composer, applier)
                    p_2.G(composer, setModifier, columnMaterialized)
                    val targetState = state as RelatedTargetState
                    // An exhaustive when over the three RelatedTargetState values, so adding a
                    // value to that enum makes this expression fail to compile until a case is
                    // given.
                    val stateText = when (targetState) {
                        RelatedTargetState.RECORDED -> "\u5df2\u8bb0\u5f55"
                        RelatedTargetState.REFERENCE_ONLY -> "\u4ec5\u5f15\u7528"
                        RelatedTargetState.MISSING -> "\u672c\u5730\u7f3a\u5931"
                    }
                    // The title line joins the label, a middle-dot separator and the state text;
                    // for example a label A with a recorded target gives A, the separator, then
                    // the recorded text.
                    val titleText = (label as String) + " \u00b7 " + stateText
                    val themeLocal = AppThemeLocals.LocalTheme
                    val titleStyle = composer.consume(themeLocal).typography.labelSmall
                    val colors = source as CardColors
                    val fontWeight = FontWeights.Emphasized
                    // Both text lines use the emphasized font weight; the title takes the card's
                    // content color while the subtitle below takes the theme's onSurface color.
                    TextDisplay.text(titleText, null, colors.contentColor, 0L, fontWeight, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 1572864, 0, 131002)
                    val gap = 3f
                    ScreenRenderer.invoke(composer, SizeModifiers.height(modifier, gap))
                    val subtitleStyle = composer.consume(themeLocal).typography.bodyLarge
                    val subtitleColor = composer.consume(themeLocal).colors.onSurface
                    TextDisplay.text(content as String, null, subtitleColor, 0L, fontWeight, 0L, null, 0L, 2, false, 1, 0, subtitleStyle, composer, 1572864, 24960, 110522)
                    // The conditional note sits in its own replace group, so the slot table stays
                    // aligned whether the note appears or not.
                    composer.startReplaceGroup(-78311268)
                    val note = action as String?
                    // A missing target shows no note
                    if (note != null && targetState != RelatedTargetState.MISSING) {
                        ScreenRenderer.invoke(composer, SizeModifiers.height(modifier, gap))
                        val noteStyle = composer.consume(themeLocal).typography.bodySmall
                        TextDisplay.text(note, null, composer.consume(themeLocal).colors.onSurfaceVariant, 0L, null, 0L, null, 0L, 0, false, 0, 0, noteStyle, composer, 0, 0, 131066)
                    }
                    // Closes the note group before the column node, keeping group and node nesting
                    // in reverse order of opening.
                    composer.endReplaceGroup()
                    // Closes the text column; the row stays open for the optional icon.
                    composer.endNode()
                    // A second replace group wraps the icon, for the same reason as the note
                    // group: its content appears or disappears with enabled.
                    composer.startReplaceGroup(1305434584)
                    if (this.enabled) {
                        ScreenRenderer.invoke(composer, SizeModifiers.width(modifier, 12f))
                        val icon = AppIcons.relatedTargetIcon()
                        // The icon is tinted with the content color at 0.7 alpha and drawn at size
                        // 22 after a 12-wide spacer.
                        val tint = ColorUtils.withAlpha(0.7f, colors.contentColor)
                        IconCompat.icon(icon, null, SizeModifiers.size(modifier, 22f), tint, composer, 432, 0)
                    }
                    composer.endReplaceGroup()
                    // Closes the row node opened at the start of this branch.
                    composer.endNode()
                }
            }
            else -> {
                // In this mode source holds the optional entry passed at construction.
                val entry = source as HistoryEntry?
                val current = entry ?: (state as MutableState<HistoryEntry?>).value
                // The entry given at construction wins; only when it is null is the selected-entry
                // holder read, and if both are null this branch composes nothing at all.
                if (current != null) {
                    // The remembered back action sits in its own replace group, so it takes the
                    // same slot on each call that reaches this point.
                    composer.startReplaceGroup(-400689708)
                    val viewModel = label as RecordHistoryViewModel
                    val viewModelChanged = composer.changedInstance(viewModel)
                    var remembered = composer.rememberedValue()
                    // A new ClickAction is built only when the view model instance changes or no
                    // value has been remembered yet, so the same callback survives otherwise.
                    if (viewModelChanged || remembered == Composer.Empty) {
                        remembered = ClickAction(viewModel, 0)
                        composer.updateRememberedValue(remembered)
                    }
                    // Cast is valid because only a ClickAction is ever stored in this slot.
                    val onBack = remembered as () -> Unit
                    composer.endReplaceGroup()
                    // The back handler takes the enabled flag captured at construction together
                    // with the remembered action.
                    BackNavigation.handler(this.enabled, onBack, composer, 0)
                    // Fills the whole screen with a card in the theme background color; its
                    // content is a remembered ProfileContent built from the resolved entry, the
                    // detail state, the view model and the controller.
                    SurfaceChip.Card(
                        SizeModifiers.FillMaxSize,
                        null,
                        composer.consume(AppThemeLocals.LocalTheme).colors.background,
                        0L,
                        0.0f,
                        8f,
                        null,
                        ComposableLambdas.remember(1569309937, ProfileContent(current, content as HistoryDetailState, viewModel, action as ScreenController, 7), composer),
                        composer,
                        12779526,
                        90
                    )
                }
            }
        }
    }
}
