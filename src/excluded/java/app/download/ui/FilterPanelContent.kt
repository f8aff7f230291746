/*
 * Draws one of several pieces of filter-panel content through the Compose runtime, chosen by
 * variant and shaped by checked. The class is itself a two-argument function: invoke takes the
 * composer as p1 and a number of flags as p2. Every branch first tests the flags and composer.z()
 * and calls composer.R() instead of drawing when the test passes. The summary branch opens a node
 * with composer.b0(), then emits a title, a divider, a presets line and one line per platform from
 * LabelResolver.platforms. Each platform line merges types from RecordSources, gives each type a
 * label, and formats the joined labels with the platform name. Every composer.X group is closed by
 * a matching composer.p(false) before the enclosing one.
 */
package app.download.ui

import androidx.compose.runtime.H_2
import androidx.compose.runtime.p_2
import app.labels.LabelResolver
import app.lambdas.PlatformOption
import app.metadata.RecordSources
import Y.P4
import Y.o0_2
import Y.p2
import Y.s2_2
import Y.y0_2
import app.core.r6_2

/**
 * Content chosen by variant. 0 to 2 draw the same o0_2.a with checked, 3 draws a one-line
 * description, and any other value draws a scrollable summary of the types each platform offers.
 * In 3 and above, checked also switches the texts.
 */
