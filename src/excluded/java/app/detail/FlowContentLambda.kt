/*
 * Packs thirteen unrelated three-argument content blocks into one function type: caseId picks the
 * branch (0 to 11, with any other value falling to the last) and payload carries that branch's
 * single input, cast to whatever type the branch expects. Most branches read the second argument
 * as H_2 and the third as a flag integer, then either call h.R() or draw through library helpers:
 * tag chips, a note, a cached delete-sweep icon row, an error-coloured option item, platform count
 * rows, a loading column, a progress label, an indicator, and history titles and entries. Case 6
 * differs in that it returns a size String, and case 10 takes a color as its first argument.
 */
package app.detail

import android.content.Context
import android.text.format.Formatter
import androidx.compose.runtime.H_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.p_2
import charts.CountComparator
import charts.SwatchPainter
import com.dalvalor.indexrecord.data.model.RecordContent
import entries.HistoryEntry
import foundation.Basics
import foundation.ScrollPosition
import graphics.ColorValue
import graphics.SolidFill
import app.backup.HistoryDiffSection
import indicator.IndicatorConfig
import indicatorviews.IndicatorViews
import layout.Arrangements
import layout.ColumnPolicies
import layout.ConstraintsScope
import layout.FlowLineScope
import layout.RowContentScope
import layout.RowPolicies
import layout.SizeModifiers
import layout.Spacing
import lazylist.LazyItemReceiver
import lists.BuiltList
import app.compose.material.AppThemeLocals
import material.Dividers
import material.IconDisplay
import material.ItemDefaults
import material.OptionItem
import app.compose.material.TextDisplay
import material.ThemeValues
import model.ContentNote
import model.Tag
import model.TagGroup
import model.TagMode
import node.IndexedIterator
import node.NodeSetters
import paths.VectorPathBuilder
import screens.Labels
import screens.LoadingView
import screens.RecordTags
import app.stats.ResourceText
import shared.SharedContent
import stats.PlatformStats
import text.TextStyling
import ui.Alignments
import ui.BaseModifier
import ui.ModifierMaterializer
import units.ConstraintsOps
import vector.IconImage
import vector.IconImageBuilder
import vector.VectorDefaults
import app.core.DeleteSweepIcons
import widgets.RecordViews
import app.core.StringResources
import widgets.TagChip

/**
 * caseId is fixed at construction, so an instance always runs the same branch; a payload of the
 * wrong type for that branch fails with ClassCastException at its cast.
 */
