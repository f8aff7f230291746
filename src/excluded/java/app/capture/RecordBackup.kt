package app.capture

import android.util.Log
import app.observe.ActionCallable
import app.search.RuntimeReleaser
import app.search.SearchRuntime
import app.sync2.RecordTask
import app.ui.content.SwitchingTask
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.zip.ZipInputStream

class RecordBackup {
    val store: RecordSource = RecordStoreImpl()

    /**
     * The provider is invoked here for a validation pass and is also handed to the transaction
     * task, so each call should return a stream that starts at the beginning of the archive.
     */
    fun importArchive(inputProvider: SwitchingTask): ImportResult {
        var hasManifest = false
        var hasData = false
        // First pass: validate the manifest and make sure at least one data entry exists
        inputProvider().use { input ->
            ZipInputStream(BufferedInputStream(input)).use { zip ->
                val reader = BufferedReader(InputStreamReader(zip, C7.a_2.a))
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
                        // closeEntry skips whatever the entry has left unread. It sits in finally
                        // so the stream stays positioned at an entry boundary even when
                        // validateManifest throws.
                        zip.closeEntry()
                    }
                }
            }
        }

        // Both checks run over the whole archive, so entry order does not matter, and any one of
        // the three data files counts as data.
        if (!hasManifest || !hasData) {
            throw InvalidRecordException(
                AppLanguage.INVALID_ARCHIVE,
                "Missing backup manifest or data entries",
                null
            )
        }

        // store is always created as RecordStoreImpl, so this cast holds.
        val impl = store as RecordStoreImpl
        val result = impl.boxStore.callInTx(ActionCallable(2, RecordTask(this, 15, inputProvider))) as ImportResult
        val pending = impl.pendingChanges
        // The values are copied before the map is cleared, so listeners get a stable list and no
        // change is dispatched twice. dispatch is still called with an empty list.
        if (pending != null) {
            val changes = pending.changes
            val events = if (changes.isEmpty()) {
                emptyList()
            } else {
                val values = changes.values.toList()
                changes.clear()
                values
            }
            RecordStorageEvents.dispatch(events)
        }
        return result
    }

    fun clearRecords(): ItemDetail {
        val impl = store as RecordStoreImpl
        val result = impl.boxStore.callInTx(ActionCallable(2, BackupAction(this, 1))) as ItemDetail
        if (store is RecordStoreImpl) {
            for (observer in RecordStorageEvents.observers) {
                try {
                    // Reset the search index, or release the search runtime when no indexer is active
                    val indexer = SearchRuntime.indexer
                    if (indexer != null) {
                        indexer.clear()
                        // With an active indexer, the runtime release below is skipped.
                        continue
                    }
                    F7.B_2.s(SearchRuntime.scope, null, RuntimeReleaser(2, null), 3)
                } catch (e: Throwable) {
                    // Logging is wrapped too, so a failure in Log.e cannot end the loop over
                    // observers.
                    runCatching {
                        Log.e("RecordStorageEvents", "Observer failed in onDatabaseCleared", e)
                    }
                }
            }
        }
        return result
    }

    fun validateManifest(text: String) {
        // asJsonObject throws for valid JSON that is not an object, so both cases end up as
        // INVALID_ARCHIVE.
        val root = try {
            JsonParser.parseString(text).asJsonObject
        } catch (e: Exception) {
            throw InvalidRecordException(
                AppLanguage.INVALID_ARCHIVE,
                "Invalid backup manifest JSON",
                e
            )
        }
        if (root.get("format")?.asString != FORMAT) {
            throw InvalidRecordException(
                AppLanguage.INVALID_ARCHIVE,
                "Unsupported backup format",
                null
            )
        }
        // A missing version reads as null, is rejected, and appears as "null" in the message.
        val version = root.get("version")?.asInt
        if (version != VERSION) {
            throw InvalidRecordException(
                AppLanguage.UNSUPPORTED_VERSION,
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
         * format and version come from the same constants that validateManifest checks.
         * validateManifest never reads the counts.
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
         * Only these five fields are compared. Other fields of RecordSnapshot are ignored.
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
