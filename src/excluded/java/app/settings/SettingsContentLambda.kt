/*
 * Renders two parts of a settings screen as a Compose content lambda, and the variant field
 * chooses which part is drawn. Any non-zero variant draws a header: a padded box with a circular
 * gradient behind an image, then a centred column with a title, a chip and a caption, then a card.
 * The card body is a second instance of this class with variant 0 and the same fields. That
 * instance lays out three LicenseItem rows separated by dividers. The two actions and two texts
 * feed the first two rows, while state reaches only the third row's click handler.
 */
package app.settings

import E6.Y_2
import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.p_2
import app.compose.material.AppThemeAccess
import app.compose.material.AppThemeLocals
import app.compose.material.SurfaceChip
import app.compose.material.TextDisplay
import app.compose.material.ThemeColors
import app.core.DescriptionIcon
import app.core.PainterResources
import app.core.StringResources
import app.detail.LambdaMapper
import app.download.ui.BoundCallback
import app.lambdas.HashCombiner
import app.lambdas.ItemLookupFactory
import composables.ComposableLambdas
import draw.ComposeSizes
import font.FontWeights
import foundation.ClickableModifier
import graphics.Color2
import graphics.ColorFilter2
import graphics.GradientShader
import graphics.LayerModifiers
import layout.ArrangementPresets
import layout.CardScope
import layout.ColumnLayouts
import layout.LayoutFactory
import layout.SizeModifiers
import layout.Spacing
import node.ComposeNodeSetters
import shape.ShapeFactory
import ui.Alignments
import ui.ModifierCompanion
import ui.ModifierComposer
import vector.IconDefaults
import vector.ImageVectorBuilder

/**
 * Implements Function3 so an instance can stand in for a three-argument content lambda. The
 * arguments arrive untyped and are cast inside invoke, so anything but a CardScope, an H_2 and a
 * Number fails with ClassCastException.
 */
