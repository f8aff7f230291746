/*
 * Renders a padded card with a header row (a cached calendar icon and a title), then either an
 * empty-state line or a horizontal row holding one column of activity heatmaps per inner list of
 * items, followed by an optional flow row built from footerItems. Every layout node is built with
 * the same steps: build the measure policy, read the key hash, locals and materialized modifier,
 * call b0, pick k(factory) or l0 by composer.S, then apply the policy, locals, key hash and
 * modifier setters. Each b0 node is closed by a later p(true), and each X group by a later
 * p(false). These pairs nest like the layout, so moving or removing a child means moving its
 * closing call too.
 */
package app.ui2

import androidx.compose.runtime.H_2
import androidx.compose.runtime.p_2
import app.detail.HighlightFlowRowContent
import app.stats.StatsCharts
import fonts.Scheme
import functions.ComposableContent
import graphics.Color2
import graphics.SolidBrush
import lambdas.ComposableLambdas
import layout.ArrangementPresets
import layout.CardScope
import layout.ColumnPolicies
import layout.Layouts
import layout.RowPolicies
import layout.SizeModifiers
import app.compose.material.AppThemeLocals
import app.compose.material.IconCompat
import app.compose.material.TextDisplay
import app.compose.material.ThemeColors
import model.CaptureItem
import app.lambdas.HashCombiner
import paths.PathBuilder
import scrolling.ClickableModifier
import scrolling.ModifierSpec
import support.IconCache
import app.core.StringResources
import ui.Alignments
import ui.ModifierCompanion
import ui.ModifierComposer
import uinode.ComposeNodeSetters
import vectors.ImageVectorBuilder
import vectors.VectorDefaults

/**
 * items shapes the heatmap grid. alignment goes to ClickableModifier.selectable for the grid row,
 * footerItems feeds the footer, and variant is passed unchanged to every ActivityHeatmap call.
 */
