/*
 * Pairs a titled section with its RecordDiff and reports whether that diff holds any change.
 */
package app.backup

import app.capture.ChangeType
import app.capture.RecordDiff

data class HistoryDiffSection(val title: String, val diff: RecordDiff) {
    /**
     * Scans parts in order and returns at the first one whose kind is not UNCHANGED, so an empty
     * diff or all-UNCHANGED parts give false.
     */
    fun hasChanges(): Boolean {
        val parts = diff.parts
        if (parts.isNotEmpty()) {
            for (part in parts) {
                if (part.kind !== ChangeType.UNCHANGED) return true
            }
        }
        return false
    }
}
