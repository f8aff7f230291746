/*
 * Imports and exports record backups as zip archives. Import scans the zip once to check for a
 * valid manifest and at least one data entry, then hands the stream source to a RecordTask run
 * inside a store transaction and reports the pending record changes. Export writes JSONL or
 * Markdown into a zip through writeArchive, which stages the bytes in a cache file, and
 * saveArchive then copies that file to a picked Uri and, for JSONL archives, records the cursor
 * that the next incremental writeBackup starts from.
 */
package app.capture

import android.content.Context
import android.net.Uri
import android.util.Log
import app.backup.BackupFileInfo
import app.backup.BackupTarget
import app.backup.ExportArchive
import app.backup.ExportPayload
import app.backup.SaveResult
import app.export.ArchiveExportResult
import app.export.ExportTask
import app.export.ImageIndexMode
import app.export.RecordExportTask
import app.export.RecordExporter
import app.observe.UniversalRecordRepository
import backup.BackupDao
import app.observe.ActionCallable
import app.sync2.RecordTask
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.util.concurrent.Executors
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.jvm.internal.Ref

class RecordBackup {
    /**
     * Its boxStore runs the import and clear transactions, and its pendingChanges are drained
     * after an import.
     */
    val store: RecordStoreImpl = RecordStoreImpl()

    /**
     * The stream from the first inputProvider call is closed after validation, so the provider,
     * which is also passed to RecordTask, must be able to supply a stream again.
     */
    fun importArchive(inputProvider: () -> InputStream): ImportResult {
        var hasManifest = false
        var hasData = false
        // First pass: validate the manifest and make sure at least one data entry exists
        inputProvider().use { input ->
            ZipInputStream(BufferedInputStream(input)).use { zip ->
                val reader = BufferedReader(InputStreamReader(zip, Charsets.UTF_8))
                while (true) {
                    val entry = zip.nextEntry ?: break
                    try {
                        when (entry.name) {
                            MANIFEST_ENTRY -> {
                                validateManifest(reader.readText())
                                hasManifest = true
                            }
                            "records.jsonl", "snapshots.jsonl", "raw_data.jsonl" -> hasData = true
                        }
                    } finally {
                        // Closing in finally skips the unread bytes of each entry, so nextEntry
                        // lands on the following entry.
                        zip.closeEntry()
                    }
                }
            }
        }

        // For example, an archive holding only manifest.json fails here before any transaction
        // starts.
        if (!hasManifest || !hasData) {
            throw InvalidRecordException(
                ImportErrorType.INVALID_ARCHIVE,
                "Missing backup manifest or data entries",
                null
            )
        }

        val result = store.boxStore.callInTx(ActionCallable(2, RecordTask(this, 15, inputProvider))) as ImportResult
        val pending = store.pendingChanges
        if (pending != null) {
            val changes = pending.dirtyRecords
            val events = if (changes.isEmpty()) {
                emptyList()
            } else {
                // The values are copied before clear, so the list passed on is not emptied with
                // the map; an empty map still produces one notification with an empty list.
                val values = changes.values.toList()
                changes.clear()
                values
            }
            RecordStorageEvents.notifyRecordsPersisted(events)
        }
        return result
    }

    fun clearRecords(): ItemDetail {
        val result = store.boxStore.callInTx(ActionCallable(2, BackupAction(this, 1))) as ItemDetail
        if (store is RecordStoreImpl) {
            // A failing observer is logged and skipped, so the others are still told; a failure
            // while logging is swallowed too.
            for (observer in RecordStorageEvents.observers) {
                try {
                    // The search observer resets its index
                    observer.onDatabaseCleared()
                } catch (e: Throwable) {
                    runCatching {
                        Log.e("RecordStorageEvents", "Observer failed in onDatabaseCleared", e)
                    }
                }
            }
        }
        return result
    }

