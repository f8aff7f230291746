package app.diagnostics

/** A platform's capture health, worked out by CaptureDiagnostics.platformStates. */
enum class HealthState { FAILING, NEVER_CAPTURED, VERSION_CHANGED, EMPTY_HEAVY, STALE, OK }
