/*
 * Groups a failure message under its stage with an occurrence count.
 */
package app.diagnostics

data class FailureSignature(val stage: String, val message: String, val count: Long)
