package app.backup

import backup.BackupDao
import java.io.OutputStream

/**
 * What an export writes into its staged file. mode 0: the full JSONL backup; 1: the delta since
 * the last saved backup's cursor; 2: Markdown files. Progress goes out as rows done of rows in all.
 */
class ExportViewModelExportCoroutine(
    private val viewModel: ExportViewModel,
    private val includeRawData: Boolean,
    private val mode: Int,
) : (OutputStream, (Long, Long) -> Unit) -> ExportPayload {
    override fun invoke(output: OutputStream, progress: (Long, Long) -> Unit): ExportPayload {
        val onProgress: (Int, Int) -> Unit = { done, total -> progress(done.toLong(), total.toLong()) }
        val backup = viewModel.backupStorage
        return when (mode) {
            2 -> backup.writeMarkdown(output, onProgress)
            else -> {
                val since = if (mode == 1) BackupDao(viewModel.getApplication()).cursor() else null
                backup.writeBackup(output, includeRawData, since, onProgress)
            }
        }
    }
}
