package app.export

import app.util.RenderedEntry
import java.util.concurrent.Callable

/** Renders batch[start until end] into results at the same positions. */
internal class ChunkTask(
    private val start: Int,
    private val end: Int,
    private val results: Array<RenderedEntry?>,
    private val exporter: RecordExporter,
    private val batch: List<ExportRecord>,
) : Callable<Unit> {
    override fun call() {
        for (index in start until end) results[index] = exporter.renderEntry(batch[index])
    }
}
