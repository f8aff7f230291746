/*
 * Keeps a local search index in step with the stored records: records are copied into a repository
 * as text entries, and background workers turn pending text and images into vectors in the
 * UsearchIndex and fetch images for OCR. All work runs in one IO scope started in init. Conflated
 * channels wake one text consumer and one image consumer, and every setting flow publishes state
 * and requests work when it changes. isTextIndexAllowed and isImageIndexAllowed decide whether a
 * worker may run by combining the pause flag, the auto modes with charging or Wi-Fi, and the
 * manual flags. publishState gathers repository counts, flags and cache size into one StateFlow
 * snapshot.
 */
package app.search

import android.content.Context
import android.util.Log
import app.content.ContentParser
import app.images.ContentImages
import app.settings2.ChargingCondition
import app.settings2.ImageIndexMode
import app.stats.RecordTextUtils
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord_
import com.dalvalor.indexrecord.data.model.bodyFormat
import io.objectbox.BoxStore
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

class SearchIndexer(
    context: Context,
    private val store: BoxStore,
    @JvmField internal val repository: RecordIndexDatabase,
    @JvmField internal val embedder: UsearchIndex,
    internal val config: EmbeddingModelManager,
    @JvmField internal val fileStore: ModelProvider,
    internal val semanticAutoIndexMode: StateFlow<ChargingCondition>,
    private val charging: StateFlow<Boolean>,
    internal val imageAutoIndexMode: StateFlow<ImageIndexMode>,
    private val wifiConnected: StateFlow<Boolean>,
    private val semanticBackendMode: StateFlow<*>,
    private val imageCacheLimitBytes: StateFlow<*>
) {
    /**
     * SupervisorJob keeps a failure in one child coroutine, such as a setting collector, from
     * cancelling the signal consumers and the other collectors.
     */
    internal val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A conflated channel holds at most one pending Unit, so many trySend calls made while a
     * worker is busy collapse into a single further run, and trySend never suspends.
     */
    internal val backfillSignal: Channel<Unit> = Channel(Channel.CONFLATED)
    internal val textSignal: Channel<Unit> = Channel(Channel.CONFLATED)
    internal val imageSignal: Channel<Unit> = Channel(Channel.CONFLATED)
    /**
     * Pause gate: while true, both allow checks return false, requestWork sends nothing and
     * waitWhilePaused suspends the backfill until the value turns false.
     */
    @JvmField internal val paused: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Manual run flag: it lets text indexing run when the auto mode would not, and the workers set
     * it back to false once no text or image vectors are pending.
     */
    internal val textEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)
    internal val imageEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)
    internal val stateFlow: MutableStateFlow<SearchIndexingState> = MutableStateFlow(SearchIndexingState())
    val state: StateFlow<SearchIndexingState> = stateFlow.asStateFlow()
    /**
     * Busy flags are only read by publishState, which reports a worker as running only while its
     * allow check also passes.
     */
    private val backfillRunning: AtomicBoolean = AtomicBoolean(false)
    private val textVectorWorking: AtomicBoolean = AtomicBoolean(false)
    private val imageVectorWorking: AtomicBoolean = AtomicBoolean(false)
    private val downloadWorking: AtomicBoolean = AtomicBoolean(false)
    /**
     * At most three coroutines may hold a download permit and two an OCR permit at the same time.
     */
    internal val downloadLimiter: Semaphore = Semaphore(3)
    internal val ocrLimiter: Semaphore = Semaphore(2)

    /**
     * publishState runs before any collector starts, so observers get a full snapshot first, and
     * the backfill signal stays buffered in its conflated channel until it is read.
     */
    init {
        publishState()
        // The first backfill runs at start; clear() asks for another one.
        backfillSignal.trySend(Unit)
        scope.launch { RecordIndexDrainJob(this@SearchIndexer).run() }
        // Each consumer handles one signal at a time, so runVectorWorker never overlaps itself and
        // processImages never overlaps itself.
        scope.launch { for (signal in textSignal) runVectorWorker() }
        scope.launch { for (signal in imageSignal) processImages() }
        // A StateFlow emits its current value on collect, so each of these collectors also
        // publishes and requests work once at start.
        scope.launch { paused.collect { publishState(); requestWork() } }
        scope.launch { semanticAutoIndexMode.collect { publishState(); requestWork() } }
        scope.launch { charging.collect { publishState(); requestWork() } }
        scope.launch { imageAutoIndexMode.collect { publishState(); requestWork() } }
        scope.launch { wifiConnected.collect { publishState(); requestWork() } }
        scope.launch { semanticBackendMode.collect { publishState(); requestWork() } }
        scope.launch { imageCacheLimitBytes.collect { publishState(); requestWork() } }
        // A model that becomes ready wakes the vector worker.
        scope.launch { DownloadStateWatcher(this@SearchIndexer).run() }
    }

    /**
     * Runs three passes: fill in platform metadata for indexed ids that lack it, add stored
     * records not yet indexed, then rebuild question and subject records. Errors are logged and
     * not rethrown, and backfillRunning is cleared in finally on every exit.
     */
    internal suspend fun backfill() {
        backfillRunning.set(true)
        publishState()
        try {
            val box = store.boxFor(UniversalRecord::class.java)
            waitWhilePaused()
            while (true) {
                // Loops until no id without a platform remains, so each batch must give every id a
                // platform, including "deleted" for ids with no stored record, or the same ids
                // would come back.
                val ids = repository.findRecordIdsWithoutPlatform()
                if (ids.isEmpty()) break
                // Keyed by id, so an id with no stored record is missing from the map and takes
                // the "deleted" branch.
                val byId = box.get(ids).associateBy { it.id }
                val updates = ArrayList<RecordMetadataUpdate>(ids.size)
                for (id in ids) {
                    val record = byId[id]
                    if (record != null) {
                        // A blank platform becomes "unknown", the same rule toSearchEntry applies.
                        val platform: String = if (record.platform.isBlank()) "unknown" else record.platform
                        updates.add(
                            RecordMetadataUpdate(
                                platform = platform, recordType = record.recordType, sourceApp = record.sourceApp.orEmpty(), recordId = id, captureTime = record.captureTime
                            )
                        )
                    } else {
                        updates.add(RecordMetadataUpdate(platform = "deleted", recordType = "", sourceApp = "", recordId = id, captureTime = 0L))
                    }
                }
                repository.updateRecordMeta(updates)
                waitWhilePaused()
            }
            // Ids inserted below are added to this set as well, so a record seen on two pages is
            // upserted only once.
            val existingIds = repository.loadAllRecordIds()
            // Pages go from the newest id down, 200 per page by offset: 0, 200, 400 and so on
            // until a page comes back empty. New records shift the offsets, and existingIds
            // filters out the repeats this causes.
            val query = box.query().orderDesc(UniversalRecord_.id).build()
            var offset: Long = 0L
            try {
                waitWhilePaused()
                while (true) {
                    val page = query.find(offset, 200L)
                    if (page.isEmpty()) break
                    val batch = ArrayList<RecordTextInput>(page.size)
                    for (record in page) {
                        if (!existingIds.contains(record.id)) {
                            batch.add(toSearchEntry(record))
                            existingIds.add(record.id)
                        }
                    }
                    // Each non-empty page is written, published and signalled at once, so vector
                    // work starts before the backfill ends.
                    if (batch.isNotEmpty()) {
                        repository.upsertRecords(batch)
                        publishState()
                        requestWork()
                    }
                    offset += page.size.toLong()
                    waitWhilePaused()
                }
            } finally {
                // The query holds native resources, so it is closed even when paging throws or the
                // coroutine is cancelled.
                query.close()
            }
            // Question and subject records are rebuilt and upserted on every backfill, even when
            // they are already indexed.
            val placeholder =
                box.query(UniversalRecord_.recordType.equal("question").or(UniversalRecord_.recordType.equal("subject")))
                    .build().use { it.find() }
            if (placeholder.isNotEmpty()) {
                val updated = ArrayList<RecordTextInput>(placeholder.size)
                for (record in placeholder) {
                    updated.add(toSearchEntry(record))
                }
                repository.upsertRecords(updated)
            }
        } catch (ex: Throwable) {
            Log.e("SearchIndexing", "Backfill failed", ex)
        } finally {
            backfillRunning.set(false)
            publishState()
        }
    }

    /**
     * Repeatedly fetches all tasks pending download and runs one ImageEmbedJob per task, waiting
     * for the whole batch before asking again. It stops when nothing is pending or image indexing
     * is no longer allowed. The finally step also ends manual runs whose pending counts have
     * reached zero.
     */
    private suspend fun processImages() {
        if (!isImageIndexAllowed()) return
        downloadWorking.set(true)
        publishState()
        try {
            while (isImageIndexAllowed()) {
                val tasks = repository.findImagesPendingDownload()
                if (tasks.isEmpty()) break
                // coroutineScope returns only after every launched job finishes; a failing job
                // cancels its siblings and the error reaches the catch below.
                coroutineScope {
                    for (task in tasks) {
                        launch { ImageEmbedJob(this@SearchIndexer, task).run() }
                    }
                }
            }
        } catch (ex: Throwable) {
            Log.e("SearchIndexing", "Image download/OCR pool error", ex)
            stateFlow.update { it.copy(lastError = ex.message ?: ex.javaClass.simpleName) }
        } finally {
            downloadWorking.set(false)
            val counts = repository.getStatusCounts()
            // Manual runs end once nothing is left for them
            if (imageEnabled.value && counts.pendingOcr == 0 && counts.pendingDownload == 0) {
                imageEnabled.value = false
            }
            // The text flag is checked here too, because a finished image run can leave no text or
            // image vectors pending.
            if (textEnabled.value && counts.pendingText == 0 && counts.pendingImageVec == 0) {
                textEnabled.value = false
            }
            publishState()
        }
    }

    /**
     * Embeds pending text records in batches of 25. When no text is pending it embeds image tasks
     * with downloadStatus 1, checking before each image whether new text has arrived, so text goes
     * first. It stops when the model is missing, the engine fails to start, nothing is pending, or
     * indexing is no longer allowed.
     */
    private suspend fun runVectorWorker() {
        try {
            if (!isTextIndexAllowed()) return
            // Without a model on disk the manual run is dropped instead of waiting;
            // ensureModelReady is what starts the download.
            if (!config.isModelDownloaded()) {
                textEnabled.value = false
                return
            }
            val counts = repository.getStatusCounts()
            if (counts.pendingText == 0 && counts.pendingImageVec == 0) {
                textEnabled.value = false
                return
            }
            // isModelInitializing is set only around ensureEngineReady, and lastError is cleared
            // when the engine is ready.
            stateFlow.update { it.copy(isModelInitializing = true) }
            val ready = config.ensureEngineReady()
            stateFlow.update {
                it.copy(
                    isModelInitializing = false,
                    activeBackend = config.engineStatus,
                    lastError = if (!ready) config.getLastError() else null
                )
            }
            if (!ready || !isTextIndexAllowed()) return

            val box = store.boxFor(UniversalRecord::class.java)
            // Counts vectors added since the last flush across both the text and image phases;
            // after 20 adds the index is written to disk and the count resets.
            var sinceFlush = 0
            while (true) {
                if (!isTextIndexAllowed()) break

                val batch = repository.findRecordIdsPendingVec(25)
                if (batch.isNotEmpty()) {
                    textVectorWorking.set(true)
                    imageVectorWorking.set(false)
                    publishState()
                    val byId = box.get(batch).associateBy { it.id }
                    var processed = 0
                    for (recordId in batch) {
                        if (!isTextIndexAllowed()) break
                        val record = byId[recordId]
                        if (record == null) {
                            // A record that no longer exists in the box gets status 2, the same
                            // status as a record that yields no vector, and counts as processed.
                            repository.updateTextVecStatus(recordId, 2)
                            processed++
                            continue
                        }
                        val title = RecordTextUtils.title(record)
                        val text = buildSearchText(record)
                        val vector: FloatArray? =
                            if (title.isBlank() && text.isBlank()) null else config.embedDocument(title, text)
                        if (vector != null) {
                            embedder.add(recordId, vector)
                            repository.updateTextVecStatus(recordId, 1)
                            sinceFlush++
                        } else {
                            repository.updateTextVecStatus(recordId, 2)
                        }
                        if (sinceFlush >= 20) {
                            embedder.flushToDisk()
                            sinceFlush = 0
                        }
                        // processed starts at 0, so the 5th, 10th, 15th record of a batch each
                        // trigger a publish; a missing record skips this check.
                        if ((processed + 1) % 5 == 0) {
                            publishState()
                        }
                        processed++
                    }
                    publishState()
                    // After a text batch the loop goes back for more text, so images are reached
                    // only once no text is pending.
                    continue
                }

                textVectorWorking.set(false)
                // Only tasks with downloadStatus 1 are embedded here; other tasks are left to
                // processImages.
                val tasks = repository.findImagesPendingVec().filter { it.downloadStatus == 1 }
                if (tasks.isEmpty()) break
                imageVectorWorking.set(true)
                publishState()
                for (task in tasks) {
                    // Text records take priority over image tasks
                    if (!isTextIndexAllowed() || repository.findRecordIdsPendingVec(1).isNotEmpty()) break
                    // A cached non-empty file is used as is; otherwise the image is downloaded,
                    // and a null result gives the task status 2.
                    val cached = fileStore.fileFor(task.imageUrl)
                    val file: File? = if (cached.exists() && cached.length() > 0L) {
                        cached
                    } else {
                        withContext(Dispatchers.IO) { fileStore.download(task.imageUrl) }
                    }
                    if (file == null) {
                        repository.updateVecStatus(task.imageId, 2)
                        continue
                    }
                    val bytes = withContext(Dispatchers.Default) { fileStore.loadImageBytes(file) }
                    val vector: FloatArray? = if (bytes != null) config.embedImage(bytes) else null
                    if (vector != null) {
                        // Image vectors go in through addFlagged, while text vectors use add.
                        embedder.addFlagged(task.imageId, vector)
                        repository.updateVecStatus(task.imageId, 1)
                        sinceFlush++
                    } else {
                        repository.updateVecStatus(task.imageId, 2)
                    }
                    if (sinceFlush >= 20) {
                        embedder.flushToDisk()
                        sinceFlush = 0
                    }
                    publishState()
                }
            }
            // The final flush writes any adds left below the threshold of 20.
            embedder.flushToDisk()
            if (isTextIndexAllowed()) {
                val remaining = repository.getStatusCounts()
                if (remaining.pendingText == 0 && remaining.pendingImageVec == 0) {
                    textEnabled.value = false
                }
            }
        } catch (ex: Throwable) {
            Log.e("SearchIndexing", "GPU indexing worker error", ex)
            // The flush is wrapped in runCatching so a second error cannot hide the first, which
            // is then shown in the state.
            runCatching { embedder.flushToDisk() }
            stateFlow.update {
                it.copy(isModelInitializing = false, lastError = ex.message ?: ex.javaClass.simpleName)
            }
        } finally {
            textVectorWorking.set(false)
            imageVectorWorking.set(false)
            publishState()
        }
    }

    /**
     * Flushes vectors and publishes before suspending, so the paused state is on disk and visible;
     * it returns at once when not paused and resumes on the first false value.
     */
    private suspend fun waitWhilePaused() {
        if (paused.value) {
            embedder.flushToDisk()
            publishState()
            paused.first { !it }
        }
    }

    /**
     * Example: when the auto mode does not allow work at the current charging state, a true
     * textEnabled still allows it, but a true paused value wins over both.
     */
    internal fun isTextIndexAllowed(): Boolean {
        if (paused.value) return false
        return semanticAutoIndexMode.value.allows(charging.value) || textEnabled.value
    }

    internal fun isImageIndexAllowed(): Boolean {
        if (paused.value) return false
        return imageAutoIndexMode.value.allows(wifiConnected.value) || imageEnabled.value
    }

    /**
     * Pauses all indexing: sets paused, drops both manual runs and cancels any model download on
     * the scope. The paused collector then publishes state, and requestWork does nothing while
     * paused.
     */
    fun start() {
        paused.value = true
        textEnabled.value = false
        imageEnabled.value = false
        scope.launch { config.cancelDownload() }
    }

    /**
     * Records with an id of 0 or below are dropped; when no record is left, nothing is written or
     * signalled.
     */
    fun indexRecords(records: List<UniversalRecord>) {
        if (records.isEmpty()) return
        val payload = records.mapNotNullTo(ArrayList<RecordTextInput>()) { record ->
            if (record.id > 0L) toSearchEntry(record) else null
        }
        if (payload.isEmpty()) return
        repository.upsertRecords(payload)
        publishState()
        requestWork()
    }

    /**
     * Counts and allow checks are read before the update. The cache size sums only the plain files
     * directly inside fileStore.dir and stays 0 when the listing is null. Each total is pending
     * plus done plus failed; for example, 3 pending, 10 done and 1 failed give 14.
     */
    fun publishState() {
        val counts = repository.getStatusCounts()
        val textAllowed = isTextIndexAllowed()
        val imageAllowed = isImageIndexAllowed()
        stateFlow.update { current ->
            var diskBytes = 0L
            val files = fileStore.dir.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isFile) {
                        diskBytes += file.length()
                    }
                }
            }
            current.copy(
                isPaused = paused.value,
                autoIndexMode = semanticAutoIndexMode.value,
                isCharging = charging.value,
                isManualSemanticIndexing = textEnabled.value,
                imageAutoIndexMode = imageAutoIndexMode.value,
                isWifiConnected = wifiConnected.value,
                isManualImageIndexing = imageEnabled.value,
                isTextRunning = textAllowed && textVectorWorking.get(),
                isDownloadRunning = imageAllowed && downloadWorking.get(),
                isImageVecRunning = textAllowed && imageVectorWorking.get(),
                isBackfilling = !paused.value && backfillRunning.get(),
                activeBackend = config.engineStatus,
                pendingTextCount = counts.pendingText,
                doneTextCount = counts.doneText,
                failedTextCount = counts.failedText,
                totalTextCount = counts.pendingText + counts.doneText + counts.failedText,
                pendingDownloadCount = counts.pendingDownload,
                doneDownloadCount = counts.doneDownload,
                failedDownloadCount = counts.failedDownload,
                totalDownloadCount = counts.pendingDownload + counts.doneDownload + counts.failedDownload,
                doneOcrCount = counts.doneOcr,
                pendingOcrCount = counts.pendingOcr,
                pendingImageVecCount = counts.pendingImageVec,
                doneImageVecCount = counts.doneImageVec,
                failedImageVecCount = counts.failedImageVec,
                totalImageVecCount = counts.pendingImageVec + counts.doneImageVec + counts.failedImageVec,
                imageCacheSizeBytes = diskBytes,
                modelDownloadState = config.downloadStateFlow.value
            )
        }
    }

    /** Starts the model download unless the model is already on disk; a ready model wakes the workers. */
    fun ensureModelReady() {
        if (config.isModelDownloaded()) requestWork() else config.downloadModel()
    }

    /** Empties the record index, the vectors and the image cache, then indexes the stored records again. */
    fun clear() {
        // ResetIndexCoroutine is cast to a suspend lambda so it can be called inside launch, and
        // the backfill is requested only after it returns.
        @Suppress("UNCHECKED_CAST")
        val reset = ResetIndexCoroutine(this, null) as suspend CoroutineScope.() -> Unit
        scope.launch {
            reset()
            backfillSignal.trySend(Unit)
        }
    }

    /**
     * While paused this returns early; otherwise each signal is sent only when its worker is
     * allowed, and the conflated channels merge repeats.
     */
    fun requestWork() {
        if (paused.value) return
        if (isTextIndexAllowed()) textSignal.trySend(Unit)
        if (isImageIndexAllowed()) imageSignal.trySend(Unit)
    }

    companion object {
        /**
         * Puts the metadata text before the body, with a newline only after metadata that is
         * present. trim removes that newline when there is no body, so metadata alone comes back
         * without it.
         */
        fun buildSearchText(record: UniversalRecord): String {
            val metaTitle = RecordTextUtils.metadataText(record)
            val bodyText = RecordTextUtils.bodyText(record)
            return buildString {
                if (!metaTitle.isNullOrBlank()) {
                    append(metaTitle)
                    append('\n')
                }
                if (!bodyText.isNullOrBlank()) {
                    append(bodyText)
                }
            }.trim()
        }

        /**
         * Image URLs come from the parsed body and from the title_image and message_cover keys of
         * extraMetadata. Each source is wrapped in runCatching, so a parse failure drops only that
         * source's URLs.
         */
        fun toSearchEntry(record: UniversalRecord): RecordTextInput {
            return RecordTextInput(
                recordId = record.id,
                title = RecordTextUtils.title(record),
                author = record.authorName,
                bodyText = buildSearchText(record),
                imageUrls = run {
                    val urls = mutableSetOf<String>()
                    runCatching {
                        val bodyFormat = record.bodyFormat()
                        val document = ContentParser.parse(
                            record.content,
                            bodyFormat.renderingFormat,
                            bodyFormat.enableMath
                        )
                        val found = ArrayList<String>()
                        ContentImages.collect(found, document)
                        urls.addAll(found.mapNotNull { it.trim().takeIf { url -> url.startsWith("http://") || url.startsWith("https://") } })
                    }
                    runCatching {
                        val extra = record.extraMetadata
                        // A blank or "{}" value is skipped without parsing; keys whose value is
                        // not a JSON string are ignored.
                        if (!extra.isNullOrBlank() && extra != "{}") {
                            val obj = JsonParser.parseString(extra).asJsonObject
                            val htmlUrls = listOf("title_image", "message_cover")
                                .mapNotNull { key ->
                                    val value = obj.get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
                                        ?.asString?.trim().orEmpty()
                                    if (value.startsWith("http://") || value.startsWith("https://")) value else null
                                }
                            urls.addAll(htmlUrls)
                        }
                    }
                    // mutableSetOf keeps insertion order and drops duplicates, so body images come
                    // before metadata URLs and each URL appears once.
                    urls.toList()
                },
                captureTime = record.captureTime,
                platform = record.platform.let { p -> if (p.isBlank()) "unknown" else p },
                recordType = record.recordType,
                sourceApp = record.sourceApp.orEmpty()
            )
        }
    }
}
