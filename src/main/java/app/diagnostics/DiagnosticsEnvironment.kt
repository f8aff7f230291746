/*
 * Describes app version, Android release, device model and generation time for diagnostics.
 */
package app.diagnostics

data class DiagnosticsEnvironment(
  val appVersion: String = "0.11.0",
  val androidRelease: String,
  val deviceModel: String,
  val generatedAt: Long,
)
