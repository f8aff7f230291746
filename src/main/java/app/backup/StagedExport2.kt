/*
 * Bundles an export file with its size, suggested name, target and payload; toString labels it
 * StagedExport.
 */
package app.backup

import java.io.File

/** 已暂存、等待保存的导出文件。 */
data class StagedExport2(
    val kind: BackupTarget,
    val suggestedFileName: String,
    val file: File,
    val sizeBytes: Long,
    val payload: ExportPayload,
) {
    override fun toString(): String =
        "StagedExport(kind=$kind, suggestedFileName=$suggestedFileName, file=$file, sizeBytes=$sizeBytes, payload=$payload)"
}
