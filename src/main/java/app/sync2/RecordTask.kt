package app.sync2

import androidx.compose.runtime.MutableState
import app.backup.HistoryDiffState
import app.backup.RecordCompareViewModel
import app.capture.ImportErrorType
import app.capture.InvalidRecordException
import app.capture.RecordBackup
import app.capture.RecordBackupManifest
import app.observe.HistoricalRecord
import app.observe.RecordFlowSource
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RawData_
import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import com.dalvalor.indexrecord.data.model.RecordSnapshot_
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord_
import com.dalvalor.indexrecord.data.model.identity
import com.dalvalor.indexrecord.data.model.immutableList
import com.dalvalor.indexrecord.data.model.legacySnapshotKey
import com.dalvalor.indexrecord.data.model.toDetailRecord
import com.dalvalor.indexrecord.data.model.toRecord
import com.dalvalor.indexrecord.parser.zhihu.ZhihuQuestionParser
import com.google.gson.JsonParser
import io.objectbox.query.QueryBuilder
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.zip.ZipInputStream
import kotlin.jvm.internal.Ref

/**
 * Runs one of several bodies, selected by [index], on [owner] and [payload] (the bodies stand in
 * app/sync2/BeforeSyncHook.kt). 10: the snapshot history of an identity, from its RecordSnapshot
 * rows and its live record. 15: reads a backup archive into the store, inside the import
 * transaction. 23: closes the snapshot history of a compare view model. Any other index compares
 * the two snapshots of a [HistoryDiffState] again.
 */
