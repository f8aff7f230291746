package app.work

import android.content.Context
import app.capture.ImportResult
import app.capture.RecordBackup
import java.io.InputStream

/** Runs the data page's imports, one at a time, into the store. */
class JobTracker(context: Context) {
    private val backup = RecordBackup()

    @Synchronized
    fun submit(input: () -> InputStream): ImportResult = backup.importArchive(input)
}
