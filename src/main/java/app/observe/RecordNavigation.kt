/*
 * Holds a current DetailRecord with its previous and next records, its children, its children
 * grouped by kind and its siblings. The collections are exposed through read-only wrappers.
 */
package app.observe

import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.immutableList
import com.dalvalor.indexrecord.data.model.immutableMap

class RecordNavigation(
    val current: DetailRecord,
    val previous: DetailRecord?,
    val next: DetailRecord?,
    children: ArrayList<DetailRecord>,
    childrenByKind: LinkedHashMap<String, ArrayList<DetailRecord>>,
    siblings: ArrayList<DetailRecord>,
) {
    val children: List<DetailRecord> = children.immutableList()
    /**
     * mapValues keeps the key order of the LinkedHashMap before the map is wrapped.
     */
    val childrenByKind: Map<String, List<DetailRecord>> =
        childrenByKind.mapValues { it.value.immutableList() }.immutableMap()
    val siblings: List<DetailRecord> = siblings.immutableList()
}
