/*
 * Turns a UniversalRecord and the search term into the strings a result card shows, then lays out
 * that card's body in Compose. buildPresentation gets the title and subtitle from
 * HighlightTextHelper, using the record's PlatformMetadata. It uses the body twice: whole as the
 * preview, and cut around the term by buildSnippet as the snippet. SearchResultCardContent takes
 * that presentation together with the SearchResultItem: highlightTerms mark the title and snippet,
 * the item's match sources pick the chips and their typeStyle colors, and its matched OCR items
 * fill a pager. The optional actions slot is drawn last, under everything else.
 */
package app.stats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.download.ui.HorizontalPagerItem
import app.metadata.PlatformMetadata
import app.metadata.RecordSources
import app.search.MatchKind
import app.search.SearchResultItem
import com.dalvalor.indexrecord.R
import com.dalvalor.indexrecord.data.model.UniversalRecord

/** What a search result card shows of its record; [preview] stands in for an empty body. */
data class SearchPresentation(val title: String, val subtitle: String, val preview: String, val snippet: String)

/** Title, subtitle and body of [record] as the card shows them, the snippet around [term]. */
fun buildPresentation(record: UniversalRecord, term: String): SearchPresentation {
    /**
     * The metadata is parsed from the record's raw extraMetadata together with its platform, and
     * both title and subtitle read from it.
     */
    val metadata = PlatformMetadata(record.extraMetadata, record.platform)
    /**
     * The body is extracted once and used twice, as the preview and as the text the snippet is cut
     * from.
     */
    val body = HighlightTextHelper.extractBody(record)
    return SearchPresentation(
        title = HighlightTextHelper.resolveTitle(record, metadata),
        subtitle = HighlightTextHelper.buildSubtitle(record, metadata),
        preview = body,
        snippet = buildSnippet(body, term),
    )
}

/**
 * Delegates to HighlightTextHelper.makeSnippet, so the snippet's length and the way it is cut
 * around the term are decided there.
 */
fun buildSnippet(body: String, term: String): String = HighlightTextHelper.makeSnippet(body, term)

/**
 * Every MatchKind that can appear in a result's sources needs an entry here, because the chips
 * read it with getValue, which throws on a missing key.
 */
private val matchLabels = mapOf(
    MatchKind.TEXT_EXACT to R.string.match_text_exact,
    MatchKind.OCR_EXACT to R.string.match_ocr_exact,
    MatchKind.TEXT_SEMANTIC to R.string.match_text_semantic,
    MatchKind.IMAGE_VISUAL to R.string.match_image_visual,
)

/**
 * The card's body: source and capture time, the highlighted title, subtitle and snippet, one chip
 * per match kind, the semantic snippet, and the matched image texts in a pager.
 */
@Composable
fun ColumnScope.SearchResultCardContent(
    presentation: SearchPresentation,
    item: SearchResultItem,
    record: UniversalRecord,
    highlightTerms: List<String>,
    actions: (@Composable () -> Unit)?,
) {
    // A surface darker than half luminance counts as a dark theme, and typeStyle picks its chip
    // colors from that flag.
    val dark = MaterialTheme.colorScheme.surface.luminance() < 0.5f
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The header joins the source's display name, looked up by a key built from platform and
        // record type, with the capture time formatted to the minute.
        Text(
            RecordSources.displayName(RecordSources.toKey(record.platform, record.recordType)) + " · " +
                formatDate(record.captureTime, "yyyy-MM-dd HH:mm"),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Only the title and snippet get the highlight spans; the subtitle is drawn as plain text.
        Text(highlightMatches(presentation.title, highlightTerms), style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // Blank subtitles and snippets are skipped entirely, so they leave no empty row in the
        // spaced column.
        if (presentation.subtitle.isNotBlank()) {
            Text(presentation.subtitle, style = MaterialTheme.typography.bodySmall)
        }
        if (presentation.snippet.isNotBlank()) {
            Text(highlightMatches(presentation.snippet, highlightTerms), style = MaterialTheme.typography.bodyMedium, maxLines = 4, overflow = TextOverflow.Ellipsis)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // One chip per match kind, in the order item.sources lists them; each chip's icon,
            // container, accent and text colors all come from one typeStyle.
            for (kind in item.sources) {
                val style = typeStyle(kind, dark)
                Surface(color = style.containerColor, shape = RoundedCornerShape(8.dp)) {
                    Row(Modifier.padding(horizontal = 8.dp, vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(style.icon, contentDescription = null, tint = style.accentColor, modifier = Modifier.size(14.dp))
                        Text(stringResource(matchLabels.getValue(kind)), color = style.textColor, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
        // The semantic snippet shows only when it is non-blank and TEXT_SEMANTIC is among the
        // item's sources, so a snippet left over without that match kind is hidden.
        item.textSemanticSnippet?.takeIf { it.isNotBlank() && MatchKind.TEXT_SEMANTIC in item.sources }?.let { semantic ->
            val style = typeStyle(MatchKind.TEXT_SEMANTIC, dark)
            Surface(color = style.containerColor, shape = RoundedCornerShape(8.dp), modifier = Modifier.fillMaxWidth()) {
                Text(semantic, color = style.textColor, style = MaterialTheme.typography.bodySmall, maxLines = 3, modifier = Modifier.padding(8.dp))
            }
        }
        if (item.matchedOcrItems.isNotEmpty()) {
            // The page count lambda reads the current list size, so the pager follows the number
            // of matched OCR items.
            val pager = rememberPagerState { item.matchedOcrItems.size }
            // Each page is built from the image URLs of the matched OCR items, in the same order,
            // and is styled like the OCR chip.
            val page = HorizontalPagerItem(item, { _, _ -> }, item.matchedOcrItems.map { it.imageUrl }, highlightTerms, typeStyle(MatchKind.OCR_EXACT, dark))
            HorizontalPager(pager, Modifier.fillMaxWidth(), pageSpacing = 8.dp, pageContent = page.content)
        }
        actions?.invoke()
    }
}