class FlowContentLambda(
    val caseId: Int,
    val payload: Any?
) : (Any?, Any?, Any?) -> Any? {

    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        // Shared base that the size, width and padding helpers below build on.
        val modifier = BaseModifier.instance
        when (this.caseId) {
            0 -> {
                val scope = o as FlowLineScope
                val h = o1 as H_2
                val intValue = (o2 as Number).toInt()
                // Draws unless the flags masked with 0x11 equal 16 and h.z() is true, in which
                // case control falls through to h.R(); flags 16 with h.z() true skips, flags 17
                // draws.
                if ((intValue and 0x11) != 16 || !h.z()) {
                    // One TagChip per tag in list order; the loop exits only by returning Unit
                    // when the iterator runs out, so an empty group draws nothing and never
                    // reaches h.R().
                    val iterator = (payload as TagGroup).tags.listIterator(0)
                    while (true) {
                        val cursor = iterator as IndexedIterator
                        if (!cursor.hasNext()) {
                            return Unit
                        }
                        TagChip.show(cursor.next() as Tag, null, 0L, 0.0f, null, h, 0)
                    }
                }
                h.R()
                return Unit
            }
            1 -> {
                val scope = o as FlowLineScope
                val h = o1 as H_2
                val intValue = (o2 as Number).toInt()
                if ((intValue and 0x11) != 16 || !h.z()) {
                    val mode = TagMode.DETAIL
                    // Same chip loop as case 0, but the tags are collected from the record content
                    // in DETAIL mode on every call instead of being read from a stored group.
                    val iterator = RecordTags.collect(payload as RecordContent, mode).listIterator(0)
                    while (true) {
                        val cursor = iterator as IndexedIterator
                        if (!cursor.hasNext()) {
                            return Unit
                        }
                        TagChip.show(cursor.next() as Tag, null, 0L, 0.0f, null, h, 0)
                    }
                }
                h.R()
                return Unit
            }
            2 -> {
                val scope = o as LazyItemReceiver
                val h = o1 as H_2
                val intValue = (o2 as Number).toInt()
                if ((intValue and 0x11) == 16 && h.z()) {
                    h.R()
                } else {
                    val text = (payload as ContentNote).text
                    // A null note text draws nothing; the branch still returns Unit.
                    if (text != null) {
                        TextDisplay.show(text, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                                (h.j(AppThemeLocals.theme) as ThemeValues).typography.bodySmall, h, 0,
                                0, 131070)
                    }
                }
                return Unit
            }
            3 -> {
                val scope = o as FlowLineScope
                val h = o1 as H_2
                val intValue = (o2 as Number).toInt()
                if ((intValue and 0x11) != 16 || !h.z()) {
                    // The payload is an already built list whose elements must each be a Tag, or
                    // the cast inside the loop throws.
                    val iterator = (payload as BuiltList<*>).listIterator(0)
                    while (true) {
                        val cursor = iterator as IndexedIterator
                        if (!cursor.hasNext()) {
                            return Unit
                        }
                        TagChip.show(cursor.next() as Tag, null, 0L, 0.0f, null, h, 0)
                    }
                }
                h.R()
                return Unit
            }
            4 -> {
                val scope = o as RowContentScope
                val h = o1 as H_2
                val intValue = (o2 as Number).toInt()
                if ((intValue and 0x11) == 16 && h.z()) {
                    h.R()
                } else {
                    var icon: IconImage? = DeleteSweepIcons.cache
                    // Build the DeleteSweep vector once and keep it cached
                    if (icon == null) {
                        // A 24 by 24 viewport. The path draws three bars from x 15 with widths 4,
                        // 7 and 6 at y 16, 8 and 12, a bin body from x 3 to 13 with an inner
                        // rectangle from x 5 to 11, and a lid across the top from y 4 to 7.
                        val builder = IconImageBuilder("Outlined.DeleteSweep", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val fillType = VectorDefaults.defaultFillType
                        val fill = SolidFill(ColorValue.Black)
                        val path = VectorPathBuilder(1, false)
                        path.moveTo(15.0f, 16.0f)
                        path.horizontalLineBy(4.0f)
                        path.verticalLineBy(2.0f)
                        path.horizontalLineBy(-4.0f)
                        path.close()
                        path.moveTo(15.0f, 8.0f)
                        path.horizontalLineBy(7.0f)
                        path.verticalLineBy(2.0f)
                        path.horizontalLineBy(-7.0f)
                        path.close()
                        path.moveTo(15.0f, 12.0f)
                        path.horizontalLineBy(6.0f)
                        path.verticalLineBy(2.0f)
                        path.horizontalLineBy(-6.0f)
                        path.close()
                        path.moveTo(3.0f, 18.0f)
                        path.curveBy(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                        path.horizontalLineBy(6.0f)
                        path.curveBy(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                        path.lineTo(13.0f, 8.0f)
                        path.lineTo(3.0f, 8.0f)
                        path.verticalLineBy(10.0f)
                        path.close()
                        path.moveTo(5.0f, 10.0f)
                        path.horizontalLineBy(6.0f)
                        path.verticalLineBy(8.0f)
                        path.lineTo(5.0f, 18.0f)
                        path.verticalLineBy(-8.0f)
                        path.close()
                        path.moveTo(10.0f, 4.0f)
                        path.lineTo(6.0f, 4.0f)
                        path.lineTo(5.0f, 5.0f)
                        path.lineTo(2.0f, 5.0f)
                        path.verticalLineBy(2.0f)
                        path.horizontalLineBy(12.0f)
                        path.lineTo(14.0f, 5.0f)
                        path.horizontalLineBy(-3.0f)
                        path.close()
                        IconImageBuilder.addPath(builder, path.nodes, fill)
                        // The icon is stored in the shared cache before it is read back, so every
                        // later call in any instance skips the build.
                        DeleteSweepIcons.cache = builder.build()
                        icon = DeleteSweepIcons.cache
                    }
                    // A 16 square icon, a 6 wide gap, then text formatted from a string resource
                    // with the payload String as its only argument.
                    IconDisplay.show(icon, null, SizeModifiers.size(modifier, 16.0f), 0L, h, 432, 8)
                    Spacing.spacer(h, SizeModifiers.width(modifier, 6.0f))
                    TextDisplay.show(StringResources.format(2131624280, arrayOf<Any?>(payload as String), h), null, 0L, 0L, null, 0L, null, 0L, 0,
                            false, 1, 0, null, h, 0, 24576, 245758)
                }
                return Unit
            }
            5 -> {
                val scope = o as LazyItemReceiver
                val h = o1 as H_2
                val intValue = (o2 as Number).toInt()
                if ((intValue and 0x11) == 16 && h.z()) {
                    h.R()
                } else {
                    val spacing = ItemDefaults.spacing
                    val themeLocal = AppThemeLocals.theme
                    // The container color is the theme's errorContainer at 0.7 alpha, and both
                    // content colors are onErrorContainer.
                    val colors = ItemDefaults.colors(ColorValue.withAlpha(0.7f, (h.j(themeLocal) as ThemeValues).colors.errorContainer), (h.j(themeLocal) as ThemeValues).colors.onErrorContainer, (h.j(themeLocal) as ThemeValues).colors.onErrorContainer,
                            h, 2431)
                    val label = SharedContent.optionLabel
                    val icon = SharedContent.optionIcon
                    // The payload is cast to a no-argument function and passed in as the item's
                    // action; label and icon come from SharedContent.
                    OptionItem.show(true, payload as () -> Any?, label, null, false, icon, null, null, colors, null, null, null, null, h,
                            196998, 16088)
                }
                return Unit
            }
            6 -> {
                // The first argument is a byte count and the third is read and discarded; this
                // branch returns the chosen String instead of Unit.
                val longValue = (o as Number).toLong()
                val h = o1 as H_2
                (o2 as Number).toInt()
                // h.X runs before the choice and h.p(false) after it, so both calls happen
                // whichever string is picked.
                h.X(-1150710425)
                val s1: String
                // Zero or negative sizes, for example 0, use a fixed string resource; positive
                // sizes are formatted by Android's Formatter with the payload as the Context.
                if (longValue <= 0L) {
                    s1 = StringResources.get(2131624379, h)
                } else {
                    s1 = Formatter.formatShortFileSize(payload as Context, longValue)
                }
                h.p(false)
                return s1
            }
            7 -> {
                val scope = o as FlowLineScope
                val h = o1 as H_2
                val intValue = (o2 as Number).toInt()
                if ((intValue and 0x11) == 16 && h.z()) {
                    h.R()
                } else {
                    val stats = payload as PlatformStats
                    // Entries are sorted with CountComparator(0) and each gets its own row; keys
                    // must be Strings and values Numbers, or the casts throw.
                    for (entry in (stats.counts as Map<*, *>).entries.sortedWith(CountComparator(0))) {
                        val key = entry.key as String
                        val count = (entry.value as Number).toInt()
                        val total = stats.total
                        // Integer percent with a zero-total guard: count 3 of total 8 gives 300 /
                        // 8 = 37, and a total of 0 gives 0 instead of a division error.
                        val percent = if (total > 0) count * 100 / total else 0
                        val vertical = Alignments.centerVertically
                        val rowPolicy = RowPolicies.rowPolicy(Arrangements.spacedBy(5.0f), vertical, h, 54)
                        val keyHash = h.T.hashCode()
                        val locals = h.l()
                        val materialized = ModifierMaterializer.materialize(h, modifier)
                        val createNode = NodeSetters.createNode
                        // Emit the row layout node
                        h.b0()
                        // h.S chooses between h.k with the node factory and h.l0(); the setters
                        // that follow then apply the spaced-by-5 row policy, locals, key hash and
                        // modifier.
                        if (h.S) {
                            h.k(createNode)
                        } else {
                            h.l0()
                        }
                        p_2.G(h, NodeSetters.setMeasurePolicy, rowPolicy)
                        p_2.G(h, NodeSetters.setLocals, locals)
                        val boxedHash: Int? = keyHash
                        p_2.G(h, NodeSetters.setKeyHash, boxedHash)
                        p_2.C(h, NodeSetters.updateKeyHash)
                        p_2.G(h, NodeSetters.setModifier, materialized)
                        val swatchModifier = SizeModifiers.size(modifier, 8.0f)
                        h.X(-1522697578)
                        // A new SwatchPainter is made and stored with h.i0 only when h.f(key)
                        // reports a change or h.L() returns j_2.a; otherwise the stored painter is
                        // reused.
                        val changed = h.f(key)
                        var painter = h.L()
                        if (changed || painter === j_2.a) {
                            painter = SwatchPainter(key, 0)
                            h.i0(painter)
                        }
                        val onDraw = painter as Function1<*, *>
                        h.p(false)
                        Basics.canvas(swatchModifier, onDraw, h, 6)
                        // Formats the key's display name, the count and the percent, for example
                        // count 3 with percent 37.
                        val label = StringResources.format(2131624424, arrayOf<Any?>(Labels.display(key), count, percent), h)
                        val themeLocal = AppThemeLocals.theme
                        val style: TextStyling = (h.j(themeLocal) as ThemeValues).typography.bodySmall
                        TextDisplay.show(label, null, (h.j(themeLocal) as ThemeValues).colors.onSurfaceVariant, 0L, null, 0L, null, 0L, 0, false, 0, 0, style, h, 0, 0,
                                131066)
                        // h.p(true) closes each row opened by h.b0() inside the loop, so each
                        // iteration must keep the two calls paired.
                        h.p(true)
                    }
                }
                return Unit
            }
            8 -> {
                val scope = o as ConstraintsScope
                val h = o1 as H_2
                val intValue = (o2 as Number).toInt()
                // When bits 1 and 2 are both clear, it adds 4 if h.f(scope) is true and 2
                // otherwise. For example, flags 0 with h.f false becomes 2, and since 2 and 0x13
                // is 2, not 18, the column draws.
                val flags = if ((6 and intValue) == 0) intValue or (if (!h.f(scope)) 2 else 4) else intValue
                if ((flags and 0x13) == 18 && h.z()) {
                    h.R()
                } else {
                    val fill = SizeModifiers.fillWidth(modifier, 1.0f)
                    val constraints = scope.constraints
                    val maxHeight: Float
                    // A bounded height is converted from pixels to dp with the scope's density; an
                    // unbounded one becomes positive infinity as the height bound.
                    if (ConstraintsOps.hasBoundedHeight(constraints)) {
                        val heightPx = ConstraintsOps.maxHeight(constraints)
                        maxHeight = scope.density.toDp(heightPx)
                    } else {
                        maxHeight = Float.POSITIVE_INFINITY
                    }
                    // Full width, height limited by that bound, scrolled vertically through the
                    // payload's ScrollPosition, then padded by 16.
                    val content = Spacing.padding(Basics.verticalScroll(SizeModifiers.heightIn(fill, maxHeight, 0.0f, 2), payload as ScrollPosition, true), 16.0f, 0.0f, 2)
                    val columnPolicy = ColumnPolicies.columnPolicy(Arrangements.center, Alignments.centerHorizontally, h, 54)
                    val keyHash = h.T.hashCode()
                    val locals = h.l()
                    val materialized = ModifierMaterializer.materialize(h, content)
                    val createNode = NodeSetters.createNode
                    // Emit the column layout node
                    h.b0()
                    if (h.S) {
                        h.k(createNode)
                    } else {
                        h.l0()
                    }
                    p_2.G(h, NodeSetters.setMeasurePolicy, columnPolicy)
                    p_2.G(h, NodeSetters.setLocals, locals)
                    val boxedHash: Int? = keyHash
                    p_2.G(h, NodeSetters.setKeyHash, boxedHash)
                    p_2.C(h, NodeSetters.updateKeyHash)
                    p_2.G(h, NodeSetters.setModifier, materialized)
                    // The column holds only a LoadingView with a string resource message, and
                    // h.p(true) closes the node opened by h.b0().
                    LoadingView.show(false, StringResources.get(2131624438, h), null, h, 6, 4)
                    h.p(true)
                }
                return Unit
            }
            9 -> {
                val scope = o as RowContentScope
                val h = o1 as H_2
                val intValue = (o2 as Number).toInt()
                if ((intValue and 0x11) == 16 && h.z()) {
                    h.R()
                } else {
                    val progress = payload as Int?
                    val s1: String
                    // Null and negative progress each use their own string resource; zero or above
                    // shows the number with a percent sign, so 42 gives "42%".
                    if (progress == null) {
                        s1 = ResourceText.grouped(h, 497150365, 2131624506, h, false)
                    } else if (progress >= 0) {
                        h.X(497152709)
                        h.p(false)
                        s1 = "$progress%"
                    } else {
                        s1 = ResourceText.grouped(h, 497154052, 2131624510, h, false)
                    }
                    TextDisplay.show(s1, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, h, 0, 0, 262142)
                }
                return Unit
            }
            10 -> {
                val color = (o as ColorValue).value
                val h = o1 as H_2
                var intValue = (o2 as Number).toInt()
                // When bits 1 and 2 are clear, it adds 4 if h.e(color) is true and 2 otherwise.
                if ((6 and intValue) == 0) {
                    intValue = intValue or (if (h.e(color)) 4 else 2)
                }
                // Draws when h.O returns true for bit 0 and for whether the flags masked with 0x13
                // differ from 18; otherwise it calls h.R().
                if (h.O(intValue and 1, (intValue and 0x13) != 18)) {
                    // The flags are shifted left by 3 and masked with 0x70 before being passed on;
                    // for example, flags 4 gives 32.
                    IndicatorViews.draw((payload as IndicatorConfig).content, color, h, (intValue shl 3) and 0x70)
                } else {
                    h.R()
                }
                return Unit
            }
            11 -> {
                val scope = o as LazyItemReceiver
                val h = o1 as H_2
                val intValue = (o2 as Number).toInt()
                if ((intValue and 0x11) == 16 && h.z()) {
                    h.R()
                } else {
                    // A padded horizontal divider comes before the section title, which uses the
                    // theme's titleMedium style.
                    Dividers.horizontal(Spacing.padding(modifier, 0.0f, 12.0f, 1), 0.0f, 0L, h, 6, 6)
                    TextDisplay.show((payload as HistoryDiffSection).title, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, (h.j(AppThemeLocals.theme) as ThemeValues).typography.titleMedium,
                            h, 0, 0, 131070)
                }
                return Unit
            }
            else -> {
                // Any caseId outside 0 to 11 lands here and draws the payload as a history entry.
                val scope = o as LazyItemReceiver
                val h = o1 as H_2
                val intValue = (o2 as Number).toInt()
                if ((intValue and 0x11) == 16 && h.z()) {
                    h.R()
                } else {
                    RecordViews.historyEntry(payload as HistoryEntry, h, 0)
                }
                return Unit
            }
        }
    }
}
