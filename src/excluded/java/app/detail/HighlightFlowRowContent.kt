/*
 * Renders one of five list layouts into a Compose composer, with id choosing the layout and items
 * supplying the data. Mode 1 wraps a mode-0 instance over the same list and passes it into
 * z.c_2.b, then calls z.c_2.h. Modes 0, 2, 3 and the default loop over items directly. Every mode
 * first tests the changed flags and may skip its body. Each mode casts its elements to a different
 * type, so a caller must pair every id with a list of the matching kind.
 */
package app.detail

import Y.P4
import Y.p2
import Y.s2_2
import Y.v0_2
import androidx.compose.runtime.H_2
import app.chips.TagChip
import app.draw.KeyDotPainter
import app.observe.ZhihuTopicRef
import app.paint.ColorDotPainter
import app.stats.PackageLabels
import app.tags.Tag
import z.t0_2
import z.y0_2

/**
 * Composable content for flow rows and list items, selected by [id]; [items] holds the entries to show.
 */
class HighlightFlowRowContent(val id: Int, val items: List<*>) : (Any?, Any?, Any?) -> Any? {
    /**
     * Every mode returns Unit, and the receiver argument is never read. The second argument must
     * be an H_2 and the third a Number, or the casts throw.
     */
    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as H_2
        val changed = (changedArg as Number).toInt()
        when (this.id) {
            0 -> {
                // For changed = 16, 16 and 0x11 gives 16, so if composer.z() is true the body is
                // skipped and R() runs instead. For changed = 17 the result is 17, so the body
                // always runs. Every mode opens with this same test.
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    // Each topic gets one v0_2.b call. A list element that is not a ZhihuTopicRef
                    // fails the cast when the loop reaches it.
                    for (topic in this.items as List<ZhihuTopicRef>) {
                        composer.X(197888574)
                        var onClick = composer.L()
                        // A new click handler is built only when L() returns the j_2.a marker;
                        // otherwise the value read back is reused. This lookup sits between
                        // X(197888574) and p(false).
                        if (onClick === androidx.compose.runtime.j_2.a) {
                            // Invoking DefaultValueFactory(0) only returns Unit, so clicks trigger
                            // no further work from this handler.
                            onClick = DefaultValueFactory(0)
                            composer.i0(onClick)
                        }
                        composer.p(false)
                        // ChipLabelContent(0, topic) is passed through n0.i.d under key 1526021933
                        // as this chip's content.
                        v0_2.b(
                            false,
                            onClick as () -> Any?,
                            n0.i.d(1526021933, ChipLabelContent(0, topic), composer),
                            null,
                            false,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            composer,
                            438,
                            16376
                        )
                    }
                }
            }
            1 -> {
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    val items = this.items
                    // An empty list composes nothing, and the z.c_2.h call below is skipped as
                    // well.
                    if (!items.isEmpty()) {
                        val modifier = t0.n_2.a
                        // Per-topic output is delegated to a mode-0 instance over the same list,
                        // so this mode also requires ZhihuTopicRef elements.
                        z.c_2.b(
                            y0_2.d(modifier, 1.0f),
                            z.j_2.g(8),
                            null,
                            null,
                            0,
                            0,
                            n0.i.d(-1401971880, HighlightFlowRowContent(0, items), composer),
                            composer,
                            1572918,
                            60
                        )
                        z.c_2.h(composer, y0_2.e(modifier, 12))
                    }
                }
            }
            2 -> {
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    // Each element must be a Tag. TagChip receives only the tag, with every other
                    // argument left null or zero.
                    val iterator = this.items.iterator()
                    while (iterator.hasNext()) {
                        TagChip(iterator.next() as Tag, null, 0L, 0.0f, null, composer, 0)
                    }
                }
            }
            3 -> {
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    // Each entry needs a String key and a Number value. A value of 2.9 becomes 2
                    // through toInt.
                    for (entry in this.items as List<Map.Entry<*, *>>) {
                        val key = entry.key as String
                        val count = (entry.value as Number).toInt()
                        val verticalAlignment = t0.b_2.v
                        val arrangement = z.j_2.g(5)
                        val modifier = t0.n_2.a
                        val measurePolicy = t0_2.a(arrangement, verticalAlignment, composer, 54)
                        val compositeKeyHash = composer.T.hashCode()
                        val localMap = composer.l()
                        val materializedModifier = t0.a_2.d(composer, modifier)
                        val nodeFactory = U0.g_2.b
                        // b0() here and p(true) at the end of the loop body run once per entry and
                        // must stay paired. Between them, composer.S selects k(nodeFactory) or
                        // l0(), and then five p_2 calls pass the measure policy, local map, hash
                        // and modifier in that order.
                        composer.b0()
                        if (composer.S) {
                            composer.k(nodeFactory)
                        } else {
                            composer.l0()
                        }
                        androidx.compose.runtime.p_2.G(composer, U0.g_2.f, measurePolicy)
                        androidx.compose.runtime.p_2.G(composer, U0.g_2.e, localMap)
                        androidx.compose.runtime.p_2.G(composer, U0.g_2.g, compositeKeyHash)
                        androidx.compose.runtime.p_2.C(composer, U0.g_2.h)
                        androidx.compose.runtime.p_2.G(composer, U0.g_2.d, materializedModifier)
                        val dotModifier = y0_2.m(modifier, 8)
                        composer.X(-1295776918)
                        // The dot painter is rebuilt when f(key) returns true or when L() returns
                        // the marker. This prevents a KeyDotPainter built for a different key from
                        // being reused.
                        val keyChanged = composer.f(key)
                        var onDraw = composer.L()
                        if (keyChanged || onDraw === androidx.compose.runtime.j_2.a) {
                            onDraw = KeyDotPainter(key, 1)
                            composer.i0(onDraw)
                        }
                        composer.p(false)
                        s.y_2.b(dotModifier, onDraw as (Any?) -> Any?, composer, 6)
                        // For key k with count 3, the label is displayName(k) followed by a space
                        // and 3.
                        val label = PackageLabels.displayName(key) + " " + count
                        val themeLocal = s2_2.a
                        // The text style and the color passed as P4.b's third argument both come
                        // from theme local s2_2.a.
                        val textStyle = (composer.j(themeLocal) as p2).b.o
                        P4.b(
                            label,
                            null,
                            (composer.j(themeLocal) as p2).a.A,
                            0L,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            textStyle,
                            composer,
                            0,
                            0,
                            131066
                        )
                        // This closes the pairing begun by b0() for this entry. Without it, the
                        // next entry's b0() would be unbalanced.
                        composer.p(true)
                    }
                }
            }
            else -> {
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    // Uses the same row sequence as mode 3, with differences in the elements and
                    // arguments. Elements are Pairs of a String name and a Number count. The dot
                    // uses PackageLabels.color(name), and P4.b gets 0L instead of a theme color.
                    for (pair in this.items as List<Pair<*, *>>) {
                        val name = pair.first as String
                        val count = (pair.second as Number).toInt()
                        val color = PackageLabels.color(name)
                        val verticalAlignment = t0.b_2.v
                        val arrangement = z.j_2.g(6)
                        val modifier = t0.n_2.a
                        val measurePolicy = t0_2.a(arrangement, verticalAlignment, composer, 54)
                        val compositeKeyHash = composer.T.hashCode()
                        val localMap = composer.l()
                        val materializedModifier = t0.a_2.d(composer, modifier)
                        val nodeFactory = U0.g_2.b
                        composer.b0()
                        if (composer.S) {
                            composer.k(nodeFactory)
                        } else {
                            composer.l0()
                        }
                        androidx.compose.runtime.p_2.G(composer, U0.g_2.f, measurePolicy)
                        androidx.compose.runtime.p_2.G(composer, U0.g_2.e, localMap)
                        androidx.compose.runtime.p_2.G(composer, U0.g_2.g, compositeKeyHash)
                        androidx.compose.runtime.p_2.C(composer, U0.g_2.h)
                        androidx.compose.runtime.p_2.G(composer, U0.g_2.d, materializedModifier)
                        val dotModifier = y0_2.m(modifier, 10)
                        composer.X(215438095)
                        // The painter is rebuilt when e(color) returns true or when the marker is
                        // read back. This keeps ColorDotPainter tied to the color currently looked
                        // up for this name.
                        val colorChanged = composer.e(color)
                        var onDraw = composer.L()
                        if (colorChanged || onDraw === androidx.compose.runtime.j_2.a) {
                            onDraw = ColorDotPainter(2, color)
                            composer.i0(onDraw)
                        }
                        composer.p(false)
                        s.y_2.b(dotModifier, onDraw as (Any?) -> Any?, composer, 6)
                        // For name n with count 12, the text is displayName(n) followed by a space
                        // and 12.
                        P4.b(
                            PackageLabels.displayName(name) + " " + count,
                            null,
                            0L,
                            0L,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            (composer.j(s2_2.a) as p2).b.o,
                            composer,
                            0,
                            0,
                            131070
                        )
                        // This matches b0() above, one call per pair.
                        composer.p(true)
                    }
                }
            }
        }
        return Unit
    }
}
