package app.capture

import app.core.JsonRecords
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord_
import com.dalvalor.indexrecord.data.model.identity
import com.dalvalor.indexrecord.data.model.recordSnapshot
import io.objectbox.Box
import io.objectbox.query.QueryBuilder

/**
 * The UniversalRecord box as the merge uses it. Every saved record is kept in [dirtyRecords] until
 * the caller drains it; a save with a snapshot key also stores a RecordSnapshot when the record is
 * new or changed in anything but its capture time.
 */
class RecordRepositoryImpl(val box: Box<UniversalRecord>) {
    val dirtyRecords = LinkedHashMap<String, UniversalRecord>()
    val snapshots = SnapshotRepository(box.store.boxFor(RecordSnapshot::class.java))

    fun findByPlatformId(platformId: String): UniversalRecord? = box.query()
        .equal(UniversalRecord_.platformId, platformId, QueryBuilder.StringOrder.CASE_SENSITIVE)
        .build().use { it.findFirst() }

    fun findByPlatformIds(platformIds: List<String>): List<UniversalRecord> =
        if (platformIds.isEmpty()) {
            emptyList()
        } else {
            box.query()
                .`in`(UniversalRecord_.platformId, platformIds.toTypedArray(), QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build().use { it.find() }
        }

    fun findByParentId(parentId: String): List<UniversalRecord> = box.query()
        .equal(UniversalRecord_.parentId, parentId, QueryBuilder.StringOrder.CASE_SENSITIVE)
        .build().use { it.find() }

    fun save(record: UniversalRecord, snapshotKey: String? = null) {
        val stored = if (record.id == 0L) null else box.get(record.id)
        val changed = snapshotKey != null && stored?.copy(captureTime = record.captureTime) != record
        // A record stored before snapshots were kept gets its old version first.
        if (changed && stored != null) JsonRecords.ensureInitialSnapshot(stored.identity, this, snapshots)
        box.put(record)
        dirtyRecords[record.platformId] = record
        if (changed && snapshots.findByKey(snapshotKey) == null) snapshots.put(recordSnapshot(snapshotKey, record))
    }
}
