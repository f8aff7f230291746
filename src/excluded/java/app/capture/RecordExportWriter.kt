package app.capture

import com.google.gson.JsonObject
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import java.io.BufferedWriter
import kotlin.jvm.internal.Ref

/**
 * Called once per row and writes one JSON line per call. lineNumber is shared across zip entries,
 * so progress is cumulative, while indexCount counts this entry only.
 */
class RecordExportWriter(
    private val writer: BufferedWriter,
    private val backup: RecordBackup,
    private val indexCount: Ref.LongRef,
    private val lineNumber: Ref.IntRef,
    private val onProgress: (Int, Int) -> Unit,
    private val totalProgress: Int,
    private val entityType: Int,
) : (Any?) -> Unit {

    // entityType 0 writes raw data rows; any other value writes snapshot rows.
    override fun invoke(arg: Any?): Unit {
        when (entityType) {
            0 -> {
                // Throws ClassCastException if entityType does not match the row type being
                // iterated.
                val raw = arg as RawData
                val json = JsonObject().apply {
                    addProperty("version", 1)
                    addProperty("url", raw.url)
                    addProperty("json", raw.json)
                    addProperty("hostApp", raw.hostApp)
                    addProperty("timestamp", raw.timestamp)
                    addProperty("isParsed", raw.isParsed)
                }
                writer.write(json.toString())
                writer.newLine()
                // The pre-increment on lineNumber means the first line reports progress 1.
                indexCount.element++
                onProgress(++lineNumber.element, totalProgress)
            }
            else -> {
                val snapshot = arg as RecordSnapshot
                val json = JsonObject().apply {
                    addProperty("version", 1)
                    addProperty("key", snapshot.key)
                    addProperty("platform", snapshot.platform)
                    addProperty("identityId", snapshot.identityId)
                    addProperty("captureTime", snapshot.captureTime)
                    addProperty("legacy", snapshot.legacy)
                    addProperty("recordJson", snapshot.recordJson)
                }
                writer.write(json.toString())
                writer.newLine()
                indexCount.element++
                onProgress(++lineNumber.element, totalProgress)
            }
        }
        return
    }
}
