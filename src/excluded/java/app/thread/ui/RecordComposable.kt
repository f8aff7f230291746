/*
 * Renders two record views through one invoke method i, with the branch chosen by the mode field
 * that each constructor fixes: mode 0 draws the detail top app bar actions, and mode 1 draws the
 * home record card. Both constructors store their arguments into the same five fields, so what
 * options, extra, payload and state mean depends on mode, and i casts them back. In mode 0 a
 * source-link record is picked, resolved again only when its inputs change, and passed with the
 * history record to RecordHistoryScreen and SourceLinkActions. In mode 1 the card lays out a badge
 * and date row, then highlighted title, subtitle and meta text, then tags, then up to four match
 * sections driven by the SearchMatch kinds.
 */
package app.thread.ui

import S5.A_2
import Y.G4_2
import Y.P4
import Y.p2
import Y.s2_2
import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import app.core.RecordHistoryScreen
import app.core.SourceLinkActions
import app.core.StringResources
import app.home.ui.PlatformBadgeContent
import app.home.ui.TagsContent
import app.lambdas.CardSectionContent
import app.metadata.RecordListPresentation
import app.metadata.ResolvedSourceLink
import app.metadata.SourceLinkResolver
import app.palette.PlatformPalette
import app.palette.ThemeMode
import app.search.MatchKind
import app.search.SearchMatch
import app.stats.SearchHighlighter
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.bodyPlainText
import z.t0_2
import z.y0_2

/**
 * Implements g6.o_2 with four Any? type arguments; i takes a receiver, a composer and changed
 * flags and returns A_2.a in both branches.
 */
class RecordComposable : g6.o_2<Any?, Any?, Any?, Any?> {

    /**
     * Set to 0 by the detail top-bar constructor and to 1 by the home card constructor; in i, any
     * value other than 0 takes the card branch.
     */
    val mode: Int
    /**
     * Holds the current record in mode 0, which is only used when its source is visible. In mode 1
     * it holds the card's record, which i dereferences with !!, so it must be non-null there.
     */
    val subject: UniversalRecord?
    val options: Any?
    val extra: Any?
    val payload: Any?
    val state: Any?

    constructor(
        subject: UniversalRecord?,
        displayRecord: UniversalRecord?,
        originalRecord: UniversalRecord?,
        historyRecord: UniversalRecord?,
        sourceVisible: a0_2<Boolean>?,
    ) {
        // Mode 0 mapping: options is the displayed record and must be non-null because i casts it
        // to UniversalRecord. extra is the original record, payload is the history record, and
        // state is the source-visibility state.
        mode = 0
        this.subject = subject
        options = displayRecord
        extra = originalRecord
        payload = historyRecord
        state = sourceVisible
    }

    constructor(
        item: RecordListPresentation?,
        match: SearchMatch?,
        record: UniversalRecord?,
        queryTerms: List<*>?,
        onAction: g6.n_2<*, *, *>?,
    ) {
        // Mode 1 mapping: options is the list presentation, extra the SearchMatch, payload the
        // query terms and state the action callback. i casts all four to non-null types, so none
        // may be null in this mode.
        mode = 1
        options = item
        extra = match
        subject = record
        payload = queryTerms
        state = onAction
    }