class SettingsContentLambda(
    val primaryText: String,
    val primaryAction: (String) -> Unit,
    val secondaryAction: (String) -> Unit,
    val secondaryText: String,
    val state: a0_2,
    val variant: Int
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Returns Unit on every path; the Any? return type exists only to satisfy Function3.
     */
    override operator fun invoke(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        // Only variant 0 selects the card body. Every other value, not just 1, selects the header
        // branch, and that branch builds a variant 0 instance of its own.
        when (variant) {
            0 -> {
                val scope = scopeArg as CardScope
                val composer = composerArg as H_2
                // For example, flags 16 gives 16 and 0x11 = 16, so skipping is allowed if z() also
                // returns true. Flags 17 or 0 give 17 or 0, so the body runs.
                val flags = (changedArg as Number).toInt()
                // Nothing changed and the composer may skip this group
                if ((flags and 0x11) == 16 && composer.z()) {
                    composer.R()
                    return Unit
                }
                val padded = Spacing.symmetricPadding(ModifierCompanion, 0.0f, 4f, 1)
                val boxPolicy = ColumnLayouts.measurePolicy(ArrangementPresets.top, Alignments.start, composer, 0)
                val slotId = composer.T.hashCode()
                val locals = composer.l()
                val composed = ModifierComposer.materialize(composer, padded)
                val lambda = ComposeNodeSetters.nodeFactory
                composer.b0()
                // After this branch the setters run in a fixed order: measure policy, local map,
                // key hash, reuse check, then modifier. The header branch repeats that order for
                // its nodes.
                if (composer.S) composer.k(lambda) else composer.l0()
                p_2.G(composer, ComposeNodeSetters.setMeasurePolicy, boxPolicy)
                p_2.G(composer, ComposeNodeSetters.setLocalMap, locals)
                p_2.G(composer, ComposeNodeSetters.setKeyHash, slotId)
                p_2.C(composer, ComposeNodeSetters.reuseCheck)
                p_2.G(composer, ComposeNodeSetters.setModifier, composed)
                // The label and icon come from resource ids read through the composer, while the
                // detail line is the primaryText field as given.
                val firstLabel = StringResources.get(2131623966, composer)
                val firstDetail = primaryText
                val firstIcon = PainterResources.get(2131230834, composer)
                val small = 4
                composer.X(-1604086114)
                // The value from L() is reused unless f() reports a change in primaryAction or
                // firstDetail, or L() returns the j_2.a marker. In those cases a new BoundCallback
                // is built and handed to i0. The non-short-circuit or makes both f() calls run
                // every time.
                val boundFirst = composer.f(primaryAction) or composer.f(firstDetail)
                val firstClickVal = composer.L()
                val clickMaker = j_2.a
                val firstClick = (if (boundFirst || firstClickVal === clickMaker) {
                    // The four callbacks pass 4, 5, 6 and 7 as their third argument. Each one
                    // pairs one action and one detail string with its own number.
                    BoundCallback(primaryAction, firstDetail, small).also { composer.i0(it) }
                } else firstClickVal) as () -> Unit
                composer.p(false)
                val c5 = 5
                composer.X(-1604084072)
                // Keyed on secondaryAction but still on firstDetail, so both handlers of the first
                // row receive primaryText.
                val boundSecondary = composer.f(secondaryAction) or composer.f(firstDetail)
                val secClickVal = composer.L()
                val secondaryClick = (if (boundSecondary || secClickVal === clickMaker) {
                    BoundCallback(secondaryAction, firstDetail, c5).also { composer.i0(it) }
                } else secClickVal) as () -> Unit
                composer.p(false)
                val unused24 = 512
                val unused36 = 8
                // The first row passes a painter and null for the vector icon, the reverse of the
                // third row.
                Licenses.LicenseItem(firstLabel, firstDetail, firstIcon, null, firstClick, secondaryClick, composer, unused24, unused36)
                val divWidth = 16f
                val divMod = Spacing.symmetricPadding(ModifierCompanion, divWidth, 0.0f, 2)
                val divColor = AppThemeLocals.localTheme
                // The divider colour is the outlineVariant of the ThemeColors returned by
                // composer.j, at 0.4 alpha. The cast fails if that local holds anything else.
                AppThemeAccess.divider(divMod, 0.0f, Color2.withAlpha(0.4f, (composer.j(divColor) as ThemeColors).colorScheme.outlineVariant), composer, 6, 2)
                val secondLabel = StringResources.get(2131623974, composer)
                val secondDetail = secondaryText
                val secondIcon = PainterResources.get(2131230835, composer)
                val six = 6
                composer.X(-1604066816)
                // The second row mirrors the first with secondDetail, which is secondaryText, so
                // both of its handlers receive that string instead.
                val boundThird = composer.f(primaryAction) or composer.f(secondDetail)
                val thirdClickVal = composer.L()
                val thirdClick = (if (boundThird || thirdClickVal === clickMaker) {
                    BoundCallback(primaryAction, secondDetail, six).also { composer.i0(it) }
                } else thirdClickVal) as () -> Unit
                composer.p(false)
                val seven = 7
                composer.X(-1604064710)
                val boundFourth = composer.f(secondaryAction) or composer.f(secondDetail)
                val fourClickVal = composer.L()
                val fourthClick = (if (boundFourth || fourClickVal === clickMaker) {
                    BoundCallback(secondaryAction, secondDetail, seven).also { composer.i0(it) }
                } else fourClickVal) as () -> Unit
                composer.p(false)
                Licenses.LicenseItem(secondLabel, secondDetail, secondIcon, null, thirdClick, fourthClick, composer, unused24, unused36)
                val divStartMod = Spacing.symmetricPadding(ModifierCompanion, divWidth, 0.0f, 2)
                val divColor2 = AppThemeLocals.localTheme
                AppThemeAccess.divider(divStartMod, 0.0f, Color2.withAlpha(0.4f, (composer.j(divColor2) as ThemeColors).colorScheme.outlineVariant), composer, six, 2)
                val thirdLabel = StringResources.get(2131623969, composer)
                // Both strings of the third row come from resources, so this row does not depend
                // on the text fields.
                val thirdDetail = StringResources.get(2131623970, composer)
                // The icon is built on first use and cached afterwards
                var alphaIcon = DescriptionIcon.cached
                // The path commands below run only when DescriptionIcon.cached is null; after the
                // store at the end, later compositions reuse the stored vector.
                if (alphaIcon == null) {
                    // Declares a vector named Outlined.Description with four 24.0f dimensions. Its
                    // single path is painted with alphaCap, a ColorFilter2 over black.
                    val vecBuilder = ImageVectorBuilder("Outlined.Description", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                    val strokeCap = IconDefaults.defaultFillType
                    val alphaCap = ColorFilter2(Color2.black)
                    val pathBuilder = Y_2(1, false)
                    pathBuilder.w(8.0f, 16.0f)
                    pathBuilder.t(8.0f)
                    pathBuilder.C(2.0f)
                    pathBuilder.u(8.0f, 18.0f)
                    pathBuilder.m()
                    pathBuilder.w(8.0f, 12.0f)
                    pathBuilder.t(8.0f)
                    pathBuilder.C(2.0f)
                    pathBuilder.u(8.0f, 14.0f)
                    pathBuilder.m()
                    pathBuilder.w(14.0f, 2.0f)
                    pathBuilder.u(6.0f, 2.0f)
                    pathBuilder.o(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                    pathBuilder.C(16.0f)
                    pathBuilder.o(0.0f, 1.1f, 0.89f, 2.0f, 1.99f, 2.0f)
                    pathBuilder.u(18.0f, 22.0f)
                    pathBuilder.o(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                    pathBuilder.u(20.0f, 8.0f)
                    pathBuilder.v(-6.0f, -6.0f)
                    pathBuilder.m()
                    pathBuilder.w(18.0f, 20.0f)
                    pathBuilder.u(6.0f, 20.0f)
                    pathBuilder.u(6.0f, 4.0f)
                    pathBuilder.t(7.0f)
                    pathBuilder.C(5.0f)
                    pathBuilder.t(5.0f)
                    pathBuilder.C(11.0f)
                    pathBuilder.m()
                    // All commands collected in pathBuilder.a go in as one path. The vector is
                    // built only after this call, so any path added later would be missing from
                    // it.
                    ImageVectorBuilder.addPath(vecBuilder, pathBuilder.a, alphaCap)
                    alphaIcon = vecBuilder.build()
                    DescriptionIcon.cached = alphaIcon
                }
                composer.X(-1604046433)
                val firstStateVal = composer.L()
                // No f() check guards this value, so only the j_2.a marker decides. The
                // ItemLookupFactory holds the state given when it was created and is reused
                // whenever L() returns anything else.
                val thirdClickAction = (if (firstStateVal === clickMaker) {
                    ItemLookupFactory(29, state).also { composer.i0(it) }
                } else firstStateVal) as () -> Unit
                composer.p(false)
                val unused24b = 24576
                val unused36b = 36
                // The third row passes a null painter, the cached vector and null as the second
                // handler, so only one action is wired.
                Licenses.LicenseItem(thirdLabel, thirdDetail, null, alphaIcon, thirdClickAction, null, composer, unused24b, unused36b)
                composer.p(true)
                return Unit
            }

            else -> {
                val scope = scopeArg as CardScope
                val composer = composerArg as H_2
                val flags = (changedArg as Number).toInt()
                // Nothing changed and the composer may skip this group
                if ((flags and 0x11) == 16 && composer.z()) {
                    composer.R()
                    return Unit
                }
                // The outer node spans the full width with edge padding and a box policy centred
                // on Alignments.center. The gradient circle and the image are both its children.
                val fillMod = SizeModifiers.fillMaxWidth(ModifierCompanion, 1.0f)
                val padMod = Spacing.edgePadding(fillMod, 0.0f, 8f, 0.0f, 4.toFloat(), 5)
                val columnPolicy = LayoutFactory.boxMeasurePolicy(Alignments.center, false)
                val slotId = composer.T.hashCode()
                val locals = composer.l()
                val composed = ModifierComposer.materialize(composer, padMod)
                val lambda = ComposeNodeSetters.nodeFactory
                composer.b0()
                if (composer.S) composer.k(lambda) else composer.l0()
                p_2.G(composer, ComposeNodeSetters.setMeasurePolicy, columnPolicy)
                p_2.G(composer, ComposeNodeSetters.setLocalMap, locals)
                p_2.G(composer, ComposeNodeSetters.setKeyHash, slotId)
                p_2.C(composer, ComposeNodeSetters.reuseCheck)
                p_2.G(composer, ComposeNodeSetters.setModifier, composed)
                val wrapMod = SizeModifiers.size(ModifierCompanion, 240f)
                // The brush goes from primary at 0.16 alpha, to primary at 0.04 alpha, to
                // transparent.
                val slot1Val = 0.16f
                val slot1Color = AppThemeAccess.colors(composer).primary
                val slot2Val = 0.04f
                val slot2Color = AppThemeAccess.colors(composer).primary
                val slot3Color = Color2.transparent
                // Each colour is wrapped in Color2 before it goes into the list. The other
                // arguments are constants.
                val brush = GradientShader(
                    listOf(Color2(Color2.withAlpha(slot1Val, slot1Color)), Color2(Color2.withAlpha(slot2Val, slot2Color)), Color2(slot3Color)),
                    null,
                    9205357640488583168L,
                    Float.POSITIVE_INFINITY,
                    0
                )
                // The 240 size is clipped to a circle with the gradient behind it and emitted as
                // an empty box, so the box draws only that fill.
                val clipped = ClickableModifier.background(wrapMod, brush, ShapeFactory.circle)
                LayoutFactory.emptyBox(clipped, composer, 0)
                val iconRes = PainterResources.get(2131230836, composer)
                val labelRes = StringResources.get(2131623968, composer)
                // The image is full width and 250 tall, which exceeds the 240 circle.
                val rowFillMod = SizeModifiers.fillMaxWidth(SizeModifiers.height(ModifierCompanion, 250f), 1.0f)
                composer.X(-460353766)
                val onClickVal = composer.L()
                val factory = j_2.a
                // LambdaMapper 19 and 20 take no field, so they are built only when L() returns
                // the j_2.a marker, with no f() check.
                val animatedMod = (if (onClickVal === factory) LambdaMapper(19).also { composer.i0(it) } else onClickVal) as (Any?) -> Unit
                composer.p(false)
                val pressMod = LayerModifiers.layer(rowFillMod, animatedMod)
                composer.X(-460350412)
                val onClickVal2 = composer.L()
                val sizeMod = (if (onClickVal2 === factory) LambdaMapper(20).also { composer.i0(it) } else onClickVal2) as (Any?) -> Unit
                composer.p(false)
                // The layer modifier made with mapper 19 comes first, and mapper 20 is attached on
                // top of it before the image is drawn.
                val measuredMod = ComposeSizes.modifierWith(pressMod, sizeMod)
                ClickableModifier.image(iconRes, labelRes, measuredMod, null, 0.0f, composer, 24584)
                composer.p(true)
                // A second node follows the box: a full-width column with horizontally centred
                // children and 20 as the last padding value.
                val innerMod = Spacing.edgePadding(SizeModifiers.fillMaxWidth(ModifierCompanion, 1.0f), 0.0f, 0.0f, 0.0f, 20f, 7)
                val rowPolicy = ColumnLayouts.measurePolicy(ArrangementPresets.top, Alignments.centerHorizontally, composer, 48)
                val slotId2 = composer.T.hashCode()
                val locals2 = composer.l()
                val composed2 = ModifierComposer.materialize(composer, innerMod)
                composer.b0()
                if (composer.S) composer.k(lambda) else composer.l0()
                p_2.G(composer, ComposeNodeSetters.setMeasurePolicy, rowPolicy)
                p_2.G(composer, ComposeNodeSetters.setLocalMap, locals2)
                // HashCombiner.applyKeyHash replaces the separate setKeyHash and reuseCheck calls
                // used for the first node, in the same position among the setters.
                HashCombiner.applyKeyHash(slotId2, composer, ComposeNodeSetters.setKeyHash, composer, ComposeNodeSetters.reuseCheck)
                p_2.G(composer, ComposeNodeSetters.setModifier, composed2)
                val titleRes = StringResources.get(2131623965, composer)
                val titleStyle = AppThemeAccess.typography(composer).heading
                val extraBold = FontWeights.heavy
                val titleColor = AppThemeAccess.colors(composer).onSurface
                // The title uses the heading style, the heavy weight and onSurface. The body text
                // below uses the caption style, onSurfaceVariant and no weight.
                TextDisplay.text(titleRes, null, titleColor, 0L, extraBold, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 1572864, 0, 131002)
                val small2 = 4f
                Spacing.spacer(composer, SizeModifiers.height(ModifierCompanion, small2))
                val chipShape = ShapeFactory.rounded(16f)
                val chipSlot = 0.5f
                val chipBg = Color2.withAlpha(chipSlot, AppThemeAccess.colors(composer).primaryContainer)
                val chipZero = 0L
                val chipZeroF = 0.0f
                val c121 = 121
                // The chip is a surface rounded by 16 on primaryContainer at 0.5 alpha, and
                // BeforeSyncAction.content supplies its content.
                SurfaceChip.surface(null, chipShape, chipBg, chipZero, chipZeroF, chipZeroF, null, BeforeSyncAction.content, composer, 12582912, c121)
                val gap6 = 6f
                Spacing.spacer(composer, SizeModifiers.height(ModifierCompanion, gap6))
                val bodyRes = StringResources.get(2131623973, composer)
                val bodyStyle = AppThemeAccess.typography(composer).caption
                val bodyColor = AppThemeAccess.colors(composer).onSurfaceVariant
                TextDisplay.text(bodyRes, null, bodyColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, bodyStyle, composer, 0, 0, 131066)
                composer.p(true)
                val groupMod = SizeModifiers.fillMaxWidth(ModifierCompanion, 1.0f)
                val groupShape = ShapeFactory.rounded(16f)
                val groupSlot = 0.45f
                // The card background is surfaceVariant at 0.45 alpha, passed through cardColors.
                val groupContentColor = AppThemeAccess.cardColors(Color2.withAlpha(groupSlot, AppThemeAccess.colors(composer).surfaceVariant), composer)
                // Copies all five data fields with variant 0, so the card body shows the three
                // rows with this instance's texts, actions and state.
                val primaryContent = SettingsContentLambda(primaryText, primaryAction, secondaryAction, secondaryText, state, 0)
                // ComposableLambdas.remember wraps the variant 0 instance under a fixed key, and
                // the card runs it with its own CardScope as the first argument.
                AppThemeAccess.card(groupMod, groupShape, groupContentColor, null, ComposableLambdas.remember(1758462273, primaryContent, composer), composer, 196614, 24)
                // A 24 spacer ends the header below the card.
                Spacing.spacer(composer, SizeModifiers.height(ModifierCompanion, 24f))
                return Unit
            }
        }
    }
}
