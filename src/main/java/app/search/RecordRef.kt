package app.search

/** One full-text hit: the record id and its bm25 score (lower is better). */
data class RecordRef(val recordId: Long, val score: Double)