    override fun i(receiver: Any?, composerArg: Any?, changedFlags: Any?): Any? {
        when (mode) {
            // Actions of the detail top app bar
            0 -> {
                val composer = composerArg as H_2
                val flags = (changedFlags as Number).toInt()
                // (flags and 0x11) == 16 holds only when bit 0x10 is set and bit 0x01 is clear:
                // 0x10 passes, while 0x11 and 0x01 do not. Only then is composer.z() consulted,
                // and when it returns true the branch calls composer.R() instead of building any
                // content.
                if ((flags and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    val displayRecord = options as UniversalRecord
                    val originalRecord = extra as UniversalRecord?
                    // Prefer the current record while its source is shown, then the displayed one, then the original
                    val currentRecord = subject?.takeIf {
                        (state as a0_2<*>).value as Boolean && !C7.o_2.G(it.sourceUrl)
                    }
                    // With the source shown, a subject whose sourceUrl gives false from C7.o_2.G
                    // wins. Otherwise the displayed record is chosen if its sourceUrl gives false
                    // there. Failing that, originalRecord is used if non-null, and displayRecord
                    // comes last, so the result is never null.
                    val sourceLinkRecord = currentRecord
                        ?: displayRecord.takeIf { !C7.o_2.G(it.sourceUrl) }
                        ?: originalRecord
                        ?: displayRecord
                    // Opened here and closed by composer.p(false) before the two screens are
                    // shown, so this pair surrounds only the resolution step.
                    composer.X(1642090794)
                    // The non-short-circuit or makes both composer.f calls run on every pass,
                    // keeping the number of calls the same whatever the first one returns.
                    val changed = composer.f(sourceLinkRecord) or composer.f(originalRecord)
                    var remembered = composer.L()
                    // SourceLinkResolver.resolve runs again only when either input changed or
                    // composer.L() returned the j_2.a sentinel. The new result is then passed to
                    // composer.i0.
                    if (changed || remembered === androidx.compose.runtime.j_2.a) {
                        remembered = SourceLinkResolver.resolve(sourceLinkRecord, originalRecord)
                        composer.i0(remembered)
                    }
                    val resolvedSourceLink = remembered as ResolvedSourceLink
                    composer.p(false)
                    // The history screen gets payload, which may be null, while the actions get
                    // the resolved link and the displayed record's platform.
                    RecordHistoryScreen.show(payload as UniversalRecord?, composer, 0)
                    SourceLinkActions.show(resolvedSourceLink, displayRecord.platform, composer, 0)
                }
                return A_2.a
            }
            // Content of the home record card
            else -> {
                val composer = composerArg as H_2
                val flags = (changedFlags as Number).toInt()
                if ((flags and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    // The outer column uses the base modifier padded by 16 through z.c_2.y. The
                    // unpadded base modifier seeds every later child modifier.
                    val modifier = t0.n_2.a
                    val cardPadding = 16f
                    val paddedModifier = z.c_2.y(modifier, cardPadding)
                    val top = z.j_2.c
                    val start = t0.b_2.x
                    val columnPolicy = z.u_2.a(top, start, composer, 0)
                    val columnHash = composer.T.hashCode()
                    val columnLocals = composer.l()
                    val columnModifier = t0.a_2.d(composer, paddedModifier)
                    val nodeConstructor = U0.g_2.b
                    // The same sequence builds the outer column, the row and the text column:
                    // composer.b0, then composer.k with nodeConstructor when composer.S is true,
                    // or composer.l0 otherwise. Next come the measure policy, locals, hash and
                    // modifier through the U0.g_2 setters. Each of the three sequences ends with
                    // one composer.p(true).
                    composer.b0()
                    if (composer.S) {
                        composer.k(nodeConstructor)
                    } else {
                        composer.l0()
                    }
                    val setMeasurePolicy = U0.g_2.f
                    androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, columnPolicy)
                    val setLocals = U0.g_2.e
                    androidx.compose.runtime.p_2.G(composer, setLocals, columnLocals)
                    val setHash = U0.g_2.g
                    androidx.compose.runtime.p_2.G(composer, setHash, columnHash)
                    val setHashIfChanged = U0.g_2.h
                    androidx.compose.runtime.p_2.C(composer, setHashIfChanged)
                    val setModifier = U0.g_2.d
                    androidx.compose.runtime.p_2.G(composer, setModifier, columnModifier)

                    // The row is given width fraction 1.0f, and its policy uses z.j_2.g and
                    // t0.b_2.v with flag 54 instead of the column's 0.
                    val rowModifier = y0_2.d(modifier, 1.0f)
                    val rowPolicy = t0_2.a(z.j_2.g, t0.b_2.v, composer, 54)
                    val rowHash = composer.T.hashCode()
                    val rowLocals = composer.l()
                    val rowMaterialized = t0.a_2.d(composer, rowModifier)
                    composer.b0()
                    if (composer.S) {
                        composer.k(nodeConstructor)
                    } else {
                        composer.l0()
                    }
                    androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, rowPolicy)
                    androidx.compose.runtime.p_2.G(composer, setLocals, rowLocals)
                    // Here the hash and the setHashIfChanged setter go through B.r_2.u in one
                    // call, where the outer column used separate p_2.G and p_2.C calls.
                    B.r_2.u(rowHash, composer, setHash, composer, setHashIfChanged)
                    androidx.compose.runtime.p_2.G(composer, setModifier, rowMaterialized)
                    val darkTheme = ThemeMode.isDark(composer)
                    val record = subject!!
                    val platformColors = PlatformPalette.colorsFor(record.platform, darkTheme)
                    val item = options as RecordListPresentation
                    val muted = item.isMuted
                    // Muted items get the fixed A0.v_2.b badge color; all others take the platform
                    // palette background for the current theme.
                    val badgeColor = if (muted) {
                        A0.v_2.b
                    } else {
                        platformColors.background
                    }
                    G4_2.a(
                        null, (composer.j(s2_2.a) as p2).c.b, badgeColor, 0L, 0.0f, 0.0f, null,
                        n0.i.d(1139984762, PlatformBadgeContent(0, item, platformColors, muted), composer),
                        composer, 12582912, 121
                    )
                    val dateStyle = Y.y0_2.z(composer).o
                    val dateColor = Y.y0_2.v(composer).A
                    P4.b(item.dateText, null, dateColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, dateStyle, composer, 0, 0, 131066)
                    // Closes the row, so the spacer and the text column below become children of
                    // the outer column.
                    composer.p(true)
                    val spacing = 8f
                    // An 8-unit spacer; the same spacing value sets every gap and match-card shape
                    // below.
                    z.c_2.h(composer, y0_2.e(modifier, spacing))

                    val textColumnModifier = y0_2.d(modifier, 1.0f)
                    val textColumnPolicy = z.u_2.a(top, start, composer, 0)
                    val textColumnHash = composer.T.hashCode()
                    val textColumnLocals = composer.l()
                    val textColumnMaterialized = t0.a_2.d(composer, textColumnModifier)
                    composer.b0()
                    if (composer.S) {
                        composer.k(nodeConstructor)
                    } else {
                        composer.l0()
                    }
                    androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, textColumnPolicy)
                    androidx.compose.runtime.p_2.G(composer, setLocals, textColumnLocals)
                    B.r_2.u(textColumnHash, composer, setHash, composer, setHashIfChanged)
                    androidx.compose.runtime.p_2.G(composer, setModifier, textColumnMaterialized)
                    // The query terms feed SearchHighlighter for the title, subtitle, meta text
                    // and match sections.
                    val queryTerms = payload as List<*>
                    val title = SearchHighlighter.highlight(item.title, queryTerms, composer)
                    val titleStyle = Y.y0_2.z(composer).h
                    P4.c(
                        title, null, 0L, 0L, j1.k_2.q, null, 0L, 0L, 2, false, 2, 0, null, null, titleStyle, composer, 1572864,
                        24960, 241598
                    )
                    // This group wraps the subtitle check, so its X/p(false) pair runs whether or
                    // not a subtitle is drawn. Every composer.X in this branch is matched by
                    // exactly one composer.p(false) on all paths.
                    composer.X(1767236438)
                    val subtitle = item.subtitle
                    if (!C7.o_2.G(subtitle)) {
                        val highlightedSubtitle = SearchHighlighter.highlight(subtitle, queryTerms, composer)
                        val subtitleStyle = Y.y0_2.z(composer).o
                        P4.c(
                            highlightedSubtitle, null, Y.y0_2.v(composer).s, 0L, null, null, 0L, 0L, 2, false, 1, 0, null, null,
                            subtitleStyle, composer, 0, 24960, 241658
                        )
                    }
                    composer.p(false)
                    val smallSpacing = 4f
                    z.c_2.h(composer, y0_2.e(modifier, smallSpacing))
                    composer.X(1767253589)
                    // The meta line is the string resource followed by the highlighted metaText,
                    // appended to one f1.e_2 builder and finished with i().
                    val metaBuilder = f1.e_2()
                    metaBuilder.d(StringResources.get(2131623992, composer))
                    metaBuilder.b(SearchHighlighter.highlight(item.metaText, queryTerms, composer))
                    val metaText = metaBuilder.i()
                    composer.p(false)
                    val metaStyle = Y.y0_2.z(composer).l
                    P4.c(
                        metaText, null, Y.y0_2.v(composer).a, 0L, null, null, 0L, 0L, 2, false, 1, 0, null, null, metaStyle,
                        composer, 0, 24960, 241658
                    )
                    // Closes the text column, returning to the outer column for the tags and match
                    // sections.
                    composer.p(true)
                    composer.X(-942391473)
                    // The tag flow and its 8-unit spacer appear only when the item has at least
                    // one tag; the surrounding group still opens and closes.
                    if (!item.tags.isEmpty()) {
                        z.c_2.h(composer, y0_2.e(modifier, spacing))
                        z.c_2.b(
                            null, z.j_2.g(cardPadding), z.j_2.g(smallSpacing), null, 0, 0,
                            n0.i.d(1306755161, TagsContent(item, 0), composer), composer, 1573296, 57
                        )
                    }
                    composer.p(false)

                    // Match sections, one per matched search kind
                    val matchDarkTheme = ThemeMode.isDark(composer)
                    composer.X(-942373984)
                    // Match sections follow in a fixed order: exact, semantic, OCR, then image.
                    // Each has its own group, an 8-unit spacer, and a full-width card shaped by
                    // G.g_2.a(8) in that kind's container color.
                    val match = extra as SearchMatch
                    val exactKind = MatchKind.TEXT_EXACT
                    val hasExactMatch = match.matchKinds.contains(exactKind)
                    val summary = item.summary
                    var excerpt = item.excerpt
                    // Exact text falls back from exactSnippet to the item excerpt, then to
                    // C7.o_2.d0 with 120 on the record body, then to summary when C7.o_2.G returns
                    // true for that body result. For example, no snippet plus a non-null excerpt
                    // yields the excerpt.
                    if (hasExactMatch) {
                        var exactText = match.exactSnippet
                        if (exactText == null) {
                            if (excerpt == null) {
                                exactText = C7.o_2.d0(120, bodyPlainText(record))
                                if (C7.o_2.G(exactText)) {
                                    exactText = summary
                                }
                            } else {
                                exactText = excerpt
                            }
                        }
                        // The exact card is drawn only when C7.o_2.G returns false for the chosen
                        // text.
                        if (!C7.o_2.G(exactText)) {
                            val colors = SearchHighlighter.matchColors(exactKind, matchDarkTheme)
                            z.c_2.h(composer, y0_2.e(modifier, spacing))
                            val shape = G.g_2.a(spacing)
                            val fullWidth = y0_2.d(modifier, 1.0f)
                            val content = n0.i.d(-1937718831, CardSectionContent(exactText, queryTerms, colors, 3), composer)
                            G4_2.a(fullWidth, shape, colors.containerColor, 0L, 0.0f, 0.0f, null, content, composer, 12582918, 120)
                        }
                    }
                    composer.p(false)
                    composer.X(-942299453)
                    val semanticKind = MatchKind.TEXT_SEMANTIC
                    val matchKinds = match.matchKinds
                    // The semantic fallback writes into excerpt, which the exact section never
                    // changes, so it starts again from item.excerpt. This card is drawn whenever
                    // the kind is present, with no C7.o_2.G check on the chosen text.
                    if (matchKinds.contains(semanticKind)) {
                        val semanticSnippet = match.semanticSnippet
                        if (semanticSnippet == null) {
                            if (excerpt == null) {
                                val bodyText = C7.o_2.d0(120, bodyPlainText(record))
                                excerpt = if (C7.o_2.G(bodyText)) summary else bodyText
                            }
                        } else {
                            excerpt = semanticSnippet
                        }
                        val colors = SearchHighlighter.matchColors(semanticKind, matchDarkTheme)
                        z.c_2.h(composer, y0_2.e(modifier, spacing))
                        val shape = G.g_2.a(spacing)
                        val fullWidth = y0_2.d(modifier, 1.0f)
                        val content = n0.i.d(45670507, MatchSectionContent(excerpt, queryTerms, colors, match, 1), composer)
                        G4_2.a(fullWidth, shape, colors.containerColor, 0L, 0.0f, 0.0f, null, content, composer, 12582918, 120)
                    }
                    composer.p(false)
                    composer.X(-942181298)
                    val ocrKind = MatchKind.OCR_EXACT
                    val hasOcrMatch = matchKinds.contains(ocrKind)
                    // The cast runs even when neither the OCR nor the image section is drawn, so
                    // state must hold a g6.n_2 in mode 1.
                    val onAction = state as g6.n_2<*, *, *>
                    // The OCR card needs both the OCR_EXACT kind and at least one OCR match; the
                    // kind alone draws nothing.
                    if (hasOcrMatch && !match.ocrMatches.isEmpty()) {
                        val colors = SearchHighlighter.matchColors(ocrKind, matchDarkTheme)
                        z.c_2.h(composer, y0_2.e(modifier, spacing))
                        val shape = G.g_2.a(spacing)
                        val fullWidth = y0_2.d(modifier, 1.0f)
                        val content = n0.i.d(-125168950, MatchSectionContent(colors, onAction, queryTerms, match), composer)
                        G4_2.a(fullWidth, shape, colors.containerColor, 0L, 0.0f, 0.0f, null, content, composer, 12582918, 120)
                    }
                    composer.p(false)
                    composer.X(-941973039)
                    val imageKind = MatchKind.IMAGE_VISUAL
                    // The image card likewise needs the IMAGE_VISUAL kind plus a non-empty
                    // imageMatches list, and it passes the action callback on to its content.
                    if (matchKinds.contains(imageKind) && !match.imageMatches.isEmpty()) {
                        val colors = SearchHighlighter.matchColors(imageKind, matchDarkTheme)
                        z.c_2.h(composer, y0_2.e(modifier, spacing))
                        val shape = G.g_2.a(spacing)
                        val fullWidth = y0_2.d(modifier, 1.0f)
                        val content = n0.i.d(-296008407, CardSectionContent(match, colors, onAction, 4), composer)
                        G4_2.a(fullWidth, shape, colors.containerColor, 0L, 0.0f, 0.0f, null, content, composer, 12582918, 120)
                    }
                    composer.p(false)
                    // Closes the outer column opened at the start of this branch, after all
                    // match-section groups have been closed.
                    composer.p(true)
                }
                return A_2.a
            }
        }
    }

}
