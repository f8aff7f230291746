package app.capture

import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import com.dalvalor.indexrecord.data.model.UniversalRecord
import database.DatabaseProvider
import io.objectbox.Box
import io.objectbox.BoxStore

/** The store that backups read and imports write: the app's one ObjectBox store. */
class RecordStoreImpl(val boxStore: BoxStore = DatabaseProvider.store) {
    val recordBox: Box<UniversalRecord> = boxStore.boxFor(UniversalRecord::class.java)
    val snapshotBox: Box<RecordSnapshot> = boxStore.boxFor(RecordSnapshot::class.java)
    val rawBox: Box<RawData> = boxStore.boxFor(RawData::class.java)

    /** The records as the merge uses them; its dirty records are told to the storage listeners after an import. */
    val dataSource = RecordRepositoryImpl(recordBox)

    val pendingChanges: RecordRepositoryImpl? get() = dataSource
}
