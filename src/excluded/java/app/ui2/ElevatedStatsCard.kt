/*
 * Renders a stats card as a padded column with two rows. The header row holds a tinted circular
 * badge with a title, plus a rounded chip filled by StatsCardContent. Sixteen below sits a
 * bottom-aligned row: totalAmount with grouping separators on the left, currentCount on the right,
 * each with a caption above it and a short label after the number. Every node is built the same
 * way: policy, key hash, locals and materialized modifier first, then b0, k or l0 chosen by
 * composer.S, then the four setters. Eight nodes are opened and eight p(true) calls close them
 * innermost first, so a nested row or column must be closed before its parent gets its next child.
 * The three fields are only read, and no state is kept between calls.
 */
package app.ui2

import androidx.compose.runtime.H_2
import androidx.compose.runtime.p_2
import app.ui.StatsCardContent
import fonts.Scheme
import functions.ComposableContent
import graphics.Color2
import lambdas.ComposableLambdas
import layout.ArrangementPresets
import layout.CardScope
import layout.ColumnPolicies
import layout.Layouts
import layout.RowPolicies
import layout.SizeModifiers
import app.compose.material.AppThemeAccess
import app.compose.material.SurfaceChip
import app.compose.material.TextDisplay
import app.lambdas.HashCombiner
import shapes.ShapeFactory
import app.core.StringResources
import ui.Alignments
import ui.ModifierCompanion
import ui.ModifierComposer
import uinode.ComposeNodeSetters
import java.util.Locale

/**
 * totalAmount is the large grouped number, count is handed to StatsCardContent inside the header
 * chip, and currentCount is the right-hand value.
 */
