/*
 * Collects the records handed to it one at a time and flushes them through
 * RecordExporter.writeBatch once 128 are pending. writeBatch clears the list, so the same list
 * refills for the next batch.
 */
package app.export

import kotlin.jvm.internal.Ref
import java.util.HashSet
import java.util.concurrent.ExecutorService
import java.util.zip.ZipOutputStream

internal class RecordBatcher(
    val batch: ArrayList<ExportRecord>,
    val exporter: RecordExporter,
    val executor: ExecutorService,
    val threadCount: Int,
    val emptyCount: Ref.IntRef,
    val usedNames: HashSet<String>,
    val zip: ZipOutputStream,
    val writtenCount: Ref.IntRef,
    val processedCount: Ref.IntRef,
    val onProgress: (Int, Int) -> Unit,
    val total: Int
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        val record = p1 as ExportRecord

        val pending = batch

        pending.add(record)

        // Fewer than 128 records can remain in the list when iteration ends, so the caller must
        // flush them with one more writeBatch call.
        if (pending.size >= 128) {
            RecordExporter.writeBatch(
                batch = pending,
                exporter = exporter,
                executor = executor,
                threadCount = threadCount,
                emptyCount = emptyCount,
                usedNames = usedNames,
                zip = zip,
                writtenCount = writtenCount,
                processedCount = processedCount,
                onProgress = onProgress,
                total = total
            )
        }

        return Unit
    }
}
