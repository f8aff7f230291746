/*
 * Implements a two-input function (g6.n_2) whose invoke does one of nine jobs, chosen by kind.
 * Every branch except kind 6 builds UI through the composer passed as p1 and returns A_2.a; kind 6
 * turns a k0_2 type argument into an m6.y_2 instead. The four untyped slots first to fourth hold
 * each branch's inputs, and each branch casts them to its own types. A caller must therefore pair
 * a kind with matching values, or the casts throw ClassCastException. The composing branches share
 * one shape: an optional early skip, then layout nodes configured through U0.g_2 setters, then
 * lambdas and lists cached with L()/i0() against the sentinel j_2.a, then calls to child UI
 * functions.
 */
package app.thread.ui

import D.O_2
import E6.h0_2
import E6.k0_2
import E6.m0_2
import G5.L_2
import M5.I_2
import M5.J_2
import M5.K_2
import M5.U0_2
import M5.X0
import M5.n0_2
import S5.A_2
import Y.P4
import Y.c2_2
import Y.p2
import Y.s2_2
import androidx.compose.runtime.H_2
import androidx.compose.runtime.Y0_2
import androidx.compose.runtime.a0_2
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2
import com.dalvalor.indexrecord.data.model.UniversalRecord
import m6.z_2
import markdown.b2_2
import s.y_2
import app.stats.C2_2
import app.stats.D4_2
import app.stats.D_2
import app.stats.I2_2
import app.stats.J2_2
import app.stats.K2
import app.stats.L2_2
import app.stats.t3_2
import app.search.E_2
import app.search.v0_2
import app.core.r6_2
import z.g0_2
import z.t0_2
import z.y0_2

/**
 * Which slot means what depends on kind. For kind 0, first is a UniversalRecord, third a
 * LinkedHashMap keyed by platformId and fourth a g6.k_2 callback. For kind 2, first is a v0_2
 * state. Any kind outside 0 to 7 falls to the else branch.
 */
