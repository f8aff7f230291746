package app.core

import app.capture.RecordRepositoryImpl
import app.capture.SnapshotRepository
import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.identity
import com.dalvalor.indexrecord.data.model.legacySnapshotKey
import com.dalvalor.indexrecord.data.model.recordSnapshot
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object JsonRecords {
    /** The record's extra metadata as a JSON object; throws when it is not one. */
    fun parseExtra(record: UniversalRecord): JsonObject = JsonParser.parseString(record.extraMetadata).asJsonObject

    /** An identity with stored records but no snapshot gets each record as a legacy snapshot. */
    fun ensureInitialSnapshot(identity: RecordIdentity, records: RecordRepositoryImpl, snapshots: SnapshotRepository) {
        if (snapshots.existsForIdentity(identity)) return
        records.findByPlatformIds(identity.storageIds().toList())
            .filter { it.identity == identity }
            .forEach { snapshots.put(recordSnapshot(legacySnapshotKey(it), it, legacy = true)) }
    }
}
