package app.sync2

import app.capture.ImportErrorType
import app.capture.InvalidRecordException
import app.capture.RecordBackup
import app.capture.RecordBackupManifest
import app.capture.ComputedStatsBundle
import app.capture.TextCounter
import app.observe.BatchMergeCoroutine
import app.observe.RecordFlowSource
import app.observe.SnapshotStatsAggregator
import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.zhihu.ZhihuQuestionParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RawData_
import com.google.gson.JsonParser
import io.objectbox.query.QueryBuilder
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.time.ZoneId
import java.util.zip.ZipInputStream
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking

/**
 * Runs one of several bodies, selected by [index], on [owner] and [payload] (the bodies stand in
 * app/sync2/BeforeSyncHook.kt). 11: counts the statistics over every snapshot and record in the
 * store ([owner] the zone, [payload] the store's flow source). 15: reads a backup archive into the
 * store, inside the import transaction.
 */
class RecordTask(
    val owner: Any?,
    val index: Int,
    val payload: Any?,
) : () -> Any? {
    override fun invoke(): Any? = when (index) {
        11 -> computeStats()
        15 -> readArchive()
        else -> throw IllegalArgumentException("RecordTask $index")
    }

    private fun computeStats(): Any {
        val zone = owner as ZoneId
        val aggregator = SnapshotStatsAggregator(zone)
        val collectingStore = payload as RecordFlowSource
        val records = collectingStore.store.boxFor(RecordSnapshot::class.java)
        // Only ids are loaded up front; entities are read in batches of 256.
        val snapshotIds = records.query().build().use { it.findIds() }
        // Up to 256 ids are read with a single get; larger sets go to the batch coroutine.
        if (snapshotIds.size <= 256) {
            if (snapshotIds.isNotEmpty()) {
                for (snapshot in records.get(snapshotIds)) {
                    aggregator.addSnapshot(snapshot)
                }
            }
        } else {
            // Clamped to between 2 and 4 workers. For example, 8 processors give 4 and a
            // single processor gives 2.
            val parallelism = Runtime.getRuntime().availableProcessors().coerceIn(2, 4)
            runBlocking(
                EmptyCoroutineContext,
                BatchMergeCoroutine(parallelism, snapshotIds, records, aggregator, zone),
            )
        }
        val records2 = collectingStore.store.boxFor(UniversalRecord::class.java)
        val recordIds = records2.query().build().use { it.findIds() }
        if (recordIds.isNotEmpty()) {
            var offset = 0
            while (offset < recordIds.size) {
                // Reads records in slices of at most 256. For example, 600 ids are read as [0,
                // 256), [256, 512) and [512, 600).
                val end = minOf(offset + 256, recordIds.size)
                for (record in records2.get(recordIds.copyOfRange(offset, end))) {
                    val contentId = RecordIdentity.contentIdOf(record.platform, record.platformId)
                    val seen = aggregator.groups[record.platform]
                    // Parsed as (seen contains contentId) || auxiliary question. Content
                    // already counted from snapshots is skipped, and auxiliary questions are
                    // never counted.
                    if (seen != null && seen.contains(contentId) ||
                        ZhihuQuestionParser.isAuxiliaryQuestion(record)
                    ) {
                        continue
                    }
                    aggregator.stats.add(
                        record.platform,
                        record.recordType,
                        record.sourceApp,
                        record.captureTime,
                        TextCounter.countUnitsPair(record.title, record.content),
                    )
                }
                offset = end
            }
        }
        val stats = aggregator.stats
        return ComputedStatsBundle(stats.primary.buildStats(), stats.secondary.buildStats())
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
