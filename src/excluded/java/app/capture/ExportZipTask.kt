package app.capture

import app.common.RecordLineWriter
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.jvm.internal.Ref

class ExportZipTask(
    private val backup: RecordBackup,
    private val includeRawData: Boolean,
    private val onProgress: (Int, Int) -> Unit,
    private val outputStream: OutputStream,
    private val startTime: Long
) : () -> ExportResult {
    override fun invoke(): ExportResult {
        val exportTime = startTime
        val recordCount = Ref.LongRef()
        val snapshotCount = Ref.LongRef()
        val rawCount = Ref.LongRef()

        val store = backup.store

        val recordTotal = (store.recordBox.count())
        val snapshotTotal = (store.snapshotBox.count())
        // Excluded raw data counts as 0, so the manifest and the progress cap both leave it out.
        val rawTotal = if (includeRawData) (store.rawBox.count()) else 0L
        val progressTotal = Ref.IntRef()
        // Clamped because progress is reported as Int. A sum above Int.MAX_VALUE reports
        // Int.MAX_VALUE.
        val totalCap = (recordTotal + snapshotTotal + rawTotal).coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
        onProgress(0, totalCap)
        ZipOutputStream(BufferedOutputStream(outputStream, 65536)).use { zip ->
            zip.setLevel(java.util.zip.Deflater.BEST_SPEED)
            val writer = BufferedWriter(OutputStreamWriter(zip, Charsets.UTF_8))

            zip.putNextEntry(ZipEntry("manifest.json"))
            writer.write(RecordBackup.buildManifest(exportTime, recordTotal, snapshotTotal, rawTotal))
            // The BufferedWriter still holds characters. Without a flush before closeEntry, they
            // would land in the next entry.
            writer.flush()
            zip.closeEntry()

            zip.putNextEntry(ZipEntry("records.jsonl"))
            // progressTotal is shared by every entry, so the reported position keeps climbing
            // across files.
            store.forEachRecord(RecordLineWriter(writer, recordCount, progressTotal, onProgress, totalCap))
            writer.flush()
            zip.closeEntry()

            zip.putNextEntry(ZipEntry("snapshots.jsonl"))
            store.forEachSnapshot(RecordExportWriter(writer, backup, snapshotCount, progressTotal, onProgress, totalCap, 1))
            writer.flush()
            zip.closeEntry()

            // The raw_data entry is omitted entirely when there is nothing to write.
            if (includeRawData && rawTotal > 0) {
                zip.putNextEntry(ZipEntry("raw_data.jsonl"))
                store.forEachRawData(RecordExportWriter(writer, backup, rawCount, progressTotal, onProgress, totalCap, 0))
                writer.flush()
                zip.closeEntry()
            }
        }

        // Final report, sent after the zip stream is closed.
        onProgress(progressTotal.element, totalCap)
        return ExportResult(recordCount.element, snapshotCount.element, rawCount.element)
    }
}
