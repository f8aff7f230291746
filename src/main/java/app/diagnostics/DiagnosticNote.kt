/*
 * Holds a diagnostic message tagged with the stage it belongs to.
 */
package app.diagnostics

data class DiagnosticNote(val stage: String, val message: String)
