/*
 * Looks up records whose platform is exactly "tieba", either by platform id or by a set of parent
 * ids. The kind chosen at construction decides which lookup runs and which argument type it needs.
 */
package app.observe

import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord_
import io.objectbox.Box
import io.objectbox.query.Query
import io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE

class RecordLookup(
    private val box: Box<UniversalRecord>,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(any: Any?): Any? {
        return when (kind) {
            0 -> {
                // Kind 0 takes a String and returns the first match or null; a blank id returns
                // null without running a query.
                val platformId = any as String
                if (platformId.isBlank()) null
                else box.query()
                    .equal(UniversalRecord_.platform, "tieba", CASE_SENSITIVE)
                    .equal(UniversalRecord_.platformId, platformId, CASE_SENSITIVE).build()
                    .use(Query<UniversalRecord>::findFirst)
            }
            else -> {
                // Any other kind takes a List<String> and returns every record whose parentId is
                // in it; an empty list returns an empty list without running a query.
                val parentId = any as List<String>
                if (parentId.isEmpty()) emptyList()
                else box.query()
                    .equal(UniversalRecord_.platform, "tieba", CASE_SENSITIVE)
                    .`in`(UniversalRecord_.parentId, parentId.toTypedArray(), CASE_SENSITIVE).build()
                    .use(Query<UniversalRecord>::find)
            }
        }
    }
}
