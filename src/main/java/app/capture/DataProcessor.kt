package app.capture

import android.util.Log
import app.compose.material.RecordLambda
import app.diagnostics.DiagnosticNote
import app.merge.MergeContext
import app.util.toCaptureOutcome
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RawData_
import com.dalvalor.indexrecord.data.model.UniversalRecord
import database.DatabaseProvider as StoreHolder
import io.objectbox.BoxStore
import io.objectbox.reactive.DataObserver
import io.objectbox.reactive.DataSubscription
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * One IO coroutine drains pendingSignal, and processPendingRecords is synchronized, so a direct
 * call and a signalled pass never overlap.
 */
object DataProcessor {

    private const val TAG = "DataProcessor"

    private var store: BoxStore? = null
    private var subscription: DataSubscription? = null

    /**
     * Written from the IO pass and from syncLastProcessedId. It only moves upward, except for the
     * reset to 0 when the box is empty.
     */
    @Volatile
    private var lastProcessedId = 0L

    private val _progressState = MutableStateFlow(ProcessingState(0, 0, false))
    val progressState: StateFlow<ProcessingState> = _progressState

    private val mergePolicy = MergeContext()

    // Conflated: wake-ups sent while a pass is running collapse into a single further pass.
    private val pendingSignal = Channel<Unit>(Channel.CONFLATED)

    private val lock = Any()

    init {
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            for (signal in pendingSignal) {
                // A failed pass is logged and the loop keeps waiting for the next signal. Raw rows
                // are deleted only inside the committed transaction, so they survive to be
                // retried.
                try {
                    processPendingRecords()
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to process pending raw data; queued data is retained", e)
                }
            }
        }
    }

    /**
     * An empty box resets the mark without signalling. A pass is requested only when a newer id
     * than the mark exists.
     */
    fun syncLastProcessedId(boxStore: BoxStore) {
        val box = boxStore.boxFor(RawData::class.java)
        if (box.count() == 0L) {
            lastProcessedId = 0L
            return
        }

        val query = box.query().orderDesc(RawData_.id).build()
        val maxId = try {
            query.findFirst()?.id ?: 0L
        } finally {
            query.close()
        }

        if (maxId > lastProcessedId) {
            lastProcessedId = maxId
            pendingSignal.trySend(Unit)
        }
    }

    /** The RawData observer that App.kt subscribes (kind 0): each change of the box syncs the mark. */
    operator fun invoke(kind: Int, store: BoxStore) = DataObserver<Class<RawData>> { syncLastProcessedId(store) }

    @Synchronized
    fun processPendingRecords() {
        val rawDataBox = StoreHolder.store.boxFor(RawData::class.java)
        val universalRecordBox = StoreHolder.store.boxFor(UniversalRecord::class.java)
        var processedCount = 0
        var offset = 0L

        // Only an estimate. It is raised during the pass as new rows arrive.
        var total = rawDataBox.count().toInt()
        if (total == 0) {
            lastProcessedId = 0L
            _progressState.value = ProcessingState(0, 0, false)
            return
        }

        Log.i(TAG, "Found $total raw records. Starting chunked process...")
        _progressState.value = ProcessingState(total, 0, true)

        val dispatcher = DispatcherFactory.createDispatcher()

        val recordRepo = RecordRepositoryImpl(universalRecordBox)
        val merger = RecordMerger(recordRepo, mergePolicy)

        // Pages through the box in id order with find(offset, limit); consumed rows are
        // deleted, so the offset only has to skip rows that were retained.
        val unprocessedQuery = rawDataBox.query()
            .order(RawData_.id)
            .build()
        val findBatchSize = 25L

        try {
            dispatcher.parsers.forEach { it.resetSeenPosts(dispatcher.sink) }

            while (true) {
                val batch = unprocessedQuery.find(offset, findBatchSize)
                if (batch.isEmpty()) break

                // The mark advances before parsing, so a batch that throws still counts as seen.
                batch.maxOfOrNull { it.id }?.let {
                    if (it > lastProcessedId) {
                        lastProcessedId = it
                    }
                }
                val parsedCaptures = batch.map { rawRecord ->
                    dispatcher.parse(rawRecord, merger, RecordLambda(12, rawRecord)).also { pc ->
                        runCatching {
                            CaptureDiagnostics.recordCapture(
                                hostApp = rawRecord.hostApp,
                                outcome = pc.toCaptureOutcome(),
                                records = pc.records.size,
                                diagnostics = pc.result.diagnostics.map { diagnostic ->
                                    DiagnosticNote(diagnostic.stage, diagnostic.message)
                                },
                                sampleUrl = rawRecord.url,
                            )
                        }
                    }
                }

                // The record and snapshot writes, parse marks and raw deletions commit together.
                // If any of them throws, every row in the batch stays for a later pass.
                StoreHolder.store.runInTx {
                    parsedCaptures.forEach { capture ->
                        capture.records.forEachIndexed { index, record ->
                            merger.save(record, DispatcherFactory.rawCacheKey(capture.rawId, record, index))
                        }
                        // A raw row kept after its records were written is marked as parsed.
                        if (!capture.result.consumeRaw && capture.records.isNotEmpty()) {
                            rawDataBox.get(capture.rawId)?.takeIf { !it.isParsed }?.let { rawDataBox.put(it.copy(isParsed = true)) }
                        }
                    }
                    if (parsedCaptures.any { it.result.consumeRaw }) {
                        rawDataBox.removeByIds(parsedCaptures.mapNotNull { pc ->
                            pc.rawId.takeIf { pc.result.consumeRaw }
                        })
                    }
                }
                // Drained after commit, so listeners only see persisted records. Clearing it keeps
                // the next batch from reporting them again.
                val pendingDirty = recordRepo.dirtyRecords
                val dirtyRecords = if (pendingDirty.isEmpty()) {
                    emptyList()
                } else {
                    pendingDirty.values.toList().also { pendingDirty.clear() }
                }
                RecordStorageEvents.notifyRecordsPersisted(dirtyRecords)
                dirtyRecords.groupBy { it.platform }.forEach { (platform, records) ->
                    CaptureDiagnostics.recordWriteStat(records.size, platform)
                }

                // Retained rows stay in the box, so the next page starts after them.
                val retainedCount = parsedCaptures.count { !it.result.consumeRaw }
                // Example: a batch of 25 with 3 retained deletes 22 rows, so the next find skips
                // 3.
                offset += retainedCount

                parsedCaptures.filter { !it.result.consumeRaw }.forEach { parsedCapture ->
                    val rawData = batch.firstOrNull { it.id == parsedCapture.rawId }
                    Log.w(
                        TAG,
                        "Retained raw ID ${parsedCapture.rawId}: ${parsedCapture.result.javaClass.simpleName}; " +
                            "diagnostics=${parsedCapture.result.diagnostics.map { "${it.stage}: ${it.message}" }}; " +
                            "url=${rawData?.url}"
                    )
                }
                processedCount += batch.size
                // Remaining plus processed minus retained. Example: 100 rows, 25 processed, 3
                // retained and 5 new arrivals give 83 + 25 - 3 = 105.
                total = maxOf(total, rawDataBox.count().toInt() + processedCount - offset.toInt())
                _progressState.value = ProcessingState(total, processedCount.coerceAtMost(total), true)
            }
        } finally {
            // Query handle must be closed in finally to avoid native resource leaks
            // when parsing throws mid-batch.
            unprocessedQuery.close()
            // Always returns to idle, even when parsing or the transaction throws.
            _progressState.value = ProcessingState(0, 0, false)
        }

        Log.i(TAG, "Completed processing raw data. Processed count: $processedCount")
    }
}
