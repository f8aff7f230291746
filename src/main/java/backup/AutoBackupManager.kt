package backup

import android.content.Context
import app.backup.BackupFileInfo
import app.capture.RecordBackup
import app.export.ImageIndexMode
import app.export.TimestampFormats
import java.io.File
import java.time.LocalDateTime

/**
 * The automatic backup that App's start runs when it is due: a full backup, raw data included,
 * into the app's backups folder.
 */
class AutoBackupManager(private val context: Context) {
    val backupDao = BackupDao(context)

    fun runBackup() {
        val dir = context.getExternalFilesDir("backups") ?: File(context.filesDir, "backups")
        dir.mkdirs()
        val file = File(dir, "index_record_backup_" + LocalDateTime.now().format(TimestampFormats.FORMATTER) + ".zip")
        try {
            val result = file.outputStream().use { RecordBackup().writeBackup(it, true, null) { _, _ -> } }
            backupDao.record(BackupFileInfo(file.name, file.length(), result.cursor.exportedAt), result.cursor)
        } catch (error: Exception) {
            file.delete()
            android.util.Log.e("AutoBackupManager", "Automatic backup failed", error)
        }
    }
}

/** The latest backup and the cursor the next delta starts from, kept in the "record_export" preferences. */
class BackupDao(context: Context) {
    private val prefs = context.getSharedPreferences("record_export", Context.MODE_PRIVATE)

    fun latestBackup(): BackupFileInfo? {
        val at = prefs.getLong("last_backup_at", 0L)
        if (at <= 0L) return null
        return BackupFileInfo(prefs.getString("last_backup_name", "") ?: "", prefs.getLong("last_backup_size", 0L), at)
    }

    fun cursor(): ImageIndexMode? {
        val at = prefs.getLong("delta_cursor_at", 0L)
        if (at <= 0L) return null
        return ImageIndexMode(at, prefs.getLong("delta_cursor_record", 0L), prefs.getLong("delta_cursor_snapshot", 0L), prefs.getLong("delta_cursor_raw", 0L))
    }

    fun record(info: BackupFileInfo, cursor: ImageIndexMode) {
        prefs.edit()
            .putLong("last_backup_at", info.timestamp)
            .putString("last_backup_name", info.name)
            .putLong("last_backup_size", info.sizeBytes)
            .putLong("delta_cursor_at", cursor.exportedAt)
            .putLong("delta_cursor_record", cursor.recordId)
            .putLong("delta_cursor_snapshot", cursor.snapshotId)
            .putLong("delta_cursor_raw", cursor.rawDataId)
            .commit()
    }
}
