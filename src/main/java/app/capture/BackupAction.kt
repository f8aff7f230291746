/*
 * Empties the store's record, snapshot and raw boxes and its two pending-record boxes, and returns
 * an ItemDetail holding the counts of the first three.
 */
package app.capture

import com.dalvalor.indexrecord.data.model.PendingRecordSnapshot
import com.dalvalor.indexrecord.data.model.RedditPendingRecord

/** Body run in RecordBackup's store transaction; kind 1 deletes every record, snapshot and capture. */
class BackupAction(private val backup: RecordBackup, private val kind: Int) : () -> Any {
    override fun invoke(): Any {
        val store = backup.store
        // The counts are read before removeAll, so the result is what was deleted; the two pending
        // boxes are not counted.
        val removed = ItemDetail(store.recordBox.count(), store.snapshotBox.count(), store.rawBox.count())
        store.recordBox.removeAll()
        store.snapshotBox.removeAll()
        store.rawBox.removeAll()
        store.boxStore.boxFor(PendingRecordSnapshot::class.java).removeAll()
        store.boxStore.boxFor(RedditPendingRecord::class.java).removeAll()
        return removed
    }
}