class ElevatedStatsCard(
    @JvmField val totalAmount: Long,
    @JvmField val count: Int,
    @JvmField val currentCount: Int,
) : ComposableContent {

    /**
     * Uses the same argument casts as ContentCard. When changed masked with 0x11 equals 16 and
     * composer.z() is true, only composer.R() runs; otherwise the full card is emitted. Unit is
     * returned either way.
     */
    override fun invoke(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val scope = scopeArg as CardScope
        val composer = composerArg as H_2
        val changed = (changedArg as Number).toInt()
        if ((changed and 0x11) == 16 && composer.z()) {
            composer.R()
        } else {
            val modifier = ModifierCompanion.instance
            // 18 of padding surrounds all of the card's content.
            val paddedModifier = Layouts.padding(modifier, 18f)
            val top = ArrangementPresets.top
            val start = Alignments.start

            // Outer column
            val columnPolicy = ColumnPolicies.columnPolicy(top, start, composer, 0)
            val keyHash = composer.T.hashCode()
            val locals = composer.l()
            val materialized = ModifierComposer.materialize(composer, paddedModifier)
            val factory = ComposeNodeSetters.factory
            composer.b0()
            if (composer.S) {
                composer.k(factory)
            } else {
                composer.l0()
            }
            val setMeasurePolicy = ComposeNodeSetters.setMeasurePolicy
            p_2.G(composer, setMeasurePolicy, columnPolicy)
            val setLocals = ComposeNodeSetters.setLocals
            p_2.G(composer, setLocals, locals)
            val setKeyHash = ComposeNodeSetters.setKeyHash
            // The outer column writes its key hash with p_2.G and p_2.C directly. The nested
            // blocks below pass the same setKeyHash and initKeyHash to HashCombiner.applyKeyHash
            // instead.
            p_2.G(composer, setKeyHash, keyHash)
            val initKeyHash = ComposeNodeSetters.initKeyHash
            p_2.C(composer, initKeyHash)
            val setModifier = ComposeNodeSetters.setModifier
            p_2.G(composer, setModifier, materialized)

            // Header row
            val fullWidth = SizeModifiers.fillMaxWidth(modifier, 1.0f)
            val spaceBetween = ArrangementPresets.spaceBetween
            val centerVertically = Alignments.centerVertically
            // spaceBetween places the badge-and-title group at the start of the full-width header
            // and the chip at its end.
            val headerPolicy = RowPolicies.rowPolicy(spaceBetween, centerVertically, composer, 54)
            val headerKeyHash = composer.T.hashCode()
            val headerLocals = composer.l()
            val headerModifier = ModifierComposer.materialize(composer, fullWidth)
            composer.b0()
            if (composer.S) {
                composer.k(factory)
            } else {
                composer.l0()
            }
            p_2.G(composer, setMeasurePolicy, headerPolicy)
            p_2.G(composer, setLocals, headerLocals)
            HashCombiner.applyKeyHash(headerKeyHash, composer, setKeyHash, composer, initKeyHash)
            p_2.G(composer, setModifier, headerModifier)

            // Badge and title
            val titlePolicy = RowPolicies.rowPolicy(ArrangementPresets.spacedBy(8f), centerVertically, composer, 54)
            val titleKeyHash = composer.T.hashCode()
            val titleLocals = composer.l()
            val titleModifier = ModifierComposer.materialize(composer, modifier)
            composer.b0()
            if (composer.S) {
                composer.k(factory)
            } else {
                composer.l0()
            }
            p_2.G(composer, setMeasurePolicy, titlePolicy)
            p_2.G(composer, setLocals, titleLocals)
            HashCombiner.applyKeyHash(titleKeyHash, composer, setKeyHash, composer, initKeyHash)
            p_2.G(composer, setModifier, titleModifier)
            val badgeShape = ShapeFactory.circle
            // The badge is a 32 circle filled with the accent colour at alpha 0.2. Its content
            // comes from StatsCardLambdas.badge.
            val badgeColor = Color2.withAlpha(0.2f, AppThemeAccess.colors(composer).accent)
            SurfaceChip.Surface(
                SizeModifiers.size(modifier, 32f), badgeShape, badgeColor, 0L, 0.0f, 0.0f, null,
                StatsCardLambdas.badge, composer, 12582918, 120
            )
            // The title text is R.string.stats_refresh, in the title style and semi-bold weight,
            // coloured onContainer at full alpha.
            val title = StringResources.string(R.string.stats_refresh, composer)
            val titleStyle = AppThemeAccess.typography(composer).title
            val semiBold = Scheme.semiBold
            TextDisplay.Text(
                title, null, AppThemeAccess.colors(composer).onContainer, 0L, semiBold, 0L, null, 0L, 0, false, 0, 0,
                titleStyle, composer, 1572864, 0, 131002
            )
            // Closes the badge-and-title row, so the chip below becomes the header row's second
            // child.
            composer.p(true)
            // The chip has no modifier, a rounded(12) shape and the container colour at alpha 0.7.
            // Its content is StatsCardContent(count, 4), created under a fixed key.
            SurfaceChip.Surface(
                null, ShapeFactory.rounded(12), Color2.withAlpha(0.7f, AppThemeAccess.colors(composer).container), 0L,
                0.0f, 0.0f, null,
                ComposableLambdas.create(-932264803, StatsCardContent(count, 4), composer),
                composer, 12582912, 121
            )
            // Closes the header row; the outer column is still open.
            composer.p(true)

            Layouts.spacer(composer, SizeModifiers.height(modifier, 16f))

            // Totals row
            val statsWidth = SizeModifiers.fillMaxWidth(modifier, 1.0f)
            val bottom = Alignments.bottom
            // Bottom alignment lines up the lower edges of the two columns when their heights
            // differ.
            val statsPolicy = RowPolicies.rowPolicy(spaceBetween, bottom, composer, 54)
            val statsKeyHash = composer.T.hashCode()
            val statsLocals = composer.l()
            val statsModifier = ModifierComposer.materialize(composer, statsWidth)
            composer.b0()
            if (composer.S) {
                composer.k(factory)
            } else {
                composer.l0()
            }
            p_2.G(composer, setMeasurePolicy, statsPolicy)
            p_2.G(composer, setLocals, statsLocals)
            HashCombiner.applyKeyHash(statsKeyHash, composer, setKeyHash, composer, initKeyHash)
            p_2.G(composer, setModifier, statsModifier)

            // Total amount column
            val totalPolicy = ColumnPolicies.columnPolicy(top, start, composer, 0)
            val totalKeyHash = composer.T.hashCode()
            val totalLocals = composer.l()
            val totalModifier = ModifierComposer.materialize(composer, modifier)
            composer.b0()
            if (composer.S) {
                composer.k(factory)
            } else {
                composer.l0()
            }
            p_2.G(composer, setMeasurePolicy, totalPolicy)
            p_2.G(composer, setLocals, totalLocals)
            HashCombiner.applyKeyHash(totalKeyHash, composer, setKeyHash, composer, initKeyHash)
            p_2.G(composer, setModifier, totalModifier)
            // The caption comes from a numeric resource id and is drawn in the caption style, with
            // onContainer at alpha 0.75.
            val totalLabel = StringResources.string(2131624463, composer)
            val totalLabelStyle = AppThemeAccess.typography(composer).caption
            TextDisplay.Text(
                totalLabel, null, Color2.withAlpha(0.75f, AppThemeAccess.colors(composer).onContainer), 0L, null, 0L,
                null, 0L, 0, false, 0, 0, totalLabelStyle, composer, 0, 0, 131066
            )
            val labelGap = 2f
            Layouts.spacer(composer, SizeModifiers.height(modifier, labelGap))
            val startArrangement = ArrangementPresets.start
            // The value row aligns its children to the bottom, so the smaller label rests at the
            // foot of the larger number beside it.
            val totalValuePolicy = RowPolicies.rowPolicy(startArrangement, bottom, composer, 48)
            val totalValueKeyHash = composer.T.hashCode()
            val totalValueLocals = composer.l()
            val totalValueModifier = ModifierComposer.materialize(composer, modifier)
            composer.b0()
            if (composer.S) {
                composer.k(factory)
            } else {
                composer.l0()
            }
            p_2.G(composer, setMeasurePolicy, totalValuePolicy)
            p_2.G(composer, setLocals, totalValueLocals)
            HashCombiner.applyKeyHash(totalValueKeyHash, composer, setKeyHash, composer, initKeyHash)
            p_2.G(composer, setModifier, totalValueModifier)
            // Groups digits by the device default locale. For example, 1234567 becomes 1,234,567
            // under an English locale and 1.234.567 under a German one; a negative amount keeps
            // its minus sign.
            val totalText = String.format(Locale.getDefault(), "%,d", totalAmount)
            val displayStyle = AppThemeAccess.typography(composer).display
            val bold = Scheme.bold
            TextDisplay.Text(
                totalText, null, AppThemeAccess.colors(composer).onContainer, 0L, bold, 0L, null, 0L, 0, false, 0, 0,
                displayStyle, composer, 1572864, 0, 131002
            )
            val favoriteLabel = StringResources.string(R.string.stats_favorite, composer)
            val favoriteStyle = AppThemeAccess.typography(composer).label
            val medium = Scheme.medium
            val favoriteColor = Color2.withAlpha(0.8f, AppThemeAccess.colors(composer).onContainer)
            // The label after the number uses medium weight and onContainer at alpha 0.8, padded
            // through Layouts.paddingEdges with the shared gap of 2.
            TextDisplay.Text(
                favoriteLabel, Layouts.paddingEdges(modifier, labelGap, 0.0f, 0.0f, 4, 6), favoriteColor, 0L, medium,
                0L, null, 0L, 0, false, 0, 0, favoriteStyle, composer, 1572864, 0, 131000
            )
            // The first p(true) closes the value row; the second closes the left column.
            composer.p(true)
            composer.p(true)

            // Current count column
            val currentPolicy = ColumnPolicies.columnPolicy(top, Alignments.end, composer, 48)
            val currentKeyHash = composer.T.hashCode()
            val currentLocals = composer.l()
            val currentModifier = ModifierComposer.materialize(composer, modifier)
            composer.b0()
            if (composer.S) {
                composer.k(factory)
            } else {
                composer.l0()
            }
            p_2.G(composer, setMeasurePolicy, currentPolicy)
            p_2.G(composer, setLocals, currentLocals)
            HashCombiner.applyKeyHash(currentKeyHash, composer, setKeyHash, composer, initKeyHash)
            p_2.G(composer, setModifier, currentModifier)
            val currentLabel = StringResources.string(R.string.urlbadge_reduced2, composer)
            val currentLabelStyle = AppThemeAccess.typography(composer).caption
            TextDisplay.Text(
                currentLabel, null, Color2.withAlpha(0.75f, AppThemeAccess.colors(composer).onContainer), 0L, null, 0L,
                null, 0L, 0, false, 0, 0, currentLabelStyle, composer, 0, 0, 131066
            )
            Layouts.spacer(composer, SizeModifiers.height(modifier, labelGap))
            val currentValuePolicy = RowPolicies.rowPolicy(startArrangement, bottom, composer, 48)
            val currentValueKeyHash = composer.T.hashCode()
            val currentValueLocals = composer.l()
            val currentValueModifier = ModifierComposer.materialize(composer, modifier)
            composer.b0()
            if (composer.S) {
                composer.k(factory)
            } else {
                composer.l0()
            }
            p_2.G(composer, setMeasurePolicy, currentValuePolicy)
            p_2.G(composer, setLocals, currentValueLocals)
            HashCombiner.applyKeyHash(currentValueKeyHash, composer, setKeyHash, composer, initKeyHash)
            p_2.G(composer, setModifier, currentValueModifier)
            // currentCount is shown with plain toString and no grouping, unlike totalAmount: 1500
            // shows as 1500.
            val currentText = currentCount.toString()
            val headlineStyle = AppThemeAccess.typography(composer).headline
            TextDisplay.Text(
                currentText, null, AppThemeAccess.colors(composer).onContainer, 0L, semiBold, 0L, null, 0L, 0, false,
                0, 0, headlineStyle, composer, 1572864, 0, 131002
            )
            // The suffix R.string.stats_current follows the number and is styled like the
            // left-hand label.
            val currentSuffix = StringResources.string(R.string.stats_current, composer)
            val currentSuffixStyle = AppThemeAccess.typography(composer).label
            val currentSuffixColor = Color2.withAlpha(0.8f, AppThemeAccess.colors(composer).onContainer)
            TextDisplay.Text(
                currentSuffix, Layouts.paddingEdges(modifier, labelGap, 0.0f, 0.0f, 3, 6), currentSuffixColor, 0L,
                medium, 0L, null, 0L, 0, false, 0, 0, currentSuffixStyle, composer, 1572864, 0, 131000
            )
            // These four calls close, in order, the right value row, the right column, the totals
            // row and the outer column.
            composer.p(true)
            composer.p(true)
            composer.p(true)
            composer.p(true)
        }
        return Unit
    }
}
