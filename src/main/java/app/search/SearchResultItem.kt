/*
 * One search hit: its record, rrfScore, insertion-ordered unique match kinds, optional text
 * snippets and similarity, plus matched OCR and visual items.
 */
package app.search

import com.dalvalor.indexrecord.data.model.UniversalRecord

data class SearchResultItem(
    val record: UniversalRecord,
    val rrfScore: Double,
    val sources: LinkedHashSet<MatchKind>,
    val textExactSnippet: String?,
    val textSemanticSnippet: String?,
    val textSimilarity: Float?,
    val matchedOcrItems: List<MatchedOcrItem>,
    val matchedVisualItems: List<MatchedVisualItem>
)
