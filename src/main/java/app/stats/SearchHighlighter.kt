/*
 * Renders a search-result card and builds highlighted text for query terms. SearchResultCard
 * remembers a presentation from buildPresentation, swaps in a snippet built around the first
 * listed term found in the record body, and hands it to SearchResultCardContent inside an
 * ElevationShadow. typeStyle maps each MatchKind to colors and an icon for light or dark mode.
 * highlightMatches gets match ranges from collectRanges, merges them with mergeRanges, and then
 * builds an AnnotatedString with bold yellow-background spans.
 */
package app.stats

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.TextSnippet
import androidx.compose.material.icons.outlined.ImageSearch
import androidx.compose.material.icons.outlined.Psychology
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.download.ui.SourceColorTheme
import app.search.MatchKind
import app.search.SearchResultItem
import app.ui.components.ElevationShadow
import com.dalvalor.indexrecord.data.model.bodyPlainText
import java.util.Locale
import java.util.TimeZone

/**
 * 搜索结果卡片。
 * 摘要优先取正文中第一个命中的关键词附近的片段，正文为空时回退到预览文本。
 */
@Composable
fun SearchResultCard(
    item: SearchResultItem,
    highlightTerms: List<String>,
    onClick: () -> Unit,
    actions: (@Composable () -> Unit)?
) {
    // With no highlight terms, an empty string is passed to buildPresentation.
    val firstTerm = highlightTerms.firstOrNull() ?: ""
    val record = item.record
    val locale = Locale.getDefault()
    val zone = TimeZone.getDefault()
    // Locale and time zone are keys alongside the record fields, so the presentation is rebuilt
    // when the device defaults change, not only when the record or terms do.
    val presentation = remember(
        record.id,
        record.platform,
        record.recordType,
        record.title,
        record.content,
        record.authorName,
        record.extraMetadata,
        record.captureTime,
        highlightTerms,
        locale,
        zone
    ) {
        val base = buildPresentation(record, firstTerm)
        var body = record.bodyPlainText()
        // A blank body falls back to the preview from buildPresentation, so a record with no body
        // text can still get a term-centred snippet.
        if (body.isBlank()) {
            body = base.preview
        }
        // This picks the first term in list order that occurs, not the earliest occurrence in the
        // body: with terms ["cat", "dog"] and body "dog and cat", "cat" is chosen.
        val matchedTerm = highlightTerms.firstOrNull { body.contains(it, ignoreCase = true) }
        // When no term occurs, the snippet from buildPresentation is kept.
        val snippet = if (matchedTerm != null) buildSnippet(body, matchedTerm) else base.snippet
        base.copy(snippet = snippet)
    }
    ElevationShadow(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        onClick
    ) {
        SearchResultCardContent(presentation, item, record, highlightTerms, actions)
    }
}

/**
 * 搜索结果样式配置。
 */
fun typeStyle(type: MatchKind, isDark: Boolean): SourceColorTheme {
    val textColor = if (isDark) Color(0xFFE5E7EB) else Color.Black

    // With no else branch, each MatchKind value needs its own branch here for the expression to
    // compile.
    return when (type) {
        MatchKind.TEXT_EXACT -> SourceColorTheme(
            containerColor = if (isDark) Color(0xFF162436) else Color(0xFFEFF6FF),
            accentColor = if (isDark) Color(0xFF93C5FD) else Color.Black,
            textColor = textColor,
            icon = Icons.Outlined.TextFields
        )
        MatchKind.OCR_EXACT -> SourceColorTheme(
            containerColor = if (isDark) Color(0xFF2D2414) else Color(0xFFFFFBEB),
            accentColor = if (isDark) Color(0xFFFCD34D) else Color.Black,
            textColor = textColor,
            icon = Icons.AutoMirrored.Outlined.TextSnippet
        )
        MatchKind.TEXT_SEMANTIC -> SourceColorTheme(
            containerColor = if (isDark) Color(0xFF241C38) else Color(0xFFF5F3FF),
            accentColor = if (isDark) Color(0xFFC4B5FD) else Color.Black,
            textColor = textColor,
            icon = Icons.Outlined.Psychology
        )
        MatchKind.IMAGE_VISUAL -> SourceColorTheme(
            containerColor = if (isDark) Color(0xFF331B26) else Color(0xFFFFF1F5),
            accentColor = if (isDark) Color(0xFFF9A8D4) else Color.Black,
            textColor = textColor,
            icon = Icons.Outlined.ImageSearch
        )
    }
}

/**
 * 高亮搜索关键词：在 text 中标记所有匹配区域（忽略大小写）。
 */
@Composable
fun highlightMatches(text: String, terms: List<String>): AnnotatedString {
    if (text.isEmpty() || terms.isEmpty()) return AnnotatedString(text)

    // Blank terms are dropped because an empty term makes indexOf return startIdx, so
    // collectRanges would never advance and would loop forever.
    val validTerms = terms.filter { !it.isBlank() }
    if (validTerms.isEmpty()) return AnnotatedString(text)

    val ranges = collectRanges(text, validTerms)
    if (ranges.isEmpty()) return AnnotatedString(text)

    // Merging gives sorted, non-overlapping ranges, which the loop below needs so that each
    // substring starts at or after lastEnd.
    val merged = mergeRanges(ranges)

    val highlightStyle = SpanStyle(
        color = Color.Black,
        fontWeight = FontWeight.Bold,
        background = Color(0xFFFDE047)
    )

    return buildAnnotatedString {
        var lastEnd = 0
        for (range in merged) {
            val start = range.first
            // Plain text between the previous highlight and this one is appended unstyled.
            if (start > lastEnd) {
                append(text.substring(lastEnd, start))
            }
            // IntRange.last is inclusive, so the exclusive end index is last + 1.
            lastEnd = range.last + 1
            withStyle(highlightStyle) {
                append(text.substring(start, lastEnd))
            }
        }
        // Any text after the final highlight is appended unstyled.
        if (lastEnd < text.length) {
            append(text.substring(lastEnd))
        }
    }
}

/** 收集所有匹配范围 */
private fun collectRanges(text: String, terms: List<String>): MutableList<IntRange> {
    val ranges = mutableListOf<IntRange>()
    for (term in terms) {
        var startIdx = 0
        while (startIdx < text.length) {
            // Searching resumes at the end of each hit, so one term's matches never overlap: the
            // term "aa" in "aaaa" yields 0..1 and 2..3, not 1..2.
            val idx = text.indexOf(term, startIdx, ignoreCase = true)
            if (idx < 0) break
            val end = idx + term.length
            // until makes the range end-exclusive, so range.last is the final matched character.
            ranges.add(idx until end)
            startIdx = end
        }
    }
    return ranges
}

/** 合并重叠/相邻的范围 */
private fun mergeRanges(ranges: MutableList<IntRange>): List<IntRange> {
    // Sorting by start is required because the single pass below only compares each range with the
    // last merged one.
    ranges.sortWith(compareBy { it.first })
    val merged = ArrayList<IntRange>(ranges.size)
    for (range in ranges) {
        val last = merged.lastOrNull()
        // Adjacent ranges merge as well as overlapping ones: 0..2 and 3..5 become 0..5, since 3 <=
        // 2 + 1.
        if (last != null && range.first <= last.last + 1) {
            // A range that lies inside the previous one, such as 1..2 after 0..5, changes nothing.
            if (range.last > last.last) {
                merged[merged.lastIndex] = IntRange(last.first, range.last)
            }
        } else {
            merged.add(range)
        }
    }
    return merged
}