class RecordTask(
    val owner: Any?,
    val index: Int,
    val payload: Any?,
) : () -> Any? {
    override fun invoke(): Any? = when (index) {
        10 -> run {
            val historics = (owner as RecordFlowSource).store
            val identity = payload as RecordIdentity
            val order = QueryBuilder.StringOrder.CASE_SENSITIVE
            val snapshotQuery = historics.boxFor(RecordSnapshot::class.java).query()
                .equal(RecordSnapshot_.platform, identity.platform, order)
                .equal(RecordSnapshot_.identityId, identity.contentId, order)
                .build()
            // Each query is closed in finally, so it is released even when find throws.
            val snapshots = try {
                snapshotQuery.find()
            } finally {
                snapshotQuery.close()
            }
            val recordQuery = historics.boxFor(UniversalRecord::class.java).query()
                .equal(UniversalRecord_.platform, identity.platform, order)
                .`in`(UniversalRecord_.platformId, identity.storageIds().toTypedArray(), order)
                .build()
            val aggregateGroups = try {
                recordQuery.find()
            } finally {
                recordQuery.close()
            }
            val aggregateSnapshots = snapshots.filter { snapshot ->
                snapshot.platform == identity.platform && snapshot.identityId == identity.contentId
            }
            // The query matches any of the storage ids; only records whose identity equals the
            // requested one are kept.
            val current = aggregateGroups.filter { aggregateRecord ->
                aggregateRecord.identity == identity
            }
            val contentKeys = HashSet<RecordIdentity>()
            val pairs = ArrayList<Pair<RecordSnapshot, UniversalRecord>>(aggregateSnapshots.size)
            for (snapshot in aggregateSnapshots) {
                val snapshotRecord = snapshot.toRecord()
                // Auxiliary Zhihu questions are dropped and do not claim their identity in
                // contentKeys.
                if (!ZhihuQuestionParser.isAuxiliaryQuestion(snapshotRecord)) {
                    pairs.add(Pair(snapshot, snapshotRecord))
                    contentKeys.add(RecordIdentity(snapshot.platform, snapshot.identityId))
                }
            }
            val historical = ArrayList<HistoricalRecord>(pairs.size)
            for ((row, snapshotRecord) in pairs) {
                historical.add(HistoricalRecord(row.key, snapshotRecord.toDetailRecord(), row.legacy))
            }
            // A live record is added as legacy only when no kept snapshot already has its
            // identity.
            for (aggregateRecord in current) {
                if (aggregateRecord.identity !in contentKeys &&
                    !ZhihuQuestionParser.isAuxiliaryQuestion(aggregateRecord)
                ) {
                    historical.add(
                        HistoricalRecord(
                            legacySnapshotKey(aggregateRecord),
                            aggregateRecord.toDetailRecord(),
                            true,
                        ),
                    )
                }
            }
            // The result is sorted, newest capture first (ties by key), and returned as an
            // immutable list.
            immutableList(historical.sortedWith(compareByDescending<HistoricalRecord> { it.record.captureTime }.thenBy { it.key }))
        }
        15 -> readArchive()
        23 -> clearState()
        else -> run {
            val state = payload as HistoryDiffState
            (owner as RecordCompareViewModel).compare(state.old, state.new)
            Unit
        }
    }

    private fun clearState(): Any {
        val model = owner as RecordCompareViewModel
        // Any running comparison is cancelled before the selections are cleared and the flag is
        // set to false.
        model.compareJob?.cancel(null)
        model.rightSelected.value = null
        model.leftSelected.value = null
        @Suppress("UNCHECKED_CAST")
        (payload as MutableState<Boolean>).value = false
        return Unit
    }


    /**
     * Counters live in IntRefs so that the per-line handlers can update them and the totals can be
     * read after the archive is closed.
     */
    private fun readArchive(): Any {
        val records = Ref.IntRef()
        val failedRecordLines = Ref.IntRef()
        val updatedRecords = Ref.IntRef()
        val snapshots = Ref.IntRef()
        val failedSnapshotLines = Ref.IntRef()
        val failedRawDataLines = Ref.IntRef()
        val rawDataRows = Ref.IntRef()
        val backup = owner as RecordBackup
        @Suppress("UNCHECKED_CAST")
        ((payload as () -> InputStream).invoke()).use { input ->
            ZipInputStream(BufferedInputStream(input)).use { archive ->
                val reader = BufferedReader(InputStreamReader(archive, Charsets.UTF_8))
                while (true) {
                    val entry = archive.nextEntry ?: break
                    try {
                        // Entries with other names are skipped without being read. Blank lines are
                        // filtered out before the handlers, so they never reach the failure
                        // counters.
                        when (entry.name) {
                            "raw_data.jsonl" -> reader.lineSequence()
                                .filter { !it.isBlank() }
                                .forEach { restoreBackupLine(backup, it, rawDataRows, failedRawDataLines) }
                        }
                    } catch (error: InvalidRecordException) {
                        // Rethrown as is, so the error type already chosen by a handler is kept.
                        throw error
                    } catch (error: Exception) {
                        // Any other exception aborts the whole import as CORRUPT_DATA, with the
                        // entry name in the message.
                        throw InvalidRecordException(
                            ImportErrorType.CORRUPT_DATA,
                            "Failed to parse ${entry.name}: ${error.message}",
                            error,
                        )
                    } finally {
                        archive.closeEntry()
                    }
                }
            }
        }
        return RecordBackupManifest(
            records.element,
            failedRecordLines.element,
            updatedRecords.element,
            snapshots.element,
            failedSnapshotLines.element,
            failedRawDataLines.element,
            rawDataRows.element,
        )
    }

    /** One raw_data.jsonl line: stored unless the same capture (time, app, url, payload) is there. */
    private fun restoreBackupLine(backup: RecordBackup, line: String, skippedCount: Ref.IntRef, insertedCount: Ref.IntRef) {
        val rawJson = JsonParser.parseString(line).asJsonObject
        val version = rawJson.get("version")
        // Only version 1 is accepted. A missing version is rejected the same way.
        require(version != null && version.asInt == 1) { "Unsupported backup raw data version" }
        val url = rawJson.get("url").asString
        val jsonObject = rawJson.get("json").asString
        // A record must carry a url or a payload. Only both being blank is rejected.
        require(url.isNotBlank() || jsonObject.isNotBlank()) { "RawData missing url and payload" }
        val item = RawData(
            url = url,
            json = jsonObject,
            hostApp = rawJson.get("hostApp").asString,
            timestamp = rawJson.get("timestamp").asLong,
            isParsed = rawJson.get("isParsed").asBoolean
        )
        val box = backup.store.rawBox
        // A duplicate must match timestamp, hostApp and url exactly (case-sensitive). The json
        // payload is then compared in memory among those hits.
        val query = box.query()
            .equal(RawData_.timestamp, item.timestamp)
            .equal(RawData_.hostApp, item.hostApp, QueryBuilder.StringOrder.CASE_SENSITIVE)
            .equal(RawData_.url, item.url, QueryBuilder.StringOrder.CASE_SENSITIVE)
            .build()
        val duplicate = try {
            query.find().any { it.json == item.json }
        } finally {
            query.close()
        }
        if (duplicate) {
            skippedCount.element++
        } else {
            // id 0 makes the store assign a new id instead of reusing the id carried in the backup.
            box.put(item.copy(id = 0L))
            insertedCount.element++
        }
    }
}
