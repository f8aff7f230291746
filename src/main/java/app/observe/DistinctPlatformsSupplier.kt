/*
 * Reads distinct values from the record box each time it is invoked. The kind fixed at
 * construction decides what comes back: either sorted platform names, or sorted keys that join
 * each platform with one of its record types. Every query is closed through use once its strings
 * are read.
 */
package app.observe

import app.metadata.NeteaseMetadata
import app.metadata.RecordSources
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord_
import io.objectbox.query.PropertyQueryCondition
import io.objectbox.query.Query

internal class DistinctPlatformsSupplier(private val holder: NeteaseMetadata, private val kind: Int) : () -> Any? {
    override operator fun invoke(): Any? {
        return when(kind) {
            // Kind 0 returns the distinct platforms with null and blank names dropped, in natural
            // string order.
            0 -> {
                holder.recordBox.query().build().use { query ->
                    query.property(UniversalRecord_.platform)
                        .distinct()
                        .findStrings()
                        .orEmpty()
                        .filterNotNull()
                        .filterNot { it.isBlank() }
                        .toList()
                        .sorted()
                }
            }
            else -> {
                // Any other kind runs one sub-query per distinct platform to collect that
                // platform's record types.
                val platforms = holder.recordBox.query().build().use { query ->
                    query.property(UniversalRecord_.platform)
                        .distinct()
                        .findStrings()
                        .orEmpty()
                }

                // One key per platform and record type found under it.
                val map = platforms.flatMap { item ->
                    val parent: PropertyQueryCondition<UniversalRecord> = UniversalRecord_.platform.equal(item)
                    val build: Query<UniversalRecord> = holder.recordBox.query(parent).build()
                    build.use { query ->
                        val find: Array<out String?> = query.property(UniversalRecord_.recordType)
                            .distinct()
                            .findStrings().orEmpty()

                        // Null and blank types are dropped, so a platform with the types x and
                        // blank yields only the key for x.
                        val list: List<String> = find
                            .filterNotNull().filterNot { it.isBlank() }

                        val list2: ArrayList<String> = list.mapTo(ArrayList(list.size)) {
                            RecordSources.toKey(item, it)
                        }

                        list2
                    }
                }
                // The flattened keys are ordered by the RecordSources comparator, not
                // alphabetically.
                map.toList().sortedWith(RecordSources.recordTypeSortComparator())
            }
        }
    }
}
