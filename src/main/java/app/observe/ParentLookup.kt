/*
 * Maps a set of parent identities to their child records from the prebuilt map, concatenated in
 * the set's iteration order; a parent missing from the map contributes nothing.
 */
package app.observe

import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.RecordIdentity

class ParentLookup(
    val children: LinkedHashMap<RecordIdentity, List<DetailRecord>>,
) : (Set<RecordIdentity>) -> List<DetailRecord> {
    // Collects the children of every given parent into one list
    override fun invoke(parents: Set<RecordIdentity>): List<DetailRecord> {
        val result = ArrayList<DetailRecord>()
        parents.forEach { identity ->
            result.addAll(children[identity].orEmpty())
        }
        return result
    }
}
