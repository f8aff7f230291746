/*
 * Implements a two-argument function whose branch is fixed by kind, while captured and content
 * carry that branch's inputs untyped. Each branch casts them to the types it needs, so an instance
 * built with the wrong inputs for its kind fails with a cast exception only when it is invoked.
 * Kind 10 compares its arguments with captured and content and returns a Boolean. Every other kind
 * takes a composer and an integer flag word, emits UI through the composer and returns Unit. Kinds
 * 3, 4, 5 and 7 keep a click action in the composer's remembered slot and rebuild it only when its
 * keys change or nothing is stored yet.
 */
package app.ui.content

import android.content.Context
import android.text.format.Formatter
import androidx.compose.runtime.H_2
import androidx.compose.runtime.L0_2
import androidx.compose.runtime.a0_2
import app.backup.ExportState
import app.backup.ExportViewModel
import app.backup.ExportViewModelState
import app.backup.HomeFilter
import app.backup.SearchUiState
import app.diagnostics.FunnelSnapshot
import app.diagnostics.HealthState
import app.diagnostics.PlatformRecord
import app.settings.ExportScreenKt
import app.export.ExportScreenKtDate
import app.metadata.RecordBodyPresentation
import app.settings.ItemComposables2
import app.settings.ItemComposables3
import app.stats.TimelineUtils
import app.ui.parts.ThemedContentLambda
import app.ui.screen.PageContent
import app.ui.search.SearchStateAction
import kotlin.jvm.internal.Intrinsics

