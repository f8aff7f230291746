/*
 * Drains batches from the shared channel into its own aggregator for the given zone and returns it
 * as a partial result; the loop ends only when the channel is closed.
 */
package app.observe

import com.dalvalor.indexrecord.data.model.RecordSnapshot
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

class SnapshotCollector(
    private val zone: ZoneId,
    private val source: Channel<List<RecordSnapshot>>,
) : suspend (CoroutineScope) -> SnapshotStatsAggregator {
    override suspend fun invoke(scope: CoroutineScope): SnapshotStatsAggregator {
        val result = SnapshotStatsAggregator(zone)
        for (batch in source) batch.forEach { result.addSnapshot(it) }
        return result
    }
}
