/*
 * When invoked, starts an activity result request. With exportType 0 the launcher receives
 * FILE_TYPES; any other value gives it a suggested zip file name stamped with the current time in
 * the device's zone.
 */
package app.settings

import androidx.activity.result.ActivityResultLauncher
import app.capture.CaptureDiagnostics
import app.diagnostics.ReportFormatter
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

class DiagnosticsExportAction(
    val onResult: ActivityResultLauncher<Any?>,
    val exportType: Int,
) : () -> Unit {
    override fun invoke() {
        when (exportType) {
            // Only exactly 0 takes this branch. Every other exportType, including negative values,
            // falls through to the file-name branch.
            0 -> onResult.launch(FILE_TYPES)
            else -> {
                val flag = CaptureDiagnostics.initialized
                val formatter = ReportFormatter.timestampFormatter
                // File name such as index_record_diagnostics_20240101_120000.zip
                onResult.launch("index_record_diagnostics_" + DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss", Locale.US).format(Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault())) + ".zip")
            }
        }
    }
}