    /**
     * Writes one export into a fresh file under the cache's export_staging folder, after clearing
     * what earlier exports left there. A failed export deletes its partial file and rethrows.
     */
    fun writeArchive(
        context: Context,
        target: BackupTarget,
        fileName: String,
        sink: (OutputStream, (Long, Long) -> Unit) -> ExportPayload,
        progress: (Long, Long) -> Unit,
    ): ExportArchive {
        val dir = File(context.cacheDir, "export_staging")
        dir.mkdirs()
        // Every file left in the folder is removed, including a staged archive that saveArchive
        // has not yet copied.
        dir.listFiles()?.forEach { runCatching { it.delete() } }
        val file = File(dir, "staged_" + System.nanoTime() + ".zip")
        try {
            // The stream is flushed and closed before file.length is read, so the size covers
            // every written byte.
            val payload = FileOutputStream(file).use { out -> sink(out, progress).also { out.flush() } }
            return ExportArchive(target, fileName, file, file.length(), payload)
        } catch (error: Throwable) {
            file.delete()
            throw error
        }
    }

    /**
     * Copies a staged export to the picked Uri and drops the staged file. A backup archive becomes
     * the latest backup, and its cursor the start of the next delta.
     */
    fun saveArchive(context: Context, uri: Uri, archive: ExportArchive): SaveResult {
        val output = context.contentResolver.openOutputStream(uri) ?: throw IOException("Unable to open target file")
        output.use { out -> archive.file.inputStream().use { it.copyTo(out) } }
        // The staged file is deleted only after a successful copy; if the copy throws, it stays
        // until the next writeArchive clears the folder.
        archive.file.delete()
        return when (val payload = archive.payload) {
            is ArchiveExportResult -> {
                BackupDao(context).record(BackupFileInfo(archive.suggestedFileName, archive.sizeBytes, payload.cursor.exportedAt), payload.cursor)
                val detail = ExportResult(payload.recordsWritten.toLong(), payload.snapshotsWritten.toLong(), payload.rawDataWritten.toLong(), 0L)
                // An incremental backup that wrote 0 records, 0 snapshots and 0 raw rows is
                // Skipped, while a full backup with no rows is still Success.
                if (payload.incremental && detail.records + detail.snapshots + detail.rawData == 0L) {
                    SaveResult.Skipped(detail)
                } else {
                    SaveResult.Success(detail)
                }
            }
            is ExportResult -> if (payload.skipped > 0) SaveResult.Partial(payload) else SaveResult.Success(payload)
            else -> throw IllegalStateException("Unknown export payload")
        }
    }

    fun latestBackup(context: Context): BackupFileInfo? = BackupDao(context).latestBackup()

    /**
     * Writes the JSONL backup: records.jsonl, snapshots.jsonl, raw_data.jsonl when asked for, and
     * manifest.json with the rows written. With a cursor only the rows after it are written.
     */
    fun writeBackup(
        output: OutputStream,
        includeRawData: Boolean,
        since: ImageIndexMode?,
        onProgress: (Int, Int) -> Unit,
    ): ArchiveExportResult {
        // The time is taken before any row is read and is stored in both the manifest and the
        // returned cursor.
        val exportedAt = System.currentTimeMillis()
        val done = Ref.IntRef()
        // Index 0 is records, 1 snapshots and 2 raw data, in every array; only records and
        // snapshots have skipped counters.
        val maxIds = Array(3) { Ref.LongRef() }
        val written = Array(3) { Ref.IntRef() }
        val skipped = Array(2) { Ref.IntRef() }
        ZipOutputStream(BufferedOutputStream(output, 65536)).use { zip ->
            zip.setLevel(Deflater.BEST_SPEED)
            val writer = BufferedWriter(OutputStreamWriter(zip, Charsets.UTF_8))
            // The task fills the Ref holders, and the counts and highest ids are read back from
            // them after it returns.
            RecordExportTask(
                UniversalRecordRepository(), includeRawData, onProgress, zip, writer, done,
                maxIds[0], since != null, since?.exportedAt ?: 0L, since?.recordId ?: 0L, written[0], skipped[0],
                maxIds[1], since?.snapshotId ?: 0L, written[1], skipped[1],
                maxIds[2], since?.rawDataId ?: 0L, written[2],
            ).invoke()
            // The manifest is written last, once the counts are known; importArchive scans every
            // entry, so its position does not matter there.
            zip.putNextEntry(ZipEntry(MANIFEST_ENTRY))
            writer.write(buildManifest(exportedAt, written[0].element.toLong(), written[1].element.toLong(), written[2].element.toLong()))
            writer.flush()
            zip.closeEntry()
        }
        // maxOf keeps the earlier cursor when nothing newer was written: with since.recordId 500
        // and no new records, maxIds[0] stays 0 and the cursor keeps 500.
        val cursor = ImageIndexMode(
            exportedAt,
            maxOf(maxIds[0].element, since?.recordId ?: 0L),
            maxOf(maxIds[1].element, since?.snapshotId ?: 0L),
            maxOf(maxIds[2].element, since?.rawDataId ?: 0L),
        )
        return ArchiveExportResult(
            written[0].element, written[1].element, written[2].element,
            skipped[0].element, skipped[1].element, since != null, cursor,
        )
    }

