/*
 * Writes one raw data row per call as a single-line JSON object, for use as a per-row callback.
 * Shared Ref counters keep the highest id seen, the number of lines written and the number of rows
 * handled across calls.
 */
package app.export

import app.observe.UniversalRecordRepository
import com.google.gson.JsonObject
import java.io.BufferedWriter
import kotlin.jvm.internal.Ref

internal class RawJsonWriter(
    val maxSeen: Ref.LongRef,
    val incremental: Boolean,
    val cutoff: Long,
    val limit: Long,
    val writer: BufferedWriter,
    val json: UniversalRecordRepository,
    val written: Ref.IntRef,
    val done: Ref.IntRef,
    val onProgress: (Int, Int) -> Unit,
    val total: Int
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        val rawData = p1 as ExportRawData

        val id = rawData.id

        val maxId: Ref.LongRef = this.maxSeen

        // The maximum is raised before the filter runs, so it also reflects rows that are not
        // written.
        if (id > maxId.element) {
            maxId.element = id
        }

        val timestamp = rawData.timestamp

        // Incremental mode keeps a row only if its timestamp is after cutoff or its id is above
        // limit. With cutoff 500 and limit 20, id 25 stamped 400 is written and id 15 stamped 400
        // is not.
        if (!this.incremental || timestamp > this.cutoff || id > this.limit) {
            val entry = JsonObject()

            entry.addProperty("version", 1)

            entry.addProperty("url", rawData.url)

            entry.addProperty("json", rawData.json)

            entry.addProperty("hostApp", rawData.hostApp)

            entry.addProperty("timestamp", timestamp)

            entry.addProperty("isParsed", rawData.isParsed)

            this.writer.write(entry.toString())

            this.writer.write("\n")

            val writtenCount: Ref.IntRef = this.written

            writtenCount.element++
        }

        val doneCount: Ref.IntRef = this.done

        // Every row advances done, whether or not it was written, and the denominator never falls
        // below it.
        this.onProgress.invoke(++doneCount.element, java.lang.Math.max(this.total, doneCount.element))

        return Unit
    }
}
