/*
 * Pairs a list of diff parts with a flag marking the diff as coarse.
 */
package app.capture

data class RecordDiff(val parts: List<DiffPart>, val coarse: Boolean)
