package app.metadata

import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord
import io.objectbox.Box
import io.objectbox.BoxStore

/** The home list's view of the store: the record box and the box of captures waiting to be processed. */
class NeteaseMetadata(val store: BoxStore) {
    val recordBox: Box<UniversalRecord> = store.boxFor(UniversalRecord::class.java)
    val rawBox: Box<RawData> = store.boxFor(RawData::class.java)
}
