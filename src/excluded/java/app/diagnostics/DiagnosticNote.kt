package app.diagnostics

/**
 * Pairs a stage name with a free-text message describing that stage.
 */
internal data class DiagnosticNote(val stage: String, val message: String)
