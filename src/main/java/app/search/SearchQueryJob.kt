/*
 * Trims the query, splits it into terms, turns the filter's selected sources into four path
 * switches, and runs the hybrid search inside its own coroutine scope.
 */
package app.search

import app.stats.tokenizeQuery
import kotlinx.coroutines.coroutineScope

/**
 * 搜尋入口：拆分關鍵字後並行執行各檢索通路，並透過 RRF 算法合併。
 */
suspend fun searchQueryJob(
    query: String,
    maxResults: Int,
    request: SearchFilter,
    snippetBuilder: SnippetBuilder
): HybridSearchOutput {
    // 基本防禦，防呆查詢
    val trimQuery = query.trim()
    // A limit of zero or less becomes 1. The per-path fetch count is at least 40, so a limit of 10
    // gives 40 and a limit of 100 gives 100; this count is passed on as requestSnippetLength.
    val safeLimit = maxResults.coerceAtLeast(1)

    // 各檢索通路的候選抓取量
    val k_cache = maxOf(40, safeLimit)
    // 空查詢或未選任何來源時直接返回
    if (trimQuery.isEmpty() || request.sources.isEmpty()) {
        // Returns no terms, no results, no vector use and no reason, without running any search.
        return HybridSearchOutput(trimQuery, emptyList(), emptyList(), false, null)
    }
    // 準備混合檢索條件與過濾標籤
    val queryTerms: ArrayList<String> = tokenizeQuery(trimQuery)
    val enableTextPath = request.sources.contains(MatchKind.TEXT_EXACT)
    val enableOcrPath = request.sources.contains(MatchKind.OCR_EXACT)
    val enableEmbeddingPath = request.sources.contains(MatchKind.TEXT_SEMANTIC)
    val enableImagePath = request.sources.contains(MatchKind.IMAGE_VISUAL)
    // coroutineScope waits for every job that hybridSearchJob starts, and cancels the rest if one
    // of them fails.
    return coroutineScope {
        // 四個通路並行抓取並以 RRF 合併
        hybridSearchJob(
            topK = safeLimit,
            query = trimQuery,
            terms = queryTerms,
            snippetBuilder = snippetBuilder,
            requestSnippetLength = k_cache,
            includeTextExact = enableTextPath,
            includeOcrExact = enableOcrPath,
            includeTextSemantic = enableEmbeddingPath,
            includeImageVectorSearch = enableImagePath,
            request = request,
        )
    }
}
