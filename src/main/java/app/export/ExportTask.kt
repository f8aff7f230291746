/*
 * Exports the repository's records as Markdown entries into a zip stream and reports progress. It
 * takes the stored UniversalRecord count as the progress total. It then passes a RecordBatcher to
 * forEachRecord, which groups records into batches of 128 for RecordExporter.writeBatch. The batch
 * list, Ref counters, name set and zip stream are shared by every flush. The last writeBatch call,
 * made after iteration, flushes whatever the batcher left behind.
 */
package app.export

import com.dalvalor.indexrecord.data.model.UniversalRecord
import kotlin.jvm.internal.Ref
import java.util.HashSet
import java.util.concurrent.ExecutorService
import java.util.zip.ZipOutputStream

internal class ExportTask(
    val exporter: RecordExporter,
    val onProgress: (Int, Int) -> Unit,
    val processed: Ref.IntRef,
    val executor: ExecutorService,
    val threadCount: Int,
    val empty: Ref.IntRef,
    val usedNames: HashSet<String>,
    val zip: ZipOutputStream,
    val written: Ref.IntRef
) : () -> Any {
    override fun invoke(): Any {
        val recordExporter = exporter

        val repository = recordExporter.source

        val boxStore = repository.store

        val recordClass = UniversalRecord::class.java

        val store = boxStore.boxFor(recordClass)

        // The Long count is clamped into the Int range, because the progress callback takes Int
        // values.
        val total = store.count().coerceIn(0L, 2147483647L).toInt()

        onProgress.invoke(0, total)

        val batch = ArrayList<ExportRecord>(128)

        val processedCount = processed
        val emptyCount = empty
        val names = usedNames
        val output = zip
        val writtenCount = written
        repository.forEachRecord(
            RecordBatcher(
                batch,
                recordExporter,
                executor,
                threadCount,
                emptyCount,
                names,
                output,
                writtenCount,
                processedCount,
                onProgress,
                total
            )
        )

        RecordExporter.writeBatch(
            batch,
            recordExporter,
            executor,
            threadCount,
            emptyCount,
            names,
            output,
            writtenCount,
            processedCount,
            onProgress,
            total
        )

        // Iteration can deliver more records than were counted, so the total is raised to the
        // processed count. For example, 300 counted but 305 processed reports (305, 305).
        onProgress.invoke(processed.element, java.lang.Math.max(total, processed.element))

        return Unit
    }
}
