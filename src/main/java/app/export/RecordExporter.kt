/*
 * Renders records into named Markdown byte entries and writes them into a zip in batches.
 * renderEntry joins a sanitized platform directory with a RecordFormat file name. writeBatch
 * renders a batch either inline or split across an executor, then writes the results on the
 * calling thread in batch order. While writing, it makes names unique and updates the shared
 * counters, and one export passes the same counters, name set and zip stream to every call.
 */
package app.export

import app.observe.UniversalRecordRepository
import app.util.RenderedEntry
import kotlin.jvm.internal.Ref
import java.time.ZoneId
import java.util.HashSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal class RecordExporter(val source: UniversalRecordRepository) {
    val zone: ZoneId = ZoneId.systemDefault()

    /**
     * Any exception while formatting yields null instead of stopping the export, and writeBatch
     * counts those records in emptyCount.
     */
    fun renderEntry(record: ExportRecord): RenderedEntry? {
        return try {
            // A blank platform goes into an "unknown" directory, and any other platform is
            // sanitized through the shared cache.
            val directory =
                RecordFormat.sanitizePlatform(
                    if (record.platform.isBlank()) "unknown" else record.platform
                )

            val fileName = RecordFormat.fileName(record, zone)

            val bytes =
                RecordFormat.toMarkdown(record, zone)
                    .toByteArray(Charsets.UTF_8)

            RenderedEntry("$directory/$fileName", bytes)
        } catch (throwable: Exception) {
            null
        }
    }

    companion object {
        fun writeBatch(
            batch: ArrayList<ExportRecord>,
            exporter: RecordExporter,
            executor: ExecutorService,
            threadCount: Int,
            emptyCount: Ref.IntRef,
            usedNames: HashSet<String>,
            zip: ZipOutputStream,
            writtenCount: Ref.IntRef,
            processedCount: Ref.IntRef,
            onProgress: (Int, Int) -> Unit,
            total: Int
        ) {
            if (batch.isEmpty()) {
                return
            } else {
                val size = batch.size

                val results = arrayOfNulls<RenderedEntry>(size)

                // Small batches are rendered on the calling thread
                if (size < 16) {
                    for (index in 0 until size) {
                        results[index] = exporter.renderEntry(batch[index])
                    }
                } else {
                    // chunkSize is ceil(size / threadCount), so threadCount sets roughly how many
                    // tasks run. For example, 128 records with threadCount 4 give 4 chunks of 32.
                    val ceil = (size + threadCount - 1) / threadCount

                    var chunkSize = 1

                    // This guard keeps chunkSize at least 1, so the chunking loop always advances.
                    if (ceil >= 1) {
                        chunkSize = ceil
                    }

                    val tasks = java.util.ArrayList<app.export.ChunkTask>(threadCount)

                    var chunkStart = 0
                    var chunkEnd: Int

                    // The ranges are half-open and disjoint, so each results slot belongs to one
                    // task. With 128 records and threadCount 3, chunkSize is 43, giving 0-43,
                    // 43-86 and 86-128.
                    while (chunkStart < size) {
                        chunkEnd = java.lang.Math.min(chunkStart + chunkSize, size)

                        tasks.add(
                            app.export.ChunkTask(
                                chunkStart,
                                chunkEnd,
                                results,
                                exporter,
                                batch
                            )
                        )

                        chunkStart = chunkEnd
                    }

                    // invokeAll blocks until every task is done. get() rethrows a task's failure
                    // as an ExecutionException, which propagates out of writeBatch.
                    executor.invokeAll(tasks).forEach { future ->
                        future.get()
                    }
                }

                // The zip is written only here, on the calling thread and in batch order, so entry
                // order does not depend on which task finished first.
                for (index in 0 until size) {
                    val entry = results[index]

                    if (entry == null) {
                        emptyCount.element++
                    } else {
                        var fileName = entry.name

                        // Append a numeric suffix until the entry name is unique
                        if (!usedNames.add(fileName)) {
                            // If "web/a.md" is taken, the loop tries "web/a_2.md", then
                            // "web/a_3.md", until add succeeds. The name set spans all batches of
                            // the export.
                            val base = fileName.removeSuffix(".md")

                            var suffix = 2

                            do {
                                fileName = base + "_" + suffix + ".md"
                                suffix++
                            } while (!usedNames.add(fileName))
                        }

                        zip.putNextEntry(ZipEntry(fileName))

                        zip.write(entry.bytes)

                        zip.closeEntry()

                        writtenCount.element++
                    }

                    // processedCount advances once for each record, whether it was rendered or
                    // not.
                    processedCount.element++
                }

                // Clearing the list lets the caller refill it for the next batch.
                batch.clear()

                onProgress.invoke(
                    processedCount.element,
                    kotlin.math.max(total, processedCount.element)
                )
            }
        }

        val nextId = AtomicInteger(0)
    }
}