class ProfileContent(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int
) : g6.n_2<Any?, Any?, Any?> {

    /**
     * Stores the arguments in a different order than they are given: state goes to first,
     * onImageClick to second, style to third and keywords to fourth, and kind is fixed at 2. That
     * is exactly the slot order branch 2 reads them in.
     */
    constructor(style: L_2, onImageClick: g6.n_2<*, *, *>, keywords: List<*>, state: v0_2) :
        this(state, onImageClick, style, keywords, 2)

    /**
     * For composing kinds, p1 is the composer and p2 an Int flag value. For kind 6, p1 is an Int
     * index and p2 a k0_2.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> {
            val composer = p1 as H_2
            // Skips only when the low two bits of p2 equal 2 and composer.z() also returns true.
            // For example, p2 = 6 gives 6 and 3 = 2, so z() decides; p2 = 7 gives 3, so the
            // content is built regardless of z(). Every composing branch below uses this same
            // test.
            if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                composer.R()
            } else {
                val padded = z.c_2.y(t0.n_2.a, 12f)
                val columnPolicy = z.u_2.a(z.j_2.c, t0.b_2.x, composer, 0)
                val keyHash = composer.T.hashCode()
                val locals = composer.l()
                val modifier = t0.a_2.d(composer, padded)
                val factory = U0.g_2.b
                // The node is created with factory when composer.S is true, otherwise l0() is
                // called. Then policy, locals, key hash and modifier are applied in that order
                // before any child is emitted. The later nodes in this class repeat this sequence.
                composer.b0()
                if (composer.S) {
                    composer.k(factory)
                } else {
                    composer.l0()
                }
                androidx.compose.runtime.p_2.G(composer, U0.g_2.f, columnPolicy)
                androidx.compose.runtime.p_2.G(composer, U0.g_2.e, locals)
                androidx.compose.runtime.p_2.G(composer, U0.g_2.g, keyHash)
                androidx.compose.runtime.p_2.C(composer, U0.g_2.h)
                androidx.compose.runtime.p_2.G(composer, U0.g_2.d, modifier)
                val record = first as UniversalRecord
                // K2.b receives the record, a value J2_2.e derives from that same record, and the
                // callback held in second.
                K2.b(record, J2_2.e(record), second as g6.n_2<*, *, *>, false, composer, 384, 8)
                val platformId = record.platformId
                // A platformId with no key in the map yields null, and the next line then falls
                // back to T5.u_2.l.
                val entries = (third as LinkedHashMap<*, *>)[platformId] as List<*>?
                val platformEntries = entries ?: T5.u_2.l
                composer.X(1699219379)
                val onSelect = fourth as g6.k_2<*, *>
                // Kotlin's `or` on Booleans does not short-circuit, so both composer.f and
                // composer.h run on every pass. The RecordAction is rebuilt when either reports a
                // change or when L() returns the sentinel j_2.a.
                val invalid = composer.f(onSelect) or composer.h(record)
                var remembered = composer.L()
                if (invalid || remembered == androidx.compose.runtime.j_2.a) {
                    remembered = RecordAction(onSelect, record, 1)
                    composer.i0(remembered)
                }
                val onOpen = remembered as g6.a_2<*>
                composer.p(false)
                // L2_2.a gets both the cached onOpen, which is bound to this record, and the raw
                // onSelect callback.
                L2_2.a(record, platformEntries, onOpen, onSelect, composer, 0)
                composer.p(true)
            }
            A_2.a
        }

        // Kind 1 expects: first a query String, second a keyword list, third an L_2 style, fourth
        // a v0_2 whose f holds an optional Float progress.
        1 -> {
            val composer = p1 as H_2
            if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                composer.R()
            } else {
                val base = t0.n_2.a
                val padded = z.c_2.y(base, 10f)
                val columnPolicy = z.u_2.a(z.j_2.c, t0.b_2.x, composer, 0)
                val columnKeyHash = composer.T.hashCode()
                val columnLocals = composer.l()
                val columnModifier = t0.a_2.d(composer, padded)
                val factory = U0.g_2.b
                // In this branch every composer.X(n) is closed later by composer.p(false) and
                // every b0() by composer.p(true). Adding a node or a conditional block therefore
                // needs a matching closing call in the right place.
                composer.b0()
                if (composer.S) {
                    composer.k(factory)
                } else {
                    composer.l0()
                }
                val setMeasurePolicy = U0.g_2.f
                androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, columnPolicy)
                val setLocals = U0.g_2.e
                androidx.compose.runtime.p_2.G(composer, setLocals, columnLocals)
                val setKeyHash = U0.g_2.g
                androidx.compose.runtime.p_2.G(composer, setKeyHash, columnKeyHash)
                val setKeyHashIfNeeded = U0.g_2.h
                androidx.compose.runtime.p_2.C(composer, setKeyHashIfNeeded)
                val setModifier = U0.g_2.d
                androidx.compose.runtime.p_2.G(composer, setModifier, columnModifier)
                val fullWidth = y0_2.d(base, 1.0f)
                val centerVertically = t0.b_2.v
                val headerPolicy = t0_2.a(z.j_2.g, centerVertically, composer, 54)
                val headerKeyHash = composer.T.hashCode()
                val headerLocals = composer.l()
                val headerModifier = t0.a_2.d(composer, fullWidth)
                composer.b0()
                if (composer.S) {
                    composer.k(factory)
                } else {
                    composer.l0()
                }
                androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, headerPolicy)
                androidx.compose.runtime.p_2.G(composer, setLocals, headerLocals)
                // B.r_2.u takes the key hash plus the same two setters that the column applied
                // separately through G and C. The header and title rows both use this combined
                // call.
                B.r_2.u(headerKeyHash, composer, setKeyHash, composer, setKeyHashIfNeeded)
                androidx.compose.runtime.p_2.G(composer, setModifier, headerModifier)
                val spacing = 4f
                // The same 4f spacing also sizes the spacer after the highlighted query further
                // down.
                val titlePolicy = t0_2.a(z.j_2.g(spacing), centerVertically, composer, 54)
                val titleKeyHash = composer.T.hashCode()
                val titleLocals = composer.l()
                val titleModifier = t0.a_2.d(composer, base)
                composer.b0()
                if (composer.S) {
                    composer.k(factory)
                } else {
                    composer.l0()
                }
                androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, titlePolicy)
                androidx.compose.runtime.p_2.G(composer, setLocals, titleLocals)
                B.r_2.u(titleKeyHash, composer, setKeyHash, composer, setKeyHashIfNeeded)
                androidx.compose.runtime.p_2.G(composer, setModifier, titleModifier)
                val style = third as L_2
                // style.d and style.b go to c2_2.b along with a y0_2.m modifier built from 15f;
                // branch 2 repeats this same call.
                c2_2.b(style.d, null, y0_2.m(base, 15f), style.b, composer, 432, 0)
                val title = r6_2.a(2131624344, composer)
                val themeLocal = s2_2.a
                val titleStyle = (composer.j(themeLocal) as p2).b.n
                val weight = j1.k_2.q
                P4.b(title, null, style.b, 0L, weight, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 1572864, 0, 131002)
                val progress = (fourth as v0_2).f
                composer.X(-565873987)
                // A percent line appears only for a positive progress; null, zero or a negative
                // value shows nothing. For example, progress 0.456f gives (45.6).toInt() = 45,
                // which D_2.h receives with 1 and 100 before the r6_2.b format fills it in.
                if (progress != null && progress > 0.0f) {
                    val percent = r6_2.b(2131624347, arrayOf<Any?>(D_2.h((progress * 100).toInt(), 1, 100)), composer)
                    val percentStyle = (composer.j(themeLocal) as p2).b.o
                    P4.b(
                        percent, null, A0.v_2.b(0.85f, style.b), 0L, weight, 0L, null, 0L, 0, false, 0, 0, percentStyle,
                        composer, 1572864, 0, 131002
                    )
                }
                composer.p(false)
                // These two closing calls end the title row and then the header row, in that
                // order.
                composer.p(true)
                composer.p(true)
                z.c_2.h(composer, y0_2.e(base, 6f))
                composer.X(-1850185766)
                val query = first as String
                // The highlighted query line and its 4f spacer appear only when C7.o_2.G(query)
                // returns false. The t3_2.c call combines the query with the keyword list from
                // second.
                if (!C7.o_2.G(query)) {
                    val highlighted = t3_2.c(query, second as List<*>, composer)
                    val bodyStyle = (composer.j(themeLocal) as p2).b.l
                    P4.c(
                        highlighted, null, style.c, 0L, null, null, 0L, 0L, 2, false, 3, 0, null, null, bodyStyle,
                        composer, 0, 24960, 241658
                    )
                    z.c_2.h(composer, y0_2.e(base, spacing))
                }
                composer.p(false)
                // The hint is emitted in every case, whether or not the query line was shown.
                val hint = r6_2.a(2131624345, composer)
                val hintStyle = (composer.j(themeLocal) as p2).b.o
                P4.b(
                    hint, null, A0.v_2.b(0.75f, style.c), 0L, null, 0L, null, 0L, 0, false, 0, 0, hintStyle,
                    composer, 0, 0, 131066
                )
                composer.p(true)
            }
            A_2.a
        }

        // Kind 2 expects: first the v0_2 state, second the image-click callback, third the style,
        // fourth the keyword list. This is the slot order the secondary constructor sets up.
        2 -> {
            val composer = p1 as H_2
            if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                composer.R()
            } else {
                val base = t0.n_2.a
                val gap = 10f
                val padded = z.c_2.y(base, gap)
                val columnPolicy = z.u_2.a(z.j_2.c, t0.b_2.x, composer, 0)
                val columnKeyHash = composer.T.hashCode()
                val columnLocals = composer.l()
                val columnModifier = t0.a_2.d(composer, padded)
                val columnFactory = U0.g_2.b
                composer.b0()
                if (composer.S) {
                    composer.k(columnFactory)
                } else {
                    composer.l0()
                }
                androidx.compose.runtime.p_2.G(composer, U0.g_2.f, columnPolicy)
                androidx.compose.runtime.p_2.G(composer, U0.g_2.e, columnLocals)
                androidx.compose.runtime.p_2.G(composer, U0.g_2.g, columnKeyHash)
                androidx.compose.runtime.p_2.C(composer, U0.g_2.h)
                androidx.compose.runtime.p_2.G(composer, U0.g_2.d, columnModifier)
                composer.X(-1850138752)
                val state = first as v0_2
                val stateChanged = composer.h(state)
                var rememberedCount = composer.L()
                val empty = androidx.compose.runtime.j_2.a
                // The page-count lambda G5.f_2(state, 0) is cached per state instance and handed
                // to O_2.b together with 0 and 3.
                if (stateChanged || rememberedCount == empty) {
                    rememberedCount = G5.f_2(state, 0)
                    composer.i0(rememberedCount)
                }
                val pageCount = rememberedCount as g6.a_2<*>
                composer.p(false)
                val pagerState = O_2.b(0, pageCount, composer, 3)
                val snapshotsKey = state.g
                composer.X(-1850136451)
                // The image list is rebuilt only when the check on state.g reports a change, or
                // when nothing is cached yet. Otherwise the list from an earlier pass is reused as
                // is.
                val snapshotsChanged = composer.f(snapshotsKey)
                var rememberedImages = composer.L()
                val snapshots = state.g
                if (snapshotsChanged || rememberedImages == empty) {
                    // Two passes: first map each E_2 snapshot to its a field, then keep only the
                    // entries for which C7.o_2.G returns false. So images can be shorter than
                    // snapshots. For example, if the second of three snapshots is dropped, images
                    // has two entries and its index 1 refers to the third snapshot.
                    val urls = ArrayList<Any?>(T5.o_2.d(snapshots as Iterable<*>, 10))
                    val iterator = (snapshots as Iterable<*>).iterator()
                    while (iterator.hasNext()) {
                        urls.add((iterator.next() as E_2).a)
                    }
                    val nonBlankUrls = ArrayList<Any?>()
                    rememberedImages = nonBlankUrls
                    for (url in urls) {
                        if (!C7.o_2.G(url as String)) {
                            nonBlankUrls.add(url)
                        }
                    }
                    composer.i0(rememberedImages)
                }
                val images = rememberedImages as List<*>
                composer.p(false)
                val fullWidth = y0_2.d(base, 1.0f)
                val centerVertically = t0.b_2.v
                val headerPolicy = t0_2.a(z.j_2.g, centerVertically, composer, 54)
                val headerKeyHash = composer.T.hashCode()
                val headerLocals = composer.l()
                val headerModifier = t0.a_2.d(composer, fullWidth)
                val factory = U0.g_2.b
                composer.b0()
                if (composer.S) {
                    composer.k(factory)
                } else {
                    composer.l0()
                }
                val setMeasurePolicy = U0.g_2.f
                androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, headerPolicy)
                val setLocals = U0.g_2.e
                androidx.compose.runtime.p_2.G(composer, setLocals, headerLocals)
                val setKeyHash = U0.g_2.g
                androidx.compose.runtime.p_2.G(composer, setKeyHash, headerKeyHash)
                val setKeyHashIfNeeded = U0.g_2.h
                androidx.compose.runtime.p_2.C(composer, setKeyHashIfNeeded)
                val setModifier = U0.g_2.d
                androidx.compose.runtime.p_2.G(composer, setModifier, headerModifier)
                val titlePolicy = t0_2.a(z.j_2.g(4f), centerVertically, composer, 54)
                val titleKeyHash = composer.T.hashCode()
                val titleLocals = composer.l()
                val titleModifier = t0.a_2.d(composer, base)
                composer.b0()
                if (composer.S) {
                    composer.k(factory)
                } else {
                    composer.l0()
                }
                androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, titlePolicy)
                androidx.compose.runtime.p_2.G(composer, setLocals, titleLocals)
                B.r_2.u(titleKeyHash, composer, setKeyHash, composer, setKeyHashIfNeeded)
                androidx.compose.runtime.p_2.G(composer, setModifier, titleModifier)
                val style = third as L_2
                c2_2.b(style.d, null, y0_2.m(base, 15f), style.b, composer, 432, 0)
                val title = r6_2.a(2131624315, composer)
                val themeLocal = s2_2.a
                val titleStyle = (composer.j(themeLocal) as p2).b.n
                val titleWeight = j1.k_2.q
                P4.b(title, null, style.b, 0L, titleWeight, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 1572864, 0, 131002)
                composer.p(true)
                composer.X(1265381222)
                // For example, pager index 0 with 3 snapshots reads 1/3. A single snapshot shows
                // no counter at all.
                if ((snapshots as List<*>).size > 1) {
                    // current page (1-based) out of the snapshot count
                    val counter = "${pagerState.d.b() + 1}/${(snapshots as List<*>).size}"
                    val counterStyle = (composer.j(themeLocal) as p2).b.o
                    val counterWeight = j1.k_2.o
                    P4.b(
                        counter, null, style.b, 0L, counterWeight, 0L, null, 0L, 0, false, 0, 0, counterStyle,
                        composer, 1572864, 0, 131002
                    )
                }
                composer.p(false)
                composer.p(true)
                // The same 6f value sizes the spacer below and is also passed to G.g_2.a when
                // building the thumbnail.
                val corner = 6f
                z.c_2.h(composer, y0_2.e(base, corner))
                val count = (snapshots as List<*>).size
                val onImageClick = second as g6.n_2<*, *, *>
                val keywords = fourth as List<*>
                // Only exactly one snapshot takes the row layout. Zero snapshots, like two or
                // more, go to the C2_2.a pager branch, whose page count comes from the cached
                // G5.f_2 lambda.
                if (count == 1) {
                    composer.X(-1517607984)
                    val snapshot = T5.n_2.B(snapshots as List<*>) as E_2
                    val rowWidth = y0_2.d(base, 1.0f)
                    val top = t0.b_2.u
                    val rowPolicy = t0_2.a(z.j_2.a, top, composer, 48)
                    val rowKeyHash = composer.T.hashCode()
                    val rowLocals = composer.l()
                    val rowModifier = t0.a_2.d(composer, rowWidth)
                    composer.b0()
                    if (composer.S) {
                        composer.k(factory)
                    } else {
                        composer.l0()
                    }
                    androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, rowPolicy)
                    androidx.compose.runtime.p_2.G(composer, setLocals, rowLocals)
                    B.r_2.u(rowKeyHash, composer, setKeyHash, composer, setKeyHashIfNeeded)
                    androidx.compose.runtime.p_2.G(composer, setModifier, rowModifier)
                    composer.X(1265410596)
                    // The 56f thumbnail and its gap are added only when snapshot.a passes the
                    // C7.o_2.G check; otherwise the text stands alone in the row.
                    if (!C7.o_2.G(snapshot.a)) {
                        val thumbnail = x0.g_2.b(y0_2.m(base, 56f), G.g_2.a(corner))
                        composer.X(1265424571)
                        // The click lambda is rebuilt when the callback, the filtered images list
                        // or the snapshot changes. B.o_2 receives the filtered images, not the raw
                        // snapshot list.
                        val clickChanged = composer.f(onImageClick) or composer.h(images) or composer.f(snapshot)
                        var rememberedClick = composer.L()
                        if (clickChanged || rememberedClick == empty) {
                            rememberedClick = B.o_2(onImageClick, images, snapshot, 4)
                            composer.i0(rememberedClick)
                        }
                        val openImage = rememberedClick as g6.a_2<*>
                        composer.p(false)
                        val clickable = y_2.i(thumbnail, false, null, null, openImage, 15)
                        val crop = S0.h_2.a
                        // w3.p_2.b receives snapshot.a, the clickable thumbnail modifier and
                        // S0.h_2.a.
                        w3.p_2.b(snapshot.a, null, clickable, crop, composer, 1572912, 4024)
                        z.c_2.h(composer, y0_2.q(base, gap))
                    }
                    composer.p(false)
                    // The text comes from snapshot.b highlighted with the keywords. This differs
                    // from branch 1, which highlights the query.
                    val highlighted = t3_2.c(snapshot.b, keywords, composer)
                    val bodyStyle = (composer.j(themeLocal) as p2).b.l
                    if (!(1.0f > 0.0)) {
                        A.a_2.a("invalid weight; must be greater than zero")
                    }
                    P4.c(
                        highlighted, g0_2(D_2.d(1.0f, Float.MAX_VALUE), true), style.c, 0L, null, null, 0L, 0L, 2,
                        false, 3, 0, null, null, bodyStyle, composer, 0, 24960, 241656
                    )
                    // Closes the row first, then the count == 1 group opened at its start.
                    composer.p(true)
                    composer.p(false)
                } else {
                    composer.X(-1515925614)
                    // The pager content bundles state, callback, filtered images, keywords and
                    // style through G5.h_2. The pager itself reuses the pagerState whose current
                    // index also drives the counter above.
                    C2_2.a(
                        pagerState, y0_2.d(base, 1.0f), null, null, 0.0f, null, null, false, null, null, null,
                        n0.i.d(543067301, G5.h_2(state, onImageClick, images, keywords, style), composer), composer, 48
                    )
                    composer.p(false)
                }
                composer.p(true)
            }
            A_2.a
        }

        // Kind 3 expects: first a U0_2, second a Boolean holder, third a holder of v5.O_2, fourth
        // a holder passed to both buttons' lambdas.
        3 -> {
            val composer = p1 as H_2
            if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                composer.R()
            } else {
                val base = t0.n_2.a
                val rowPolicy = t0_2.a(z.j_2.a, t0.b_2.u, composer, 0)
                val keyHash = composer.T.hashCode()
                val locals = composer.l()
                val modifier = t0.a_2.d(composer, base)
                val factory = U0.g_2.b
                composer.b0()
                if (composer.S) {
                    composer.k(factory)
                } else {
                    composer.l0()
                }
                androidx.compose.runtime.p_2.G(composer, U0.g_2.f, rowPolicy)
                androidx.compose.runtime.p_2.G(composer, U0.g_2.e, locals)
                androidx.compose.runtime.p_2.G(composer, U0.g_2.g, keyHash)
                androidx.compose.runtime.p_2.C(composer, U0.g_2.h)
                androidx.compose.runtime.p_2.G(composer, U0.g_2.d, modifier)
                val mode: Y0_2<*> = second as a0_2<*>
                val modeFlag = mode.value as Boolean
                val selection: Y0_2<*> = third as a0_2<*>
                // When the Boolean is true, the confirm button needs selection.value.a to be
                // non-null; when false, it needs .b. For example, mode false with only a set hides
                // the confirm button.
                val hasTarget = if (modeFlag) {
                    (selection.value as v5.O_2).a != null
                } else {
                    (selection.value as v5.O_2).b != null
                }
                composer.X(1126844068)
                val empty = androidx.compose.runtime.j_2.a
                val visible = fourth as a0_2<*>
                if (hasTarget) {
                    composer.X(1126846617)
                    val owner = first as U0_2
                    val ownerChanged = composer.h(owner)
                    var rememberedConfirm = composer.L()
                    // The confirm lambda is checked against owner only. mode and visible are
                    // handed to B.o_2 when the lambda is created and are not part of the change
                    // test.
                    if (ownerChanged || rememberedConfirm == empty) {
                        rememberedConfirm = B.o_2(owner, mode, visible, 6)
                        composer.i0(rememberedConfirm)
                    }
                    val onConfirm = rememberedConfirm as g6.a_2<*>
                    composer.p(false)
                    Y.y0_2.p(onConfirm, null, false, null, null, null, G5.c_2.g, composer, 805306368, 510)
                }
                // The dismiss lambda is created once from visible and never rebuilt, since no
                // change check runs before the sentinel test. It is emitted whether or not confirm
                // is shown.
                var rememberedDismiss = I5_2.g(1126863294, composer, false)
                if (rememberedDismiss == empty) {
                    rememberedDismiss = B.n_2(27, visible)
                    composer.i0(rememberedDismiss)
                }
                val onDismiss = rememberedDismiss as g6.a_2<*>
                composer.p(false)
                // Same Y.y0_2.p call as confirm, but with G5.c_2.h as content and a different
                // flags value.
                Y.y0_2.p(onDismiss, null, false, null, null, null, G5.c_2.h, composer, 805306374, 510)
                composer.p(true)
            }
            A_2.a
        }

        4 -> {
            val composer = p1 as H_2
            if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                composer.R()
            } else {
                composer.X(77947037)
                val expanded = first as a0_2<*>
                // The toggle lambda H5.o_2(6, expanded) is cached per expanded holder.
                val expandedChanged = composer.f(expanded)
                var rememberedToggle = composer.L()
                if (expandedChanged || rememberedToggle == androidx.compose.runtime.j_2.a) {
                    rememberedToggle = H5.o_2(6, expanded)
                    composer.i0(rememberedToggle)
                }
                val onToggle = rememberedToggle as g6.a_2<*>
                composer.p(false)
                val section = third as H5.S_2
                val key = section.name
                // The section's name becomes the key passed, with content built from the section,
                // fourth as X0 and the toggle, to second's a.
                val content = n0.i.d(-1050172461, B5.q_2(section, fourth as X0, onToggle, 6), composer)
                (second as q0.e_2).a(key, content, composer, 48)
            }
            A_2.a
        }

        5 -> {
            val composer = p1 as H_2
            if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                composer.R()
            } else {
                // Reads the current values of the first three holders on each pass; a holder whose
                // value has another type makes the cast throw. The content lambda comes from
                // fourth through b5.b_2.
                J5.f_2.a(
                    (first as a0_2<*>).value as J5.g_2, (second as a0_2<*>).value as J5.e_2,
                    (third as a0_2<*>).value as Boolean,
                    n0.i.d(132086266, b5.b_2(fourth as L5.m_2, 1), composer), composer, 3072
                )
            }
            A_2.a
        }

        // This branch does not compose. p1 is an Int index and p2 a k0_2, and the result is an
        // m6.y_2 rather than A_2.a.
        6 -> {
            val index = (p1 as Number).toInt()
            val typeArgument = p2 as k0_2
            val result: m6.y_2
            // k0_2.c maps straight to m6.y_2.c, skipping both type resolution and variance.
            if (typeArgument == k0_2.c) {
                result = m6.y_2.c
            } else {
                val type: h0_2? = typeArgument.b
                val noVariance: z_2? = null
                val resolved: A7.a_2?
                if (type != null) {
                    val lookup: p6.e_2?
                    if ((third as g6.a_2<*>?) == null) {
                        lookup = null
                    } else {
                        val provider = J6.u_2(17, fourth as kotlin.jvm.internal.y_2<*>)
                        lookup = p6.e_2(index, 0, provider)
                    }
                    // first supplies the ClassLoader and second the b2_2 value, passed together
                    // with true.
                    resolved = I2_2.h(type, first as ClassLoader, second as b2_2, true, lookup)
                } else {
                    resolved = null
                }
                val variance: m0_2? = typeArgument.a
                // A null variance leaves the second slot of the result null, whether or not a type
                // was resolved.
                result = m6.y_2(resolved, if (variance != null) I2_2.j(variance) else noVariance)
            }
            result
        }

        7 -> {
            val composer = p1 as H_2
            if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                composer.R()
            } else {
                composer.X(1360272240)
                val navigator = second as J_2
                // The transition spec x5.p_2(3, navigator) is rebuilt only when navigator changes.
                // The content key y5.a_2(1) below is created once and then reused.
                val navigatorChanged = composer.f(navigator)
                var rememberedTransition = composer.L()
                val empty = androidx.compose.runtime.j_2.a
                if (navigatorChanged || rememberedTransition == empty) {
                    rememberedTransition = x5.p_2(3, navigator)
                    composer.i0(rememberedTransition)
                }
                val transitionSpec = rememberedTransition as g6.k_2<*, *>
                var rememberedKey = I5_2.g(1360268965, composer, false)
                if (rememberedKey == empty) {
                    rememberedKey = y5.a_2(1)
                    composer.i0(rememberedKey)
                }
                val contentKey = rememberedKey as g6.k_2<*, *>
                composer.p(false)
                val content = n0.i.d(-126385607, C5.k_2(third as K_2, 2, fourth as q0.e_2), composer)
                // first as I_2 is the value the transition follows, labelled
                // "DetailStackTransition". The content is built from third as K_2 and fourth as
                // q0.e_2.
                p.l_2.a(first as I_2, null, transitionSpec, null, "DetailStackTransition", contentKey, content, composer, 1794048, 10)
            }
            A_2.a
        }

        else -> {
            // Covers kind 8 and every other value not matched above.
            val composer = p1 as H_2
            if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                composer.R()
            } else {
                val comparison = second as a0_2<*>
                val title: String
                // The title depends only on whether comparison.value is non-null; the cast to
                // n0_2? lets null through, but a value of another type throws.
                if ((comparison.value as n0_2?) != null) {
                    title = "\u5feb\u7167\u5dee\u5f02 \u00b7 \u65e7 \u2192 \u65b0"
                } else {
                    // the selected snapshot is read here even though the title does not use it
                    (third as a0_2<*>).value as d5.d_2?
                    title = "\u5386\u53f2\u5feb\u7167"
                }
                // The actions content is built from fourth and the same comparison holder. first,
                // cast to g6.a_2, becomes D4_2.a's second argument.
                val actions = n0.i.d(-1828238130, G5.y_2(1, fourth as a0_2<*>, comparison), composer)
                D4_2.a(title, first as g6.a_2<*>, 0L, null, 0L, null, actions, composer, 1572864, 60)
            }
            A_2.a
        }
    }
}