class FilterPanelContent(
    val checked: Boolean,
    val variant: Int,
) : (Any?, Any?) -> Any? {
    /**
     * The casts happen inside each branch, so a p1 that is not an H_2 or a p2 that is not a Number
     * throws ClassCastException only once a branch runs. checked is copied into mod once, and
     * every later choice reads that copy.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val mod = checked
        // This one base value feeds the variant 3 padding, the scroll modifier, and the divider in
        // the summary branch.
        val modifier = t0.n_2.a
        // Variants 0, 1 and 2 are identical. FilterDropdownContent passes 0 for platform options
        // and 1 for type options.
        when (variant) {
            0 -> {
                val composer = p1 as H_2
                // Here the mask is 3: (p2 and 3) == 2 means bit value 2 is set and bit value 1 is
                // clear. For example, 2 and 6 match, and 3 does not.
                if ((((p2 as Number).toInt()) and 3) == 2 && composer.z()) {
                    // When the test passes, nothing is emitted in this branch; o0_2.a is not
                    // called.
                    composer.R()
                } else {
                    // Only checked varies here; the nulls, false, 48 and 60 are fixed. The same
                    // call is repeated in branches 1 and 2, so a change to one must be copied to
                    // the other two to keep the three variants identical.
                    o0_2.a(
                        checked,
                        null,
                        null,
                        false,
                        null,
                        composer,
                        48,
                        60
                    )
                }
            }
            1 -> {
                val composer = p1 as H_2
                if ((((p2 as Number).toInt()) and 3) == 2 && composer.z()) {
                    composer.R()
                } else {
                    o0_2.a(
                        checked,
                        null,
                        null,
                        false,
                        null,
                        composer,
                        48,
                        60
                    )
                }
            }
            2 -> {
                val composer = p1 as H_2
                if ((((p2 as Number).toInt()) and 3) == 2 && composer.z()) {
                    composer.R()
                } else {
                    o0_2.a(
                        checked,
                        null,
                        null,
                        false,
                        null,
                        composer,
                        48,
                        60
                    )
                }
            }
            3 -> {
                val composer = p1 as H_2
                if ((((p2 as Number).toInt()) and 3) == 2 && composer.z()) {
                    composer.R()
                } else {
                    // checked picks both the string and the composer.X key, so the two always
                    // switch together.
                    val strRes = if (mod) 2131624184 else 2131624185
                    composer.X(if (mod) -169460127 else -169458365)
                    // The string is resolved inside the group opened just above, and p(false)
                    // closes it at once. Each later X / p(false) pair follows the same pattern and
                    // must stay balanced.
                    val description = r6_2.a(strRes, composer)
                    composer.p(false)
                    // The style comes from field b.o of the p2 value that composer.j(s2_2.a)
                    // returns. The colour below comes from field a of the same lookup.
                    val style = (composer.j(s2_2.a) as p2).b.o
                    // Text colour also follows checked. The style is read once from the same
                    // composer.j(s2_2.a) value.
                    val r2 = if (mod) {
                        composer.X(-958040455)
                        val color2 = (composer.j(s2_2.a) as p2).a.a
                        composer.p(false)
                        color2
                    } else {
                        composer.X(-957914471)
                        val color2 = (composer.j(s2_2.a) as p2).a.A
                        composer.p(false)
                        color2
                    }
                    // Only the text, the padded modifier from z.c_2.z(modifier, 8, 4), the colour
                    // and the style are set; the other arguments are zeros, nulls and false.
                    P4.b(
                        description,
                        z.c_2.z(modifier, 8, 4),
                        r2,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        style,
                        composer,
                        48,
                        0,
                        131064
                    )
                }
            }
            else -> {
                val composer = p1 as H_2
                if ((((p2 as Number).toInt()) and 3) == 2 && composer.z()) {
                    composer.R()
                } else {
                    // The column that holds every summary line scrolls, using the state that
                    // s.y_2.o(composer) returns for this composer.
                    val scrollModifier = s.y_2.p(
                        modifier,
                        s.y_2.o(composer),
                        true
                    )
                    // h is computed from a spacing of 8 and t0.b_2.x, and is written into the node
                    // below.
                    val h = z.u_2.a(
                        z.j_2.g(8),
                        t0.b_2.x,
                        composer,
                        6
                    )
                    // hashCode, locals and composed are all read before composer.b0() opens the
                    // node, so they stay ahead of it.
                    val hashCode = composer.T.hashCode()
                    val locals = composer.l()
                    val composed = t0.a_2.d(composer, scrollModifier)
                    val factory = U0.g_2.b
                    // composer.b0() is closed only by composer.p(true) at the end of this branch.
                    // The title, presets line and platform lines all sit between the two, so
                    // p(true) must stay last.
                    composer.b0()
                    // composer.S picks between k(factory) and l0(). The p_2 writes below run on
                    // both paths.
                    if (composer.S) {
                        composer.k(factory)
                    } else {
                        composer.l0()
                    }
                    // h, locals and hashCode are written in that order, then p_2.C runs with
                    // U0.g_2.h, and composed is written last. All of this happens before any child
                    // text.
                    p_2.G(
                        composer,
                        U0.g_2.f,
                        h
                    )
                    p_2.G(
                        composer,
                        U0.g_2.e,
                        locals
                    )
                    p_2.G(
                        composer,
                        U0.g_2.g,
                        hashCode
                    )
                    p_2.C(
                        composer,
                        U0.g_2.h
                    )
                    p_2.G(
                        composer,
                        U0.g_2.d,
                        composed
                    )
                    // checked chooses the title text.
                    val title = if (mod) {
                        composer.X(1074946019)
                        val indicatorDescription = r6_2.a(2131624455, composer)
                        composer.p(false)
                        indicatorDescription
                    } else {
                        composer.X(1075048102)
                        val indicatorDescription = r6_2.a(2131624451, composer)
                        composer.p(false)
                        indicatorDescription
                    }
                    val titleStyle = (composer.j(s2_2.a) as p2).b.k
                    // The title uses colour a.s and style b.k from the same theme lookup. The
                    // platform lines use the same colour with style b.l.
                    P4.b(
                        title,
                        null,
                        (composer.j(s2_2.a) as p2).a.s,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        titleStyle,
                        composer,
                        0,
                        0,
                        131066
                    )
                    // A divider drawn with z.c_2.A(modifier, 0.0f, 4, 1) separates the title from
                    // the presets line.
                    y0_2.g(
                        z.c_2.A(modifier, 0.0f, 4, 1),
                        0.0f,
                        0L,
                        composer,
                        6,
                        6
                    )
                    val presetsLabel = r6_2.a(2131624453, composer)
                    val presetsStyle = (composer.j(s2_2.a) as p2).b.i
                    // Unlike the other texts, this call passes j1.k_2.p as its fifth argument,
                    // together with flag 1572864 and mask 131002.
                    P4.b(
                        presetsLabel,
                        null,
                        (composer.j(s2_2.a) as p2).a.q,
                        0L,
                        j1.k_2.p,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        presetsStyle,
                        composer,
                        1572864,
                        0,
                        131002
                    )
                    // The separator is read once and joins the type labels of every platform line.
                    val separator = r6_2.a(2131624454, composer)
                    composer.X(1143083114)
                    // The composer.X opened here stays open for the whole loop and is closed after
                    // it. Each iteration also opens and closes its own key, even for a platform
                    // that gets no line.
                    val platformOrder = LabelResolver.platforms
                    // The size is read again on every pass, and the loop walks the list in order,
                    // so lines appear in LabelResolver.platforms order.
                    var index = 0
                    while (index < platformOrder.size) {
                        // Each list entry must be a PlatformOption; any other element throws
                        // ClassCastException.
                        val item = platformOrder[index] as PlatformOption
                        // A platform missing from the map yields an empty list rather than a
                        // failure. With checked, comment types are appended after the record
                        // types, so record types always come first.
                        val itemPlatformTypes = (RecordSources.recordTypesByPlatform as Map<String, List<String>>).get(
                            key = item.platform
                        ) ?: emptyList()
                        // Duplicates are kept. For example, with record types ["post"] and comment
                        // types ["comment", "post"], checked gives ["post", "comment", "post"],
                        // and "post" is labelled twice. When checked is false the result is just
                        // ["post"].
                        val allTypes = if (mod) {
                            val commentTypes = (RecordSources.commentTypesByPlatform as Map<String, List<String>>).get(key = item.platform) ?: emptyList()
                            itemPlatformTypes + commentTypes
                        } else {
                            itemPlatformTypes
                        }
                        // This key is opened before the emptiness test, so it is closed after the
                        // if block whether or not a line is drawn.
                        composer.X(1143091156)
                        val isEmpty = allTypes.isEmpty()
                        // Platforms with no types at all get no line.
                        if (!isEmpty) {
                            // The label lookup uses the lowercased name. An unmatched name falls
                            // back to item.label as given.
                            val ref = item.platform.lowercase()
                            // For example, "Reddit" lowercases to "reddit" and gets its resource.
                            // A name such as "mastodon" gets null and keeps item.label.
                            val string: Int? = when (ref) {
                                "bilibili" -> 2131624263
                                "weibo" -> 2131624274
                                "zhihu" -> 2131624277
                                "douban" -> 2131624266
                                "hupu" -> 2131624267
                                "tieba" -> 2131624272
                                "twitter" -> 2131624273
                                "reddit" -> 2131624270
                                "netease" -> 2131624268
                                "coolapk" -> 2131624265
                                "nga" -> 2131624269
                                "xiaoheihe" -> 2131624276
                                "bluesky" -> 2131624264
                                "threads" -> 2131624271
                                else -> null
                            }
                            // The group is opened even when string is null, and then r6_2.a is
                            // skipped. That keeps the X / p(false) pair the same on both paths.
                            composer.X(-676199657)
                            val str = if (string == null) {
                                null
                            } else {
                                r6_2.a(string, composer)
                            }
                            composer.p(false)
                            val label = if (str == null) {
                                item.label
                            } else {
                                str
                            }
                            // This group wraps the whole type loop and is closed only after it
                            // ends, before the line is formatted.
                            composer.X(-676196516)
                            // Capacity is set to allTypes.size because each type adds exactly one
                            // entry.
                            val typeLabels = ArrayList<String>(allTypes.size)
                            val iterator = allTypes.iterator()
                            while (iterator.hasNext()) {
                                val typeItem = iterator.next()
                                val platformKey = item.platform
                                val normalizedType = typeItem
                                // Branch order matters: the tieba case and the six-platform
                                // comment case must stay ahead of the generic "comment" check,
                                // which would otherwise catch them. Here item.platform is compared
                                // as is, not lowercased as it is for the label above. Any type not
                                // listed, apart from "program", yields null.
                                val resId: Int? = if (normalizedType == "comment" && platformKey == "tieba") 2131624498 else if (normalizedType == "comment" && setOf(
                                        "reddit",
                                        "threads",
                                        "hupu",
                                        "xiaoheihe",
                                        "bluesky",
                                        "nga"
                                    ).contains(platformKey)
                                ) {
                                    2131624494
                                } else if (normalizedType == "question") {
                                    2131624492
                                } else if (normalizedType == "answer") {
                                    2131624478
                                } else if (normalizedType == "article") {
                                    2131624479
                                } else if (normalizedType == "pin") {
                                    2131624488
                                } else if (normalizedType == "comment") {
                                    2131624480
                                } else if (normalizedType == "lou") {
                                    2131624485
                                } else if (normalizedType == "thread") {
                                    2131624500
                                } else if (normalizedType == "floor") {
                                    2131624483
                                } else if (normalizedType == "topic") {
                                    2131624501
                                } else if (normalizedType == "post") {
                                    2131624490
                                } else if (normalizedType == "review") {
                                    2131624495
                                } else if (normalizedType == "interest") {
                                    2131624484
                                } else if (normalizedType == "subject") {
                                    2131624499
                                } else if (normalizedType == "note") {
                                    2131624486
                                } else if (normalizedType == "tweet") {
                                    2131624502
                                } else if (normalizedType == "status") {
                                    2131624497
                                } else if (normalizedType == "feed") {
                                    2131624481
                                } else if (normalizedType == "rating") {
                                    2131624493
                                } else if (normalizedType == "feedArticle") {
                                    2131624482
                                } else if (normalizedType == "video") {
                                    2131624503
                                } else if (normalizedType == "opus") {
                                    2131624487
                                } else if (normalizedType == "song") {
                                    2131624496
                                } else if (normalizedType == "playlist") {
                                    2131624489
                                } else if (normalizedType == "album") {
                                    2131624477
                                } else {
                                    // "program" is the last named case, so a type such as "story"
                                    // reaches null here and goes to the fallback below.
                                    if (normalizedType != "program") null else 2131624491
                                }
                                // Each type opens and closes its own group, nested inside the
                                // group opened before the loop.
                                composer.X(-676192809)
                                var typeLabel: String? = if (resId == null) {
                                    null
                                } else {
                                    r6_2.a(resId, composer)
                                }
                                composer.p(false)
                                // Types with no resource take
                                // LabelResolver.fallbackTypeLabel(platform, type). So every type
                                // adds exactly one entry, and typeLabels ends with allTypes.size
                                // elements.
                                if (typeLabel == null) {
                                    // The fallback gets the raw platform name and type, without
                                    // the lowercasing used for the platform label.
                                    typeLabel = LabelResolver.fallbackTypeLabel(item.platform, typeItem)
                                }
                                typeLabels.add(typeLabel)
                            }
                            // This closes the group opened before the type loop. It must come
                            // after the last per-type p(false) so the nesting stays balanced.
                            composer.p(false)
                            // Two format arguments: the platform label and the joined types. For
                            // example, labels ["A", "B"] with separator s give "A" + s + "B".
                            val resName = r6_2.b(
                                2131624452,
                                arrayOf<Any>(
                                    label,
                                    typeLabels.joinToString(separator)
                                ),
                                composer
                            )
                            val textStyle = (composer.j(s2_2.a) as p2).b.l
                            // Each platform with at least one type yields exactly one text line:
                            // the formatted resource 2131624452 drawn with style b.l and colour
                            // a.s.
                            P4.b(
                                resName,
                                null,
                                (composer.j(s2_2.a) as p2).a.s,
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
                        }
                        // This closes the per-iteration key for every platform, including ones
                        // skipped by the emptiness test.
                        composer.p(false)
                        // The index advances outside the if, so an empty platform does not stop
                        // the loop.
                        index++
                    }
                    // This closes the loop-wide group opened before LabelResolver.platforms was
                    // read.
                    composer.p(false)
                    // This is the only p call with true, which pairs it with composer.b0() rather
                    // than with any X group.
                    composer.p(true)
                }
            }
        }
        // Unit is returned whether a branch drew content or took the R() path.
        return Unit
    }

}