/** Composable bodies and one equality check, selected by [kind]. */
class DetailContentLambda(
    @JvmField val captured: Any?,
    @JvmField val kind: Int,
    @JvmField val content: Any?,
) : (Any?, Any?) -> Any {
    override fun invoke(p1: Any?, p2: Any?): Any {
        val modifier = t0.n_2.a
        // modifier is the starting point of every size and padding call below. empty is the marker
        // that composer.L() is compared with, and a stored value identical to it means no action
        // has been cached yet.
        val empty = androidx.compose.runtime.j_2.a
        val unit = Unit
        when (kind) {
            0 -> {
                val composer = p1 as H_2
                // The body is emitted unless the low two bits of the flag word equal 2 and
                // composer.z() returns true, in which case only composer.R() runs. A flag of 6
                // gives 6 and 3 = 2, so it may skip, while 7 gives 3 and always composes. Every
                // composing kind starts with this same check.
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.R()
                } else {
                    val presentation = captured as RecordBodyPresentation
                    val fillWidth = z.y0_2.d(modifier, 1.0f)
                    val enabled = presentation.enabled
                    // captured must be a RecordBodyPresentation and content a two-argument
                    // function. The presentation's markdown, style and enabled flag all go into
                    // this one call together with fillWidth.
                    markdown.M1_2.i(presentation.markdown, fillWidth, null, false, false, (content as (Any?, Any?) -> Any?), presentation.style, enabled, composer, 27696, 1604)
                }
                return unit
            }
            1 -> {
                val composer = p1 as H_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.R()
                } else {
                    val filter = captured as HomeFilter
                    // captured must be a HomeFilter and content a zero-argument function, and both
                    // are passed straight to FilterHeader.
                    TimelineUtils.FilterHeader(filter, (content as () -> Any?), composer, 0)
                }
                return unit
            }
            2 -> {
                val composer = p1 as H_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.R()
                } else {
                    val themeLocal = Y.s2_2.a
                    val schemeColor = (composer.j(themeLocal) as Y.p2).a.q
                    val defaultColor = A0.v_2.h
                    // schemeColor and defaults both come from the theme value that composer.j
                    // returns for themeLocal, so they follow the same color set.
                    val defaults = Y.y0_2.y((composer.j(themeLocal) as Y.p2).a)
                    // 16L marks an unset color: fall back to the scheme defaults.
                    val color = if (defaultColor != 16L) defaultColor else defaults.a
                    // Only this second slot falls back on schemeColor, while the other six test
                    // defaultColor. When defaultColor is anything other than 16L, slots one and
                    // three to seven all take it, but slot two still comes from the scheme or its
                    // default.
                    val color2 = if (schemeColor == 16L) defaults.b else schemeColor
                    val color3 = if (defaultColor != 16L) defaultColor else defaults.c
                    val color4 = if (defaultColor != 16L) defaultColor else defaults.d
                    val color5 = if (defaultColor != 16L) defaultColor else defaults.e
                    val color6 = if (defaultColor != 16L) defaultColor else defaults.f
                    val color7 = if (defaultColor == 16L) defaults.g else defaultColor
                    val colors = Y.P2_2(color, color2, color3, color4, color5, color6, color7)
                    // colors reaches the page content only through the ThemedContentLambda of kind
                    // 2, which also carries captured as L0_2 and content as PageContent.
                    Y.X2_2.a(null, 0L, 0L, 0.0f, null,
                        n0.i.d(
                            -1791539961,
                            ThemedContentLambda(captured as L0_2, (content as PageContent), colors, 2),
                            composer,
                        ),
                        composer,
                        196608,
                    )
                }
                return unit
            }
            3 -> {
                val composer = p1 as H_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.R()
                } else {
                    // Kind 3 emits a node on rowPolicy that holds the label and a box on the
                    // clickable modifier. The write sequence from b0() to the modifier write is
                    // repeated, in the same order, for the box and again in kind 8.
                    val padded = z.c_2.B(modifier, 12f, 6f, 6f, 6f)
                    val vertical = t0.b_2.v
                    val rowPolicy = z.t0_2.a(z.j_2.g(4f), vertical, composer, 54)
                    // hashCode, localMap and materialized are taken before b0() and written
                    // afterwards through the G and C calls.
                    val hashCode = composer.T.hashCode()
                    val localMap = composer.l()
                    val materialized = t0.a_2.d(composer, padded)
                    val constructor = U0.g_2.b
                    composer.b0()
                    if (composer.S) {
                        composer.k(constructor)
                    } else {
                        composer.l0()
                    }
                    val setMeasurePolicy = U0.g_2.f
                    androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, rowPolicy)
                    val setLocalMap = U0.g_2.e
                    androidx.compose.runtime.p_2.G(composer, setLocalMap, localMap)
                    val setHash = U0.g_2.g
                    androidx.compose.runtime.p_2.G(composer, setHash, hashCode)
                    val setHashFallback = U0.g_2.h
                    androidx.compose.runtime.p_2.C(composer, setHashFallback)
                    val setModifier = U0.g_2.d
                    androidx.compose.runtime.p_2.G(composer, setModifier, materialized)
                    val themeLocal = Y.s2_2.a
                    val textStyle = (composer.j(themeLocal) as Y.p2).b.l
                    val textColor = (composer.j(themeLocal) as Y.p2).a.q
                    val widthLimited = z.y0_2.r(modifier, 0.0f, 220f, 1)
                    val label = captured as String
                    Y.P4.b(label, widthLimited, textColor, 0L, null, 0L, null, 0L, 2, false, 1, 0, textStyle, composer, 48, 24960, 110584)
                    val clipped = x0.g_2.b(z.y0_2.m(modifier, 20f), G.g_2.a)
                    // X(83566328) is paired with the p(false) below, and the cache lookup runs
                    // between the two calls.
                    composer.X(83566328)
                    val onClick = content as (Any?) -> Any?
                    val changed = composer.f(onClick) or composer.f(label)
                    var remembered = composer.L()
                    // On the first composition the stored value is identical to empty, so the
                    // action is always built and stored through i0 at least once.
                    if (changed || remembered === empty) {
                        remembered = ItemComposables2(onClick, label, 3)
                        composer.i0(remembered)
                    }
                    val action = remembered as () -> Any?
                    composer.p(false)
                    // The clickable modifier receives the cached instance rather than a fresh
                    // lambda, so an unchanged label and onClick keep the same action object across
                    // compositions.
                    val clickable = s.y_2.i(clipped, false, null, null, action, 15)
                    val boxPolicy = z.p_2.d(t0.b_2.p, false)
                    val boxHashCode = composer.T.hashCode()
                    val boxLocalMap = composer.l()
                    val boxModifier = t0.a_2.d(composer, clickable)
                    composer.b0()
                    if (composer.S) {
                        composer.k(constructor)
                    } else {
                        composer.l0()
                    }
                    androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, boxPolicy)
                    androidx.compose.runtime.p_2.G(composer, setLocalMap, boxLocalMap)
                    // This one call receives both setHash and setHashFallback, in place of the
                    // separate G and C writes made for the row.
                    B.r_2.u(boxHashCode, composer, setHash, composer, setHashFallback)
                    androidx.compose.runtime.p_2.G(composer, setModifier, boxModifier)
                    Y.c2_2.b(app.core.N4_2.a(), w4.r6_2.a(2131624285, composer), z.y0_2.m(modifier, 14f), (composer.j(themeLocal) as Y.p2).a.s, composer, 384, 0)
                    // These two p(true) calls pair with the two b0() calls, closing the box first
                    // and the row second.
                    composer.p(true)
                    composer.p(true)
                }
                return unit
            }
            4 -> {
                val composer = p1 as H_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.R()
                } else {
                    // content must hold a String. An empty query emits nothing, while "a" emits
                    // one button.
                    val query = (content as a0_2).value as String
                    if (query.length > 0) {
                        composer.X(-980374785)
                        val uiState = captured as SearchUiState
                        // Only uiState keys the cache, so SearchStateAction(6, uiState) is rebuilt
                        // only when composer.h reports that it changed.
                        val changed = composer.h(uiState)
                        var remembered = composer.L()
                        if (changed || remembered === empty) {
                            remembered = SearchStateAction(6, uiState)
                            composer.i0(remembered)
                        }
                        val action = remembered as () -> Any?
                        composer.p(false)
                        Y.y0_2.h(action, null, false, null, null, ItemComposables3.buttonContent, composer, 1572864, 62)
                    }
                }
                return unit
            }
            5 -> {
                val composer = p1 as H_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.R()
                } else {
                    composer.X(1842984777)
                    val launcher = captured as d.j_2
                    val launcherChanged = composer.h(launcher)
                    val exportState = content as ExportViewModelState
                    // The cached SearchRepository(launcher, 10, exportState) is rebuilt when
                    // either launcher or exportState is reported changed.
                    val changed = launcherChanged or composer.h(exportState)
                    var remembered = composer.L()
                    if (changed || remembered === empty) {
                        remembered = SearchRepository(launcher, 10, exportState)
                        composer.i0(remembered)
                    }
                    val action = remembered as () -> Any?
                    composer.p(false)
                    Y.y0_2.p(action, null, false, null, null, null, ExportScreenKt.exportButtonContent, composer, 805306368, 510)
                }
                return unit
            }
            6 -> {
                val composer = p1 as H_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.R()
                } else {
                    // The format arguments keep this order: the export's name at index 0 and its
                    // size at index 1.
                    val args = arrayOfNulls<Any>(2)
                    val export = (captured as ExportViewModelState).export
                    args[0] = export.name
                    // content must be a Context. formatShortFileSize turns sizeBytes into a short
                    // size text, such as "1.5 MB" for 1,500,000 bytes, using the context's locale.
                    args[1] = Formatter.formatShortFileSize(content as Context, export.sizeBytes)
                    Y.P4.b(w4.r6_2.b(2131624053, args, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                }
                return unit
            }
            7 -> {
                val composer = p1 as H_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.R()
                } else {
                    composer.X(1842786895)
                    val viewModel = captured as ExportViewModel
                    // Only viewModel keys the cache, so a new content value alone keeps the
                    // earlier SearchRepository(viewModel, 11, content) instance.
                    val changed = composer.h(viewModel)
                    var remembered = composer.L()
                    if (changed || remembered === empty) {
                        remembered = SearchRepository(viewModel, 11, (content as a0_2))
                        composer.i0(remembered)
                    }
                    val action = remembered as () -> Any?
                    composer.p(false)
                    val contentPadding = Y.U.a
                    Y.y0_2.p(action, null, false, null, Y.U.d((composer.j(Y.s2_2.a) as Y.p2).a.w, composer), null, ExportScreenKt.saveButtonContent, composer, 805306368, 494)
                }
                return unit
            }
            8 -> {
                val composer = p1 as H_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.R()
                } else {
                    // Kind 8 emits a node on columnPolicy using the same write sequence as kind 3.
                    // It then emits one status row for each platform of the captured
                    // FunnelSnapshot.
                    val padded = z.c_2.A(modifier, 0.0f, 4f, 1)
                    val columnPolicy = z.u_2.a(z.j_2.c, t0.b_2.x, composer, 0)
                    val hashCode = composer.T.hashCode()
                    val localMap = composer.l()
                    val materialized = t0.a_2.d(composer, padded)
                    val constructor = U0.g_2.b
                    composer.b0()
                    if (composer.S) {
                        composer.k(constructor)
                    } else {
                        composer.l0()
                    }
                    androidx.compose.runtime.p_2.G(composer, U0.g_2.f, columnPolicy)
                    androidx.compose.runtime.p_2.G(composer, U0.g_2.e, localMap)
                    androidx.compose.runtime.p_2.G(composer, U0.g_2.g, hashCode)
                    androidx.compose.runtime.p_2.C(composer, U0.g_2.h)
                    androidx.compose.runtime.p_2.G(composer, U0.g_2.d, materialized)
                    composer.X(1563056905)
                    // index counts platforms from 0 so that a divider comes before every row
                    // except the first. Three platforms give two dividers.
                    var index = 0
                    for (item in (captured as FunnelSnapshot).platforms) {
                        val next = index + 1
                        // index becomes negative only after wrapping past Int.MAX_VALUE, and that
                        // case throws instead of drawing a row.
                        if (index < 0) {
                            T5.o_2.n()
                            throw NullPointerException()
                        }
                        val record = item as PlatformRecord
                        composer.X(1563058541)
                        if (index > 0) {
                            val dividerColor = A0.v_2.b(
                                0.4f,
                                (composer.j(Y.s2_2.a) as Y.p2).a.B,
                            )
                            Y.y0_2.g(z.c_2.A(modifier, 14f, 0.0f, 2), 0.0f, dividerColor, composer, 6, 2)
                        }
                        composer.p(false)
                        val dateFormat = ExportScreenKtDate.dateFormat
                        // The export state is read again from content for each platform, and
                        // statuses is looked up by the record's platform.
                        val exportState = (content as a0_2).value as ExportState
                        // Platforms without a recorded status count as OK.
                        val health = (exportState.statuses[record.platform] as HealthState?) ?: HealthState.OK
                        ExportScreenKtDate.PlatformStatusRow(record, health, composer, 0)
                        index = next
                    }
                    // p(false) pairs with the X(1563056905) before the loop, and p(true) pairs
                    // with the b0() that opened the column.
                    composer.p(false)
                    composer.p(true)
                }
                return unit
            }
            9 -> {
                val composer = p1 as H_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.R()
                } else {
                    val body = content as n0.d_2
                    Y.s2_2.b((captured as Y.w0_2), null, null, body, composer, 0, 6)
                }
                return unit
            }
            10 -> {
                // Kind 10 uses no composer. It returns true only when p1 equals captured and p2
                // equals content under Intrinsics.areEqual. For example, arguments (a, b) checked
                // against captured a and content b give true, while (b, a) gives false.
                val first = p1 as v6.k_2
                val second = p2 as v6.k_2
                return if (!Intrinsics.areEqual(first, captured as v6.b_2) || !Intrinsics.areEqual(second, content as v6.b_2)) false else true
            }
            else -> {
                val composer = p1 as H_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.R()
                } else {
                    // Every kind not listed above, including negative values and values above 10,
                    // lands here. It draws captured as text, with content as the fifth argument
                    // and the theme's h text style.
                    val textStyle = (composer.j(Y.s2_2.a) as Y.p2).b.h
                    Y.P4.b((captured as String), null, 0L, 0L, (content as j1.k_2), 0L, null, 0L, 0, false, 0, 0, textStyle, composer, 0, 0, 131006)
                }
                return unit
            }
        }
    }
}
