/*
 * A Cancelable outcome holding the ExportResult of a finished export.
 */
package app.backup

import app.capture.ExportResult

data class ExportSuccess(val result: ExportResult) : Cancelable
