/*
 * Finds records whose OCR tokens match the query and attaches the matching images to each. The
 * query becomes an FTS expression limited to ocr_tokens, ranked by bm25 with weight only on the
 * fourth column, and filter criteria add a join to record_index_state. Each record's OCR rows are
 * then fetched, and images whose text contains a query token are preferred. All of the work,
 * including the follow-up lookup, runs while holding the database lock.
 */
package app.search

import app.stats.toSearchQuery
import app.stats.tokenizeQuery

class OcrTokenSearch(
    private val enabled: Boolean,
    private val store: SnippetBuilder,
    private val query: String,
    private val limit: Int,
    private val filter: SearchFilter,
) {

    fun search(): List<OcrFtsHit> {
        if (!enabled) return emptyList()
        // A query that yields no FTS expression returns nothing without touching the database.
        val ftsQuery = query.toSearchQuery()?.let { "ocr_tokens : ($it)" } ?: return emptyList()
        val db = store.textIndex
        return synchronized(db.lock) {
            val textHits = ArrayList<RecordRef>(limit)
            val filterClause = RecordIndexDatabase.buildFilterClause(filter)
            // bm25 gives better matches lower scores, so ascending order puts the best first.
            val sql = if (filterClause == null) {
                """
                SELECT rowid, bm25(records_fts, 0.0, 0.0, 0.0, 1.0) AS score
                FROM records_fts
                WHERE records_fts MATCH ?
                ORDER BY score ASC
                LIMIT ?
                """.trimIndent()
            } else {
                """
                SELECT records_fts.rowid, bm25(records_fts, 0.0, 0.0, 0.0, 1.0) AS score
                FROM records_fts
                JOIN record_index_state s ON s.record_id = records_fts.rowid
                WHERE records_fts MATCH ? AND ${filterClause.sql}
                ORDER BY score ASC
                LIMIT ?
                """.trimIndent()
            }
            db.connection.prepare(sql).use { statement ->
                statement.bindText(1, ftsQuery)
                // The match text is at 1, filter values start at 2, and the index returned by
                // binder receives the limit: two filter values go to 2 and 3, and the limit goes
                // to 4.
                var bindIndex = 2
                if (filterClause != null) {
                    bindIndex = filterClause.binder(statement, bindIndex)
                }
                statement.bindLong(bindIndex, limit.toLong())
                while (statement.step()) {
                    textHits.add(RecordRef(statement.getLong(0), statement.getDouble(1)))
                }
            }
            // The lambda is inline, so this returns from search() and skips the image lookup.
            if (textHits.isEmpty()) return emptyList()
            val images = db.findOcrTextByRecordIds(textHits.mapTo(ArrayList()) { it.recordId })
            val queryTokens = tokenizeQuery(query)
            textHits.map { hit ->
                val matches = images[hit.recordId].orEmpty()
                // This match is a case-insensitive substring test on the raw OCR text, independent
                // of the FTS tokenization.
                val tokenMatches = if (queryTokens.isEmpty()) {
                    emptyList()
                } else {
                    matches.filter { match ->
                        queryTokens.any { token -> match.ocrText.contains(token, ignoreCase = true) }
                    }
                }
                // When no image text contains a token, the first image stands in, and a record
                // with no images gets an empty list.
                OcrFtsHit(
                    hit.recordId,
                    hit.score,
                    (tokenMatches.ifEmpty { matches.take(1) })
                        .mapTo(ArrayList()) { MatchedOcrImage(it.imageId, it.imageUrl, it.ocrText) },
                )
            }
        }
    }
}
