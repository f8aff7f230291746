/*
 * Ranks records by full-text match on title, author and body tokens, with bm25 weights 3, 2 and 1
 * and zero on the OCR column. It returns up to limit record ids with their scores, best first.
 * Filter criteria add a join to record_index_state, and the query runs under the database lock.
 */
package app.search

import app.stats.toSearchQuery

class TextTokenSearch(
    private val enabled: Boolean,
    private val store: SnippetBuilder,
    private val query: String,
    private val limit: Int,
    private val filter: SearchFilter,
) {

    fun search(): List<RecordRef> {
        if (!enabled) return emptyList()
        // The column filter keeps OCR tokens out of the match, and a query with no FTS expression
        // returns an empty list.
        val ftsQuery = query.toSearchQuery()?.let { "{title_tokens author_tokens body_tokens} : ($it)" } ?: return emptyList()
        val db = store.textIndex
        return synchronized(db.lock) {
            val hits = ArrayList<RecordRef>(limit)
            val filterClause = RecordIndexDatabase.buildFilterClause(filter)
            val sql = if (filterClause == null) {
                """
                SELECT rowid, bm25(records_fts, 3.0, 2.0, 1.0, 0.0) AS score
                FROM records_fts
                WHERE records_fts MATCH ?
                ORDER BY score ASC
                LIMIT ?
                """.trimIndent()
            } else {
                """
                SELECT records_fts.rowid, bm25(records_fts, 3.0, 2.0, 1.0, 0.0) AS score
                FROM records_fts
                JOIN record_index_state s ON s.record_id = records_fts.rowid
                WHERE records_fts MATCH ? AND ${filterClause.sql}
                ORDER BY score ASC
                LIMIT ?
                """.trimIndent()
            }
            db.connection.prepare(sql).use { statement ->
                statement.bindText(1, ftsQuery)
                // The limit is bound at 2 when there is no filter; otherwise it is bound at the
                // index returned after the filter values.
                var bindIndex = 2
                if (filterClause != null) {
                    bindIndex = filterClause.binder(statement, bindIndex)
                }
                statement.bindLong(bindIndex, limit.toLong())
                while (statement.step()) {
                    hits.add(RecordRef(statement.getLong(0), statement.getDouble(1)))
                }
            }
            // The order of scores from the ascending sort is kept, lowest and best first.
            hits
        }
    }
}
