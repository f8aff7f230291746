/*
 * Looks up RecordSnapshot entities by exact, case-sensitive matches: one snapshot by key, or
 * whether any exists for a record's platform and content id. The merge's save looks a key up with
 * findByKey before it puts a new snapshot.
 */
package app.capture

import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import com.dalvalor.indexrecord.data.model.RecordSnapshot_
import io.objectbox.Box
import io.objectbox.query.QueryBuilder

/** The stored versions of records (RecordSnapshot), each under a unique key. */
class SnapshotRepository(val box: Box<RecordSnapshot>) {
    fun findByKey(key: String): RecordSnapshot? = box.query()
        .equal(RecordSnapshot_.key, key, QueryBuilder.StringOrder.CASE_SENSITIVE)
        .build().use { it.findFirst() }

    /**
     * Both the platform and the content id must match; count answers without loading the entities.
     */
    fun existsForIdentity(identity: RecordIdentity): Boolean = box.query()
        .equal(RecordSnapshot_.platform, identity.platform, QueryBuilder.StringOrder.CASE_SENSITIVE)
        .equal(RecordSnapshot_.identityId, identity.contentId, QueryBuilder.StringOrder.CASE_SENSITIVE)
        .build().use { it.count() > 0 }

    fun put(snapshot: RecordSnapshot) {
        box.put(snapshot)
    }
}
