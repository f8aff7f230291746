/*
 * Writes the record store into a zip archive as up to three JSON Lines entries: records, snapshots
 * and, only when includeRawData is set, raw data. Each entry is opened, written through the shared
 * writer, flushed and closed before the next one starts. Records are streamed by the repository's
 * forEachRecord, while snapshots and raw rows are read by id in pages of 500 and handed one at a
 * time to a writer object. All writers receive the same done counter, progress callback and total,
 * so progress accumulates across every entry, and results are left in the Ref holders passed in.
 */
package app.export

import app.observe.UniversalRecordRepository
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RawData_
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import com.dalvalor.indexrecord.data.model.RecordSnapshot_
import com.dalvalor.indexrecord.data.model.UniversalRecord
import java.io.BufferedWriter
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.jvm.internal.Ref

/**
 * Runs as a no-argument function. Each Ref parameter is a mutable holder updated in place, so
 * anyone holding the same Ref sees the counts and maximum ids produced during invoke.
 */
class RecordExportTask(
    val dataSource: UniversalRecordRepository,
    val includeRawData: Boolean,
    val progressListener: (Int, Int) -> Unit,
    val zipOutput: ZipOutputStream,
    val writer: BufferedWriter,
    val done: Ref.IntRef,
    val recordMaxId: Ref.LongRef,
    val incremental: Boolean,
    val cutoff: Long,
    val recordIdLimit: Long,
    val recordsWritten: Ref.IntRef,
    val recordsSkipped: Ref.IntRef,
    val snapshotMaxId: Ref.LongRef,
    val snapshotIdLimit: Long,
    val snapshotsWritten: Ref.IntRef,
    val snapshotsSkipped: Ref.IntRef,
    val rawDataMaxId: Ref.LongRef,
    val rawDataIdLimit: Long,
    val rawDataWritten: Ref.IntRef,
) : () -> Unit {
    override fun invoke() {
        val repo = dataSource
        val db = repo.store

        // These counts only size the progress total; raw data is counted only when it will be
        // exported.
        val mainCount = db.boxFor(UniversalRecord::class.java).count()
        val snapshotCount = db.boxFor(RecordSnapshot::class.java).count()
        val rawDataCount = if (includeRawData) db.boxFor(RawData::class.java).count() else 0L
        // The sum is clamped to the Int range because the progress callback takes Int values.
        val totalItems = (mainCount + snapshotCount + rawDataCount).coerceIn(0L, 2147483647L).toInt()

        progressListener.invoke(0, totalItems)
        // The entry must be open before any of its lines are written.
        zipOutput.putNextEntry(ZipEntry("records.jsonl"))

        repo.forEachRecord(
            RecordJsonWriter(
                recordMaxId,
                incremental,
                cutoff,
                recordIdLimit,
                writer,
                dataSource,
                recordsWritten,
                recordsSkipped,
                done,
                progressListener,
                totalItems,
                0
            )
        )

        // Buffered text is flushed while this entry is still open, before it is closed.
        writer.flush()
        zipOutput.closeEntry()

        zipOutput.putNextEntry(ZipEntry("snapshots.jsonl"))

        val snapshotBatchWriter =
            RecordJsonWriter(
                snapshotMaxId,
                incremental,
                cutoff,
                snapshotIdLimit,
                writer,
                dataSource,
                snapshotsWritten,
                snapshotsSkipped,
                done,
                progressListener,
                totalItems,
                1
            )
        // The query is built once with a placeholder bound on id, ordered by id, and its lower
        // bound is reset on every pass.
        val snapshotQuery = db.boxFor(RecordSnapshot::class.java).query().greater(
            RecordSnapshot_.id,
            0L
        ).order(RecordSnapshot_.id).build()
        // Starting at 0 matches the query's own lower bound, so the first page begins at the
        // smallest id above 0.
        var lastSnapshotPk = 0L

        try {
            // Page through snapshots by id, 500 at a time
            while (true) {
                snapshotQuery.setParameter(RecordSnapshot_.id, lastSnapshotPk)
                // The offset stays 0 because the id filter moves forward: a first page of ids 1 to
                // 500 sets lastSnapshotPk to 500, and the next page starts above 500.
                val batch = snapshotQuery.find(0L, 500L)
                // An empty page ends paging, which also covers an empty box.
                if (batch.isEmpty()) {
                    break
                }

                for (snapshot in batch) {
                    snapshotBatchWriter.invoke(
                        ExportSnapshot(
                            snapshot.id,
                            snapshot.key,
                            snapshot.platform,
                            snapshot.identityId,
                            snapshot.captureTime,
                            snapshot.legacy,
                            snapshot.recordJson
                        )
                    )
                }
                lastSnapshotPk = batch.last().id
            }
        } finally {
            // The query is closed even when a writer throws.
            snapshotQuery.close()
        }

        writer.flush()
        zipOutput.closeEntry()

        if (includeRawData) {
            zipOutput.putNextEntry(ZipEntry("raw_data.jsonl"))

            // Unlike the other writers, this one takes no skipped counter and no trailing int
            // argument.
            val rawDataBatchWriter =
                RawJsonWriter(
                    rawDataMaxId,
                    incremental,
                    cutoff,
                    rawDataIdLimit,
                    writer,
                    dataSource,
                    rawDataWritten,
                    done,
                    progressListener,
                    totalItems
                )
            val rawDataQuery = db.boxFor(RawData::class.java).query().greater(
                RawData_.id,
                0L
            ).order(RawData_.id).build()
            var lastRawDataPk = 0L

            try {
                // Page through raw data by id, 500 at a time
                while (true) {
                    // Same keyset paging as for snapshots, keyed on the last raw data id written.
                    rawDataQuery.setParameter(RawData_.id, lastRawDataPk)
                    val batch = rawDataQuery.find(0L, 500L)
                    if (batch.isEmpty()) {
                        break
                    }

                    for (rawData in batch) {
                        rawDataBatchWriter.invoke(
                            ExportRawData(
                                rawData.id,
                                rawData.url,
                                rawData.json,
                                rawData.hostApp,
                                rawData.timestamp,
                                rawData.isParsed
                            )
                        )
                    }
                    lastRawDataPk = batch.last().id
                }
            } finally {
                rawDataQuery.close()
            }

            // Flushed before closing so this entry receives all of its lines.
            writer.flush()
            zipOutput.closeEntry()
        }

        // The total is raised to at least the final count, so the last report never shows more
        // done than total.
        progressListener.invoke(done.element, maxOf(totalItems, done.element))
    }
}
