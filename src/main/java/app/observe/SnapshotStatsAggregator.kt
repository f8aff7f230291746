/*
 * Accumulates RecordSnapshots. It groups identity ids by platform and feeds the decoded statistics
 * fields into a CoolapkMetadata.
 */
package app.observe

import app.metadata.CoolapkMetadata
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import com.dalvalor.indexrecord.data.model.decodeSnapshotStatsEntry
import java.time.ZoneId

class SnapshotStatsAggregator(zone: ZoneId) {
    val stats = CoolapkMetadata(zone)
    val groups = HashMap<String, HashSet<String>>()
    val internedKeys = HashMap<String, String>()

    fun addSnapshot(snapshot: RecordSnapshot) {
        // A snapshot whose JSON does not decode is skipped and changes neither groups nor stats.
        val entry = decodeSnapshotStatsEntry(snapshot.recordJson) ?: return
        // Reuse a single String instance per platform name.
        val platform = internedKeys.getOrPut(snapshot.platform) { snapshot.platform }
        // This is a set, so an identity seen twice under one platform counts only once.
        groups.getOrPut(platform) { HashSet() }.add(snapshot.identityId)
        stats.add(entry.platform, entry.recordType, entry.sourceApp, entry.captureTime, entry.wordCount)
    }
}
