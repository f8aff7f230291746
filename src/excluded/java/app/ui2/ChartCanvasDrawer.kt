/*
 * Draws a stacked bar chart into the drawing scope passed to invoke, then places text labels under
 * the selected bars. The width unpacked from e() is split into itemCount equal slots. Each BarData
 * becomes one bar whose height is its totalCount relative to maxValue, cut into per-package
 * segments coloured by PackageLabels.packageColor. Label layouts are built from textStyles and
 * reused through the cache in its d field, so the same label input can skip layout on later draws.
 */
package app.ui2

import A0.f0_2
import A0.v_2
import C0.d_2
import E6.o0_2
import app.capture.BarData
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2
import app.indexrecord.dispatch.H_2
import app.indexrecord.dispatch.M_2
import app.indexrecord.dispatch.N_2
import app.indexrecord.dispatch.P_2
import app.indexrecord.dispatch.S_2
import n.w_2
import app.stats.PackageLabels
import app.stats.Z2_2
import app.stats.a3_2
import app.stats.g3_2
import kotlin.math.ceil

/**
 * invoke reads items[i] for every i below itemCount, so items needs at least that many entries. A
 * null highlightIndex highlights no slot, and selectedIndices may hold any ints because
 * out-of-range ones are skipped.
 */
class ChartCanvasDrawer(
    val itemCount: Int,
    val backgroundColor: Long,
    val items: List<BarData>,
    val highlightIndex: Int?,
    val highlightColor: Long,
    val labelColor: Long,
    val maxValue: Int,
    val selectedIndices: Set<Int>,
    val textStyles: P_2,
    val textStyle: S_2,
    val selectedColor: Long,
    val unselectedColor: Long,
) : (d_2) -> Unit {
    override fun invoke(drawScope: d_2) {
        val n = itemCount
        // e() holds two floats in one Long, laid out the way pack writes them: the high 32 bits
        // are the width and the low 32 bits are the height.
        val totalW = Float.fromBits((drawScope.e() shr 32).toInt())
        // A(25f) is kept free at the bottom for labels, and every bar rests on y = barIH.
        val barIH = Float.fromBits((drawScope.e() and 0xffffffffL).toInt()) - drawScope.A(25f)
        val barW = totalW / n
        // Each bar takes 65% of its slot, held between A(3f) and A(22f). For totalW 700 and
        // itemCount 7, barW is 100 and bW is 65, unless A(22f) is smaller.
        val bW = (0.65f * barW).coerceIn(drawScope.A(3f), drawScope.A(22f))
        val cy = barIH / 2f
        // Three full-width horizontal guides are drawn: one at y = 0, one on the midline cy using
        // v_2.b(0.25f, backgroundColor), and one at barIH - 1 with 1.5f in place of 1.0f.
        d_2.X(
            drawScope,
            backgroundColor,
            pack(0.0f, 0.0f),
            pack(totalW, 0.0f),
            1.0f,
            0,
            496,
        )
        d_2.X(
            drawScope,
            v_2.b(0.25f, backgroundColor),
            pack(0f, cy),
            pack(totalW, cy),
            1.0f,
            0,
            496,
        )
        d_2.X(
            drawScope,
            backgroundColor,
            pack(0f, barIH - 1f),
            pack(totalW, barIH - 1f),
            1.5f,
            0,
            496,
        )
        for (i in 0 until n) {
            val bar = items[i]
            // cx is the bar's left edge, which centres the bar in slot i. With barW 100 and bW 20,
            // slot 2 gives 250 - 10 = 240.
            val cx = (0.5f + i) * barW - bW / 2f
            // The highlight covers the whole slot across the full barIH height, and it is drawn
            // before the bar.
            if (highlightIndex == i) {
                d_2.E0(
                    drawScope,
                    highlightColor,
                    pack(i * barW, 0f),
                    pack(barW, barIH),
                    pack(drawScope.A(4f), drawScope.A(4f)),
                    null,
                    240,
                )
            }
            val total = bar.totalCount
            // A zero total has no height, so a fixed A(3f)-tall mark in labelColor is drawn at the
            // bottom instead.
            if (total == 0) {
                d_2.E0(
                    drawScope,
                    labelColor,
                    pack(cx, barIH - drawScope.A(3f)),
                    pack(bW, drawScope.A(3f)),
                    pack(drawScope.A(1.5f), drawScope.A(1.5f)),
                    null,
                    240,
                )
            } else {
                // A total of 30 with maxValue 60 fills half of the usable height.
                val fraction = total.toFloat() / maxValue
                // The usable height keeps A(8f) of headroom but never drops below A(4f).
                val h = (barIH - drawScope.A(8f)).coerceAtLeast(drawScope.A(4f)) * fraction
                val clip = A0.l_2.a()
                // The shape spans the bar's final bounds, with A(3.5f) pairs in the first two
                // packed slots and 0 in the last two. It goes to G().a before any segment is
                // drawn.
                A0.j_2.c(
                    clip,
                    z0.d_2(
                        cx,
                        barIH - h,
                        cx + bW,
                        barIH,
                        pack(drawScope.A(3.5f), drawScope.A(3.5f)),
                        pack(drawScope.A(3.5f), drawScope.A(3.5f)),
                        0L,
                        0L,
                    ),
                )
                // U() is read before G().m() and handed to I5_2.s in the finally block, so that
                // call runs even if a segment draw throws.
                val drawContext = drawScope.H()
                val previousSize = drawContext.U()
                drawContext.G().m()
                try {
                    ((drawContext.m as f0_2).l as A6.a_2).G().a(clip)
                    // EntryComparator(1) fixes the stacking order, and the first entry sits at the
                    // bottom.
                    val sorted = bar.appCounts.entries.sortedWith(EntryComparator(1))
                    var y = barIH
                    for (entry in sorted) {
                        val packageName = entry.key
                        // Segments stack upward from barIH. Counts 3 and 1 of a total of 4, with h
                        // 80, give segments of 60 and then 20, and reach barIH - 80 when the
                        // counts sum to totalCount.
                        val segH = entry.value.toFloat() / bar.totalCount * h
                        y -= segH
                        d_2.M(
                            drawScope,
                            PackageLabels.packageColor(packageName),
                            pack(cx, y),
                            pack(bW, segH),
                            0.0f,
                            120,
                        )
                    }
                } finally {
                    I5_2.s(drawContext, previousSize)
                }
            }
        }
        // Labels are drawn after every bar, and only for selected indices in 0 until itemCount.
        for (idx in selectedIndices) {
            if (idx >= 0 && idx < n) {
                val bar = items[idx]
                val targeted = highlightIndex == idx
                val label = bar.label
                // The slot at highlightIndex gets selectedColor with j1.k_2.q, and other selected
                // slots get unselectedColor with j1.k_2.n.
                val color = if (targeted) selectedColor else unselectedColor
                val weight = if (targeted) j1.k_2.q else j1.k_2.n
                val style = S_2.a(textStyle, color, 0L, weight, null, 0L, 0, 0L, null, 16777210)
                val constraints = r1.b_2.b(0, 0, 0, 0, 15)
                val layoutDirection = textStyles.c
                val text = f1.h_2(label)
                val placeholders = emptyList<Nothing>()
                val density = textStyles.b
                val fontFamilyResolver = textStyles.a
                val input =
                    M_2(
                        text,
                        style,
                        placeholders,
                        Int.MAX_VALUE,
                        true,
                        1,
                        density,
                        layoutDirection,
                        fontFamilyResolver,
                        constraints,
                    )

                // Reuse a cached layout for the same input when it is still valid
                var cached: N_2? = null
                // textStyles.d caches by f1.k_2(input) in one of two forms: through the object in
                // m (read with b, stored with c), or as a single key in n_3 with its value in o.
                val cache = textStyles.d
                if (cache != null) {
                    val key = f1.k_2(input)
                    val lru = cache.m as w_2?
                    val hit: N_2? =
                        if (lru != null) {
                            lru.b(key) as N_2?
                        } else if (cache.n_3 as f1.k_2? == key) {
                            cache.o as N_2?
                        } else {
                            null
                        }
                    // A hit is reused only when hit.b.a.c() is false; otherwise the layout is
                    // rebuilt and stored.
                    if (hit != null && !hit.b.a.c()) {
                        cached = hit
                    }
                }

                val layout: N_2
                if (cached != null) {
                    val paragraph = cached.b
                    // A reused paragraph keeps its measured size, and only the input and the
                    // rounded-up size fitted by r1.b_2.d to the constraints are renewed.
                    val layoutWidth = ceil(paragraph.d).toInt()
                    val size = r1.b_2.d(constraints, packInts(layoutWidth, ceil(paragraph.e).toInt()))
                    layout = N_2(input, paragraph, size)
                } else {
                    val resolvedStyle = H_2.j(style, layoutDirection)
                    val intrinsics = o0_2(text, resolvedStyle, placeholders, density, fontFamilyResolver)
                    // When the constraints give a width range, the width is the rounded-up
                    // intrinsics.d() clamped into that range, with an unbounded maximum taken as
                    // Int.MAX_VALUE. For example, 41.3 in a range of 0 to 200 gives 42.
                    val minWidth = r1.a_2.j(constraints)
                    var maxWidth =
                        if (r1.a_2.d(constraints)) {
                            r1.a_2.h(constraints)
                        } else {
                            Int.MAX_VALUE
                        }
                    if (minWidth != maxWidth) {
                        maxWidth = ceil(intrinsics.d()).toInt().coerceIn(minWidth, maxWidth)
                    }
                    val paragraphConstraints = g3_2.b(0, maxWidth, 0, r1.a_2.g(constraints))
                    val paragraph = f1.q_2(intrinsics, paragraphConstraints, Int.MAX_VALUE, 1)
                    val size =
                        r1.b_2.d(
                            constraints,
                            packInts(ceil(paragraph.d).toInt(), ceil(paragraph.e).toInt()),
                        )
                    layout = N_2(input, paragraph, size)
                    if (cache != null) {
                        val lru = cache.m as w_2?
                        if (lru != null) {
                            lru.c(f1.k_2(input), layout)
                        } else {
                            cache.n_3 = f1.k_2(input)
                            cache.o = layout
                        }
                    }
                }

                val layoutSize = layout.c
                val textW = (layoutSize shr 32).toInt().toFloat()
                // Labels are centred under their slot but kept on the canvas. With idx 6, barW
                // 100, totalW 700 and textW 120, the centred position is 590, which is clamped to
                // 580. A label wider than the canvas starts at 0.
                val textX = ((idx + 0.5f) * barW - textW / 2.0f).coerceIn(0.0f, (totalW - textW).coerceAtLeast(0.0f))
                // The label sits A(6f) below barIH, inside the strip kept free at the bottom.
                val textY = drawScope.A(6f) + barIH
                val topLeft = pack(textX, textY)
                var drawColor = v_2.h
                val layoutInput = layout.a
                val resultStyle = layoutInput.b
                val spanStyle = resultStyle.a
                val shadow = spanStyle.n
                val drawContext = drawScope.H()
                val previousSize = drawContext.U()
                drawContext.G().m()
                try {
                    val transform = drawContext.m as f0_2
                    transform.A(
                        Float.fromBits((topLeft shr 32).toInt()),
                        Float.fromBits((topLeft and 0xffffffffL).toInt()),
                    )
                    if (layout.d()) {
                        if (!a3_2.b(layoutInput.f, 3)) {
                            transform.l(0.0f, 0.0f, textW, (layoutSize and 0xffffffffL).toInt().toFloat(), 1)
                        }
                    }
                    val brush = spanStyle.a.c()
                    val paragraph = layout.b
                    val decoration = spanStyle.m
                    val drawStyle = spanStyle.p
                    // drawColor starts as v_2.h. The branch taken depends on whether that value
                    // equals 16L and on whether spanStyle.a.c() yields a brush: paragraph.j
                    // receives the brush, and paragraph.i receives a colour.
                    if (brush != null && drawColor == 16L) {
                        val canvas = drawScope.H().G()
                        var alpha = Float.NaN
                        if (alpha.isNaN()) {
                            alpha = spanStyle.a.a()
                        }
                        paragraph.j(canvas, brush, alpha, shadow, decoration, drawStyle)
                    } else {
                        val canvas = drawScope.H().G()
                        if (drawColor == 16L) {
                            drawColor = resultStyle.b()
                        }
                        paragraph.i(canvas, Z2_2.b(Float.NaN, drawColor), shadow, decoration, drawStyle)
                    }
                } finally {
                    I5_2.s(drawContext, previousSize)
                }
            }
        }
    }
}

// Packs two floats into one Long, x in the high 32 bits
private fun pack(x: Float, y: Float): Long =
    (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)

// Packs two ints into one Long, x in the high 32 bits
private fun packInts(x: Int, y: Int): Long =
    (x.toLong() shl 32) or (y.toLong() and 0xffffffffL)
