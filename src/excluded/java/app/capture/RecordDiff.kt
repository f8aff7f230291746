package app.capture

/**
 * A data class, so diffs are equal when parts and coarse both match.
 */
internal data class RecordDiff(val parts: List<String>, val coarse: Boolean)
