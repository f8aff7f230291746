package app.stats

import app.search.SearchCandidate

/** The fusion table of a hybrid search: one candidate per record id. */
object HitMapUtil {
    fun getOrCreate(hitMap: MutableMap<Long, SearchCandidate>, recordId: Long): SearchCandidate =
        hitMap.getOrPut(recordId) { SearchCandidate(recordId) }
}