    /** Writes one Markdown file per record, under its platform's folder, rendered on a few threads. */
    fun writeMarkdown(output: OutputStream, onProgress: (Int, Int) -> Unit): ExportResult {
        // Between 1 and 4 threads: 8 processors give 4 and 2 processors give 2.
        val threads = Runtime.getRuntime().availableProcessors().coerceIn(1, 4)
        val executor = Executors.newFixedThreadPool(threads)
        val written = Ref.IntRef()
        val empty = Ref.IntRef()
        try {
            ZipOutputStream(BufferedOutputStream(output, 65536)).use { zip ->
                ExportTask(
                    RecordExporter(UniversalRecordRepository()), onProgress, Ref.IntRef(), executor, threads,
                    empty, HashSet(), zip, written,
                ).invoke()
            }
        } finally {
            // Shutting down in finally keeps the pool's threads from staying alive when the export
            // throws.
            executor.shutdown()
        }
        // Records that rendered empty go into the skipped slot, which saveArchive reports as
        // Partial.
        return ExportResult(written.element.toLong(), 0L, 0L, empty.element.toLong())
    }

    fun validateManifest(text: String) {
        val root = try {
            // A body that parses but is not an object makes asJsonObject throw; that is caught
            // here too and reported as invalid JSON.
            JsonParser.parseString(text).asJsonObject
        } catch (e: Exception) {
            throw InvalidRecordException(
                ImportErrorType.INVALID_ARCHIVE,
                "Invalid backup manifest JSON",
                e
            )
        }
        // A missing format gives null, which fails this check; format is checked before version.
        if (root.get("format")?.asString != FORMAT) {
            throw InvalidRecordException(
                ImportErrorType.INVALID_ARCHIVE,
                "Unsupported backup format",
                null
            )
        }
        // A missing version is reported as UNSUPPORTED_VERSION, with "null" in the message.
        val version = root.get("version")?.asInt
        if (version != VERSION) {
            throw InvalidRecordException(
                ImportErrorType.UNSUPPORTED_VERSION,
                "Unsupported backup version: $version",
                null
            )
        }
    }

    companion object {
        private const val FORMAT = "index_record_backup"
        private const val VERSION = 1
        private const val MANIFEST_ENTRY = "manifest.json"

        /**
         * Its format and version are the only fields validateManifest reads back; the counts are
         * not checked on import.
         */
        @JvmStatic
        fun buildManifest(
            exportedAt: Long,
            recordsCount: Long,
            snapshotsCount: Long,
            rawDataCount: Long,
        ): String =
            JsonObject().apply {
                addProperty("format", FORMAT)
                addProperty("version", VERSION)
                addProperty("exportedAt", exportedAt)
                addProperty("appVersionName", "0.11.0")
                addProperty("appVersionCode", 129)
                addProperty("recordsCount", recordsCount)
                addProperty("snapshotsCount", snapshotsCount)
                addProperty("rawDataCount", rawDataCount)
            }.toString()

        /**
         * Two snapshots count as the same when these five fields are equal, whatever their object
         * identity.
         */
        @JvmStatic
        fun isSameSnapshot(a: RecordSnapshot, b: RecordSnapshot): Boolean =
            a.platform == b.platform &&
                a.identityId == b.identityId &&
                a.captureTime == b.captureTime &&
                a.legacy == b.legacy &&
                a.recordJson == b.recordJson
    }
}
