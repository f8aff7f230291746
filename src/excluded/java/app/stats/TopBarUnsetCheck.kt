package app.stats

// A helper that stood at the end of TopBar.kt. Nothing calls it, and v6.K_2 is an obfuscated class
// that no library or tree class can be matched to.

/**
 * True only when d() returns null.
 */
internal fun v6.K_2.isUnset(): Boolean = d() == null
