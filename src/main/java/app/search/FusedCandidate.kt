package app.search

import java.util.LinkedHashSet

/**
 * 融合后的候选项。[sources] 记录命中过该记录的检索通道，[matchedOcrHits] / [matchedVisualHits]
 * 保存各通道的命中。
 */
internal data class FusedCandidate(
    val recordId: Long,
    val score: Double,
    val sources: LinkedHashSet<MatchKind>,
    val textSimilarity: Float?,
    val matchedOcrHits: ArrayList<MatchedOcrImage>,
    val matchedVisualHits: ArrayList<MatchedVisualItem>,
)