class ContentCard(
    @JvmField val items: List<List<CaptureItem>>,
    @JvmField val alignment: ModifierSpec,
    @JvmField val footerItems: List<Any?>,
    @JvmField val variant: Int,
) : ComposableContent {

    /**
     * Casts the untyped arguments to CardScope, H_2 and an Int flag word, and always returns Unit.
     * An argument of the wrong type fails here with ClassCastException.
     */
    override fun invoke(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val scope = scopeArg as CardScope
        val composer = composerArg as H_2
        val changed = (changedArg as Number).toInt()
        // Only when changed masked with 0x11 equals exactly 16 and composer.z() returns true does
        // the method call composer.R() and emit nothing. For example, changed = 16 can take this
        // path, while 17 or 0 always rebuild the card.
        if ((changed and 0x11) == 16 && composer.z()) {
            composer.R()
        } else {
            val modifier = ModifierCompanion.instance
            val outerPadding = 16f
            // This 16 pads the whole column and is reused later as the gap under the grid.
            val paddedModifier = Layouts.padding(modifier, outerPadding)
            val top = ArrangementPresets.top
            val start = Alignments.start

            // Outer column
            val columnPolicy = ColumnPolicies.columnPolicy(top, start, composer, 0)
            // These three values, plus the policy, are what the setters at the end of this block
            // write. Every node block below reads them the same way before calling b0.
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
            p_2.G(composer, setKeyHash, keyHash)
            val initKeyHash = ComposeNodeSetters.initKeyHash
            p_2.C(composer, initKeyHash)
            val setModifier = ComposeNodeSetters.setModifier
            p_2.G(composer, setModifier, materialized)

            // Header row: calendar icon and title
            val fullWidth = SizeModifiers.fillMaxWidth(modifier, 1.0f)
            val centerVertically = Alignments.centerVertically
            val smallSpacing = 8f
            // The header spans the card width and spaces the icon and title 8 apart, centred
            // vertically.
            val headerPolicy = RowPolicies.rowPolicy(ArrangementPresets.spacedBy(smallSpacing), centerVertically, composer, 54)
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
            // Writes the key hash through HashCombiner, using the same setKeyHash and initKeyHash
            // pair that the outer column applied directly with p_2.
            HashCombiner.applyKeyHash(headerKeyHash, composer, setKeyHash, composer, initKeyHash)
            p_2.G(composer, setModifier, headerModifier)

            // The icon is built once and cached
            var calendarIcon = IconCache.calendarMonth
            if (calendarIcon == null) {
                val builder = ImageVectorBuilder("Filled.CalendarMonth", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = VectorDefaults.fillType
                val fill = SolidBrush(Color2.defaultColor)
                val path = PathBuilder(1, false)
                path.moveTo(19.0f, 4.0f)
                path.horizontalLineToRelative(-1.0f)
                path.verticalLineTo(2.0f)
                path.horizontalLineToRelative(-2.0f)
                path.verticalLineToRelative(2.0f)
                path.horizontalLineTo(8.0f)
                path.verticalLineTo(2.0f)
                path.horizontalLineTo(6.0f)
                path.verticalLineToRelative(2.0f)
                path.horizontalLineTo(5.0f)
                path.curveTo(3.89f, 4.0f, 3.01f, 4.9f, 3.01f, 6.0f)
                path.lineTo(3.0f, 20.0f)
                path.curveToRelative(0.0f, 1.1f, 0.89f, 2.0f, 2.0f, 2.0f)
                path.horizontalLineToRelative(14.0f)
                path.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                path.verticalLineTo(6.0f)
                path.curveTo(21.0f, 4.9f, 20.1f, 4.0f, 19.0f, 4.0f)
                path.close()
                // After the outer outline, the same node list gets an inner closed rectangle and
                // six 2 by 2 squares in two rows. All of them go into one addPath call with a
                // single fill.
                path.moveTo(19.0f, 20.0f)
                path.horizontalLineTo(5.0f)
                path.verticalLineTo(10.0f)
                path.horizontalLineToRelative(14.0f)
                path.verticalLineTo(20.0f)
                path.close()
                path.moveTo(9.0f, 14.0f)
                path.horizontalLineTo(7.0f)
                path.verticalLineToRelative(-2.0f)
                path.horizontalLineToRelative(2.0f)
                path.verticalLineTo(14.0f)
                path.close()
                path.moveTo(13.0f, 14.0f)
                path.horizontalLineToRelative(-2.0f)
                path.verticalLineToRelative(-2.0f)
                path.horizontalLineToRelative(2.0f)
                path.verticalLineTo(14.0f)
                path.close()
                path.moveTo(17.0f, 14.0f)
                path.horizontalLineToRelative(-2.0f)
                path.verticalLineToRelative(-2.0f)
                path.horizontalLineToRelative(2.0f)
                path.verticalLineTo(14.0f)
                path.close()
                path.moveTo(9.0f, 18.0f)
                path.horizontalLineTo(7.0f)
                path.verticalLineToRelative(-2.0f)
                path.horizontalLineToRelative(2.0f)
                path.verticalLineTo(18.0f)
                path.close()
                path.moveTo(13.0f, 18.0f)
                path.horizontalLineToRelative(-2.0f)
                path.verticalLineToRelative(-2.0f)
                path.horizontalLineToRelative(2.0f)
                path.verticalLineTo(18.0f)
                path.close()
                path.moveTo(17.0f, 18.0f)
                path.horizontalLineToRelative(-2.0f)
                path.verticalLineToRelative(-2.0f)
                path.horizontalLineToRelative(2.0f)
                path.verticalLineTo(18.0f)
                path.close()
                ImageVectorBuilder.addPath(builder, path.nodes, fill)
                calendarIcon = builder.build()
                IconCache.calendarMonth = calendarIcon
            }
            // The icon's description comes from R.string.recenttimeline_expand. Its tint is the
            // accent of the ThemeColors that composer.j returns for localTheme.
            val description = StringResources.string(R.string.recenttimeline_expand, composer)
            val themeLocal = AppThemeLocals.localTheme
            val mainColor = (composer.j(themeLocal) as ThemeColors).colorScheme.accent
            IconCompat.Icon(calendarIcon, description, SizeModifiers.size(modifier, 20f), mainColor, composer, 384, 0)
            // The title is formatted with the literal 52 as its argument, whatever items holds.
            val countText = StringResources.formatted(R.string.widget_cell_tile, arrayOf<Any?>(52), composer)
            val titleStyle = (composer.j(themeLocal) as ThemeColors).typography.title
            TextDisplay.Text(countText, null, 0L, 0L, Scheme.semiBold, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 1572864, 0, 131006)
            // Closes the header row; the outer column stays open until the final p(true).
            composer.p(true)

            // A 14 gap separates the header from the body in both branches.
            Layouts.spacer(composer, SizeModifiers.height(modifier, 14f))
            val rows = items
            // With no rows, only the empty text in subtleText colour is shown, and the footer is
            // skipped even if footerItems is non-empty.
            if (rows.isEmpty()) {
                composer.X(285314192)
                TextDisplay.Text(
                    StringResources.string(R.string.globaltimeline_empty, composer), null,
                    (composer.j(themeLocal) as ThemeColors).colorScheme.subtleText, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composer, 0, 0, 262138
                )
                composer.p(false)
            } else {
                composer.X(285498394)
                // Scrollable row holding one column per entry of items
                val scrollModifier = ClickableModifier.selectable(SizeModifiers.fillMaxWidth(modifier, 1.0f), alignment, false)
                val gridSpacing = 4f
                // Columns sit 4 apart and are top-aligned, so columns of unequal length start
                // level.
                val gridPolicy = RowPolicies.rowPolicy(ArrangementPresets.spacedBy(gridSpacing), Alignments.top, composer, 6)
                val gridKeyHash = composer.T.hashCode()
                val gridLocals = composer.l()
                val gridModifier = ModifierComposer.materialize(composer, scrollModifier)
                composer.b0()
                if (composer.S) {
                    composer.k(factory)
                } else {
                    composer.l0()
                }
                p_2.G(composer, setMeasurePolicy, gridPolicy)
                p_2.G(composer, setLocals, gridLocals)
                HashCombiner.applyKeyHash(gridKeyHash, composer, setKeyHash, composer, initKeyHash)
                p_2.G(composer, setModifier, gridModifier)
                // This group wraps the whole loop. It is closed by p(false) just before p(true)
                // closes the grid row.
                composer.X(-1935997152)
                // One column node is opened per inner list before its items are read, so an empty
                // inner list still produces an empty column.
                for (row in rows) {
                    val rowColumnPolicy = ColumnPolicies.columnPolicy(ArrangementPresets.spacedBy(gridSpacing), start, composer, 6)
                    val rowKeyHash = composer.T.hashCode()
                    val rowLocals = composer.l()
                    val rowModifier = ModifierComposer.materialize(composer, modifier)
                    val rowFactory = ComposeNodeSetters.factory
                    composer.b0()
                    if (composer.S) {
                        composer.k(rowFactory)
                    } else {
                        composer.l0()
                    }
                    p_2.G(composer, ComposeNodeSetters.setMeasurePolicy, rowColumnPolicy)
                    p_2.G(composer, ComposeNodeSetters.setLocals, rowLocals)
                    p_2.G(composer, ComposeNodeSetters.setKeyHash, rowKeyHash)
                    p_2.C(composer, ComposeNodeSetters.initKeyHash)
                    p_2.G(composer, ComposeNodeSetters.setModifier, rowModifier)
                    composer.X(215399337)
                    // Each CaptureItem becomes one heatmap, and counts must really be a Map or the
                    // cast throws. For example, items [[a, b], [c]] gives two columns, holding two
                    // heatmaps and one heatmap.
                    for (capture in row) {
                        StatsCharts.ActivityHeatmap(capture.date, capture.counts as Map<*, *>, variant, composer, 0)
                    }
                    // p(false) ends the inner group, then p(true) closes this column node.
                    composer.p(false)
                    composer.p(true)
                }
                composer.p(false)
                composer.p(true)
                // The gap under the grid is 16; a non-empty footer adds another 8, so grid and
                // footer end up 24 apart.
                Layouts.spacer(composer, SizeModifiers.height(modifier, outerPadding))
                val footer = footerItems
                if (!footer.isEmpty()) {
                    Layouts.spacer(composer, SizeModifiers.height(modifier, smallSpacing))
                    // The footer fills the width, with spacing arrangements of 10 and 8. Its
                    // children come from HighlightFlowRowContent(4, footer), wrapped under a fixed
                    // key.
                    Layouts.flowRow(
                        SizeModifiers.fillMaxWidth(modifier, 1.0f),
                        ArrangementPresets.spacedBy(10f),
                        ArrangementPresets.spacedBy(smallSpacing),
                        null,
                        0,
                        0,
                        ComposableLambdas.create(-1784673765, HighlightFlowRowContent(4, footer), composer),
                        composer,
                        1573302,
                        56
                    )
                }
                composer.p(false)
            }
            // Closes the outer column, the first node this method opened.
            composer.p(true)
        }
        return Unit
    }
}
