/*
 * A Cancelable outcome holding the ImportResult of a finished import.
 */
package app.backup

import app.capture.ImportResult

data class ImportSuccess(val result: ImportResult) : Cancelable
