/*
 * Runs up to three searches at once (exact text, exact OCR, and a vector search that returns both
 * semantic hits and image hits), then merges their rankings with weighted reciprocal rank fusion
 * into one map of candidates keyed by id. Each path adds weight/(60 + rank) to a candidate's score
 * and records which path matched it. The OCR and image paths also attach matched images or frames.
 * Candidates are sorted by fused score and cut to topK. Their records are then loaded from the
 * ObjectBox store in one batch to build snippets and per-source details.
 */
package app.search

import app.stats.HitMapUtil
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.bodyPlainText
import io.objectbox.Box
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * 併發混合檢索紮營並行撈回結果，並透過 RRF 壓縮排序後，回傳帶有完整 Metadata 的精準結果包。
 */
suspend fun CoroutineScope.hybridSearchJob(
    topK: Int,
    query: String,
    terms: ArrayList<String>,
    snippetBuilder: SnippetBuilder,
    includeTextExact: Boolean,
    requestSnippetLength: Int,
    request: SearchFilter,
    includeOcrExact: Boolean,
    includeTextSemantic: Boolean,
    includeImageVectorSearch: Boolean
): HybridSearchOutput {
    // 1. 準備四權檢索渠道
    val textExactDeferred =
        async { TextTokenSearch(includeTextExact, snippetBuilder, query, requestSnippetLength, request).search() }
    // All three jobs are launched before the first await, so they run concurrently and the total
    // wait is roughly that of the slowest one.
    val ocrExactDeferred =
        async { OcrTokenSearch(includeOcrExact, snippetBuilder, query, requestSnippetLength, request).search() }
    // 由向量檢索通路填入的說明文字，僅在無命中結果時回傳
    val geminiReason = Ref.ObjectRef<String?>()
    val vectorDeferred =
        async { HybridSearch(request, snippetBuilder, includeTextExact, includeOcrExact, geminiReason, query, includeTextSemantic, requestSnippetLength, includeImageVectorSearch).search() }
    val textExactRecords: List<RecordRef> = textExactDeferred.await()
    val ocrExactHits: List<OcrFtsHit> = ocrExactDeferred.await()
    // This result can be null, and the rest of the function then reports usedVectorSearch as false
    // and uses empty lists for both semantic and image hits.
    val vectorWrappers = vectorDeferred.await()
    // 2. 初始化 RRF 累加大廳
    val hitMap = LinkedHashMap<Long, SearchCandidate>()
    // --- 通路 1：注入純文字精準排名 ---
    textExactRecords.forEachIndexed { indexMinusOne, ref ->
        val rank = indexMinusOne + 1
        val candidate = HitMapUtil.getOrCreate(hitMap, ref.recordId)
        // Rank is 1-based and exact text carries the largest weight: rank 1 adds 1.25/61 ≈ 0.0205
        // and rank 10 adds 1.25/70 ≈ 0.0179.
        candidate.score += 1.25 / (60.0 + rank)
        candidate.matchedTerms.add(MatchKind.TEXT_EXACT)
    }
    // --- 通路 2：注入 OCR 精準排名 ---
    ocrExactHits.forEachIndexed { indexMinusOne, hit ->
        val rank = indexMinusOne + 1
        val candidate = HitMapUtil.getOrCreate(hitMap, hit.recordId)
        // OCR rank 1 adds 1.15/61 ≈ 0.0189, so a record ranked first by both exact paths scores
        // about 0.0394.
        candidate.score += 1.15 / (60.0 + rank)
        candidate.matchedTerms.add(MatchKind.OCR_EXACT)
        // 預先消化 OCR 扁平陣列到最終結構中
        hit.matchedImages.forEach { item ->
            if (!item.imageUrl.isBlank() || !item.ocrText.isBlank()) {
                // Only images with a URL or OCR text are kept, and an identical URL and text pair
                // is stored only once per candidate.
                if (candidate.matchedImages.none { it.imageUrl == item.imageUrl && it.ocrText == item.ocrText }) {
                    candidate.matchedImages.add(item)
                }
            }
        }
    }
    // --- 通路 3：注入語義向量排名 (依記錄去重) ---
    val vectorHits = vectorWrappers?.first ?: emptyList()
    var semanticRank = 0
    val seenSemanticRecords = HashSet<Long>()
    // Semantic rank counts distinct ids, not raw hits. For hits A, A, B the second A is skipped
    // and B gets rank 2, adding 1/62.
    vectorHits.forEach { hit ->
        if (seenSemanticRecords.add(hit.vectorId)) {
            semanticRank++
            val candidate = HitMapUtil.getOrCreate(hitMap, hit.vectorId)
            candidate.score += 1.0 / (60.0 + semanticRank)
            candidate.matchedTerms.add(MatchKind.TEXT_SEMANTIC)
            // 只保留第一次命中的語義分數
            if (candidate.bestDistance == null) {
                candidate.bestDistance = hit.similarity
            }
        }
    }
    // --- 通路 4：注入圖像視覺排名 (收斂去重邏輯) ---
    val imageHits = vectorWrappers?.second ?: emptyList()
    var visualRank = 0
    val seenRecords = mutableSetOf<Long>() // 🌟 確保每筆記錄在排序時只佔用一個排名名額
    // Visual rank is given once per record, on its first frame, so several frames of one record do
    // not push other records down the ranking.
    imageHits.forEach { (image, score) ->
        val isFirstFrame = seenRecords.add(image.recordId)
        if (isFirstFrame) {
            visualRank++
            val candidate = HitMapUtil.getOrCreate(hitMap, image.recordId)
            candidate.score += 1.0 / (60.0 + visualRank.toDouble())
            candidate.matchedTerms.add(MatchKind.IMAGE_VISUAL)
        }
        // 🌟 多幀累加：同一記錄的每個不同影幀都保留
        val candidate = HitMapUtil.getOrCreate(hitMap, image.recordId)
        // A frame is kept when its URL is non-blank and not yet listed for this record, together
        // with the score of that URL's first occurrence.
        if (image.imageUrl.isNotBlank() && candidate.matchedSpans.none { it.imageUrl == image.imageUrl }) {
            candidate.matchedSpans.add(MatchedVisualItem(image.imageUrl, score))
        }
    }
    // 4. RRF 綜合排名由高至低排序，截取高分體 Top-K
    val sortedCandidates = hitMap.values
        .sortedByDescending { it.score }
        .map { accum ->
            FusedCandidate(
                recordId = accum.recordId,
                score = accum.score,
                sources = accum.matchedTerms,
                textSimilarity = accum.bestDistance,
                matchedOcrHits = accum.matchedImages,
                matchedVisualHits = accum.matchedSpans
            )
        }
        .take(topK)
    // 5. 若無命中結果直接返回空組裝盒
    if (sortedCandidates.isEmpty()) {
        // usedVectorSearch only reflects whether the vector search returned a non-null result,
        // even when that result held no hits.
        return HybridSearchOutput(
            query = query,
            highlightTerms = terms,
            results = emptyList(),
            usedVectorSearch = vectorWrappers != null,
            geminiReason.element
        )
    }
    // 6. 一次性撈齊 objectBox 文章本體
    val recordBox: Box<UniversalRecord> = snippetBuilder.store.boxFor(UniversalRecord::class.java)
    // All kept ids are fetched in one call and then indexed by id, so the loop below follows the
    // fused order, not the order the store returns.
    val rawObjectBoxDataList: List<UniversalRecord> = recordBox.get(sortedCandidates.map { it.recordId })
    val indexedDataMap: MutableMap<Long, UniversalRecord> = mutableMapOf()

    rawObjectBoxDataList.forEach { data -> indexedDataMap.set(data.id, data) }
    // 7. 精準組裝詳情摘要 List
    val searchResultItems = mutableListOf<SearchResultItem?>()
    for (candidate in sortedCandidates) {
        val matchedRawData = indexedDataMap.get(candidate.recordId)
        // A candidate whose record was not fetched is skipped, so the result list can be shorter
        // than topK.
        val safeRawData = matchedRawData ?: continue
        // 取出命中來源標籤
        val containsTextExact = candidate.sources.contains(MatchKind.TEXT_EXACT)
        val containsTextSemantic = candidate.sources.contains(MatchKind.TEXT_SEMANTIC)
        val containsOcrExact = candidate.sources.contains(MatchKind.OCR_EXACT)
        val containsImageVisual = candidate.sources.contains(MatchKind.IMAGE_VISUAL)
        // 取得文章主體（純文字層）進行摘要切片
        val bodyPlainText = safeRawData.bodyPlainText().takeIf { !it.isBlank() } ?: safeRawData.content
        // Snippets are built only for the paths that matched this record, and the others stay
        // null.
        val recordExact = if (containsTextExact) snippetBuilder.buildSnippet(bodyPlainText, terms) else null
        val recordSemantic = if (containsTextSemantic) snippetBuilder.buildSnippet(bodyPlainText, terms) else null
        // 組裝所有 OCR 命中泡泡的摘要與影像路徑
        val recordOcr = if (containsOcrExact) {
            val items = mutableListOf<MatchedOcrItem>()
            for (it in candidate.matchedOcrHits) {
                val bubbleSnippet = snippetBuilder.buildSnippet(it.ocrText, terms)
                // A bubble is dropped only when both its snippet and its image URL are blank.
                if (bubbleSnippet.isNotBlank() || it.imageUrl.isNotBlank()) {
                    items.add(MatchedOcrItem(it.imageUrl, bubbleSnippet))
                }
            }
            items
        } else {
            emptyList<MatchedOcrItem>()
        }
        // 僅在命中圖像通路時附上匹配影幀
        val recordVisual: List<MatchedVisualItem> = if (containsImageVisual) candidate.matchedVisualHits else emptyList()
        // 最終封裝
        searchResultItems.add(
            SearchResultItem(
                record = safeRawData,
                rrfScore = candidate.score,
                sources = candidate.sources,
                textExactSnippet = recordExact,
                textSemanticSnippet = recordSemantic,
                textSimilarity = candidate.textSimilarity,
                matchedOcrItems = recordOcr,
                matchedVisualItems = recordVisual
            )
        )
    }
    return HybridSearchOutput(
        query = query,
        highlightTerms = terms,
        results = searchResultItems.filterNotNull(),
        usedVectorSearch = vectorWrappers != null,
        null
    )
}
