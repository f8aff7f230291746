/*
 * Writes export rows as JSON Lines, one object per call, for either records (kind 0) or snapshots
 * (any other kind). Both branches follow the same flow. Each raises the shared maximum id and
 * applies the incremental filter. A row that passes is written as one line and counted in written,
 * and any other row is counted in skipped. Progress is reported last, and the Ref counters outlive
 * each call, so totals build up over a whole pass.
 */
package app.export

import app.observe.UniversalRecordRepository
import com.google.gson.JsonObject
import java.io.BufferedWriter
import kotlin.jvm.internal.Ref

internal class RecordJsonWriter(
    val maxSeen: Ref.LongRef,
    val incremental: Boolean,
    val cutoff: Long,
    val limit: Long,
    val writer: BufferedWriter,
    val json: UniversalRecordRepository,
    val written: Ref.IntRef,
    val skipped: Ref.IntRef,
    val done: Ref.IntRef,
    val onProgress: (Int, Int) -> Unit,
    val total: Int,
    val kind: Int
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        // kind 0 writes records, any other value writes snapshots
        when (this.kind) {
            0 -> {
                val record = p1 as ExportRecord

                val id = record.id

                val maxId: Ref.LongRef = this.maxSeen

                // The maximum is raised before the filter runs, so it also covers skipped rows.
                if (id > maxId.element) {
                    maxId.element = id
                }

                val captured = record.captureTime

                // Incremental mode keeps a record only if it was captured after cutoff or its id
                // is above limit. With cutoff 1000 and limit 50, id 40 captured at 900 is skipped
                // and id 60 captured at 900 is written. With incremental false, every record is
                // written.
                if (!this.incremental || captured > this.cutoff || id > this.limit) {
                    val entry = JsonObject()

                    entry.addProperty("version", 1)

                    entry.addProperty("id", id)

                    entry.addProperty("platform", record.platform)

                    entry.addProperty("recordType", record.recordType)

                    entry.addProperty("sourceApp", record.sourceApp)

                    entry.addProperty("platformId", record.platformId)

                    entry.addProperty("title", record.title)

                    entry.addProperty("content", record.content)

                    entry.addProperty("authorId", record.authorId)

                    entry.addProperty("authorName", record.authorName)

                    entry.addProperty("authorAvatar", record.authorAvatar)

                    entry.addProperty("sourceUrl", record.sourceUrl)

                    entry.addProperty("parentId", record.parentId)

                    entry.addProperty("publishTime", record.publishTime)

                    entry.addProperty("captureTime", captured)

                    entry.addProperty("extraMetadata", record.extraMetadata)

                    entry.addProperty("contentFormat", record.contentFormat)

                    // Gson's toString gives compact single-line JSON with newlines escaped, so the
                    // trailing "\n" keeps one object per line.
                    this.writer.write(entry.toString())

                    this.writer.write("\n")

                    val writtenCount: Ref.IntRef = this.written

                    writtenCount.element++
                } else {
                    this.skipped.element++
                }
            }

            else -> {
                val snapshot = p1 as ExportSnapshot

                val id = snapshot.id

                val maxId: Ref.LongRef = this.maxSeen

                if (id > maxId.element) {
                    maxId.element = id
                }

                val captured = snapshot.captureTime

                // Snapshots go through the same filter as records, using their own id and
                // captureTime.
                if (!this.incremental || captured > this.cutoff || id > this.limit) {
                    val entry = JsonObject()

                    entry.addProperty("version", 1)

                    entry.addProperty("key", snapshot.key)

                    entry.addProperty("platform", snapshot.platform)

                    entry.addProperty("identityId", snapshot.identityId)

                    entry.addProperty("captureTime", captured)

                    entry.addProperty("legacy", snapshot.legacy)

                    entry.addProperty("recordJson", snapshot.recordJson)

                    this.writer.write(entry.toString())

                    this.writer.write("\n")

                    val writtenCount: Ref.IntRef = this.written

                    writtenCount.element++
                } else {
                    this.skipped.element++
                }
            }
        }

        val doneCount: Ref.IntRef = this.done

        // Every row advances done, whether written or skipped. The reported total is raised to
        // done when more rows arrive than were counted: with total 10, the 11th row reports (11,
        // 11).
        this.onProgress.invoke(++doneCount.element, java.lang.Math.max(this.total, doneCount.element))

        return Unit
    }
}
