/*
 * Computes snapshot statistics in parallel and folds them into target. Count collectors share one
 * channel, while this coroutine loads the records for ids in chunks and sends them. It then closes
 * the channel, awaits every collector and merges each partial result into target.
 */
package app.observe

import com.dalvalor.indexrecord.data.model.RecordSnapshot
import io.objectbox.Box
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel

class BatchMergeCoroutine(
    private val count: Int,
    private val ids: LongArray,
    private val box: Box<RecordSnapshot>,
    private val target: SnapshotStatsAggregator,
    private val zone: ZoneId,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var failure: Throwable? = null
        val changes = Channel<List<RecordSnapshot>>(count)
        // Each batch sent is received by exactly one of the collectors, so every snapshot is
        // counted once overall.
        val jobs = List(count) { scope.async(Dispatchers.Default, block = SnapshotCollector(zone, changes)) }
        try {
            var index = 0
            // Feeds the collectors in chunks of at most 256 records
            while (index < ids.size) {
                // With 600 ids the chunks are 256, 256 and 88.
                val next = minOf(256, ids.size - index)
                changes.send(box.get(ids.copyOfRange(index, index + next)))
                index += next
            }
        } catch (error: Throwable) {
            failure = error
        }
        // Closing ends the collectors' loops, and a stored failure makes them throw it, so
        // awaiting them rethrows it first.
        changes.close(failure)
        val results = jobs.map { it.await() }
        failure?.let { throw it }
        results.forEach { other ->
            val stats = target.stats
            val otherStats = other.stats
            stats.primary.merge(otherStats.primary)
            stats.secondary.merge(otherStats.secondary)
            for ((key, values) in other.groups) {
                // Reuses an already known key instance instead of storing a duplicate string
                val pooledKey = target.internedKeys.getOrPut(key) { key }
                target.groups.getOrPut(pooledKey) { HashSet() }.addAll(values)
            }
        }
    }
}
