package app.observe

import app.metadata.CoolapkMetadata
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import com.dalvalor.indexrecord.data.model.decodeSnapshotStatsEntry
import java.time.ZoneId

class SnapshotStatsAggregator(zone: ZoneId) {
    private val statsWriter = CoolapkMetadata(zone)
    private val identitiesByPlatform = HashMap<String, HashSet<String>>()
    private val platformNames = HashMap<String, String>()

    fun addSnapshot(snapshot: RecordSnapshot) {
        // Snapshots whose JSON does not decode are skipped entirely.
        val entry = decodeSnapshotStatsEntry(snapshot.recordJson) ?: return
        // Reuse a single String instance per platform name.
        val platform = platformNames.getOrPut(snapshot.platform) { snapshot.platform }
        // Repeated identity ids for a platform add nothing.
        identitiesByPlatform.getOrPut(platform) { HashSet() }.add(snapshot.identityId)
        val bestForDayName = entry.platform
        val bestForMonthName = entry.recordType
        val createdAt = entry.sourceApp
        val fallbackTime = entry.captureTime
        val bestForDay = entry.wordCount
        // Argument order matters: the entry's platform, record type, source app, capture time and
        // word count.
        statsWriter.add(bestForDayName, bestForMonthName, createdAt, fallbackTime, bestForDay)
    }
}
