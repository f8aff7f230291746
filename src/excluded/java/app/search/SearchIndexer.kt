package app.search

import android.content.Context
import android.util.Log
import app.concurrent.CancelHandle
import app.content.ContentParser
import app.images.ContentImages
import app.metadata.PlatformMetadata
import app.metadata.RecordSources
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
    private val repository: RecordIndexDatabase,
    private val embedder: UsearchIndex,
    private val config: EmbeddingModelManager,
    private val fileStore: ModelProvider,
    private val textFlow: StateFlow<ChargingCondition>,
    private val textActive: StateFlow<Boolean>,
    private val imageFlow: StateFlow<ImageIndexMode>,
    private val imageActive: StateFlow<Boolean>,
    private val cpuGranted: StateFlow<Boolean>,
    private val gpuGranted: StateFlow<Boolean>
) {
    /**
     * SupervisorJob keeps one failed worker or collector from cancelling the others. Blocking
     * database and file calls run on the IO dispatcher.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Conflated channels hold at most one pending signal, so a burst of requestWork calls becomes
     * a single extra pass instead of a queue of them.
     */
    private val backfillSignal: Channel<Unit> = Channel(Channel.CONFLATED)
    private val textSignal: Channel<Unit> = Channel(Channel.CONFLATED)
    private val imageSignal: Channel<Unit> = Channel(Channel.CONFLATED)
    private val paused: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val textEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val imageEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val stateFlow: MutableStateFlow<SearchUiState> = MutableStateFlow(SearchUiState())
    val state: StateFlow<SearchUiState> = stateFlow.asStateFlow()
    private val backfillRunning: AtomicBoolean = AtomicBoolean(false)
    private val imageWorking: AtomicBoolean = AtomicBoolean(false)
    private val gpuWorking: AtomicBoolean = AtomicBoolean(false)
    private val textWorking: AtomicBoolean = AtomicBoolean(false)
    private val imageLimiter: Semaphore = Semaphore(3)
    private val textLimiter: Semaphore = Semaphore(2)

    init {
        publishState()
        scope.launch { backfill() }
        // Each consumer handles one signal at a time, so runGpuWorker never overlaps itself and
        // processImages never overlaps itself.
        scope.launch { for (signal in textSignal) runGpuWorker() }
        scope.launch { for (signal in imageSignal) processImages() }
        // A StateFlow hands its current value to a new collector at once, so each of these
        // collectors also runs one publish and request at startup.
        scope.launch { paused.collect { publishState(); requestWork() } }
        scope.launch { textFlow.collect { publishState(); requestWork() } }
        scope.launch { textActive.collect { publishState(); requestWork() } }
        scope.launch { imageFlow.collect { publishState(); requestWork() } }
        scope.launch { imageActive.collect { publishState(); requestWork() } }
        scope.launch { cpuGranted.collect { publishState(); requestWork() } }
        scope.launch { gpuGranted.collect { publishState(); requestWork() } }
    }

    private suspend fun backfill() {
        backfillRunning.set(true)
        publishState()
        try {
            val box = store.boxFor(UniversalRecord::class.java)
            waitWhilePaused()
            while (true) {
                // Every id returned here is given a platform, and missing records get "deleted".
                // The loop counts on the next query no longer returning those ids, otherwise it
                // would never end.
                val ids = repository.findRecordIdsWithoutPlatform()
                if (ids.isEmpty()) break
                val byId = box.get(ids).associateBy { it.id }
                val updates = ArrayList<RecordMetadataUpdate>(ids.size)
                for (id in ids) {
                    val record = byId[id]
                    if (record != null) {
                        val platform: String = if (record.platform.isBlank()) "unknown" else record.platform
                        updates.add(
                            RecordMetadataUpdate(
                                platform, record.recordType, RecordSources.sourceOf(
                                    record
                                ), id, record.captureTime
                            )
                        )
                    } else {
                        updates.add(RecordMetadataUpdate("deleted", "", "", id, 0L))
                    }
                }
                repository.updateRecordMeta(updates)
                waitWhilePaused()
            }
            // Records inserted during paging get higher ids and push later pages down by one row
            // each, so some rows are seen twice. Adding each id to this set makes the repeat get
            // skipped.
            val existingIds = repository.loadAllRecordIds()
            val query = box.query().orderDesc(UniversalRecord_.id).build()
            var offset: Long = 0L
            try {
                waitWhilePaused()
                while (true) {
                    // Pages hold 200 records, newest id first. The offset moves by the real page
                    // size, so the last short page is handled too.
                    val page = query.find(offset, 200L)
                    if (page.isEmpty()) break
                    val batch = ArrayList<RecordTextInput>(page.size)
                    for (record in page) {
                        if (!existingIds.contains(record.id)) {
                            batch.add(toSearchEntry(record))
                            existingIds.add(record.id)
                        }
                    }
                    if (batch.isNotEmpty()) {
                        repository.upsertRecords(batch)
                        publishState()
                        requestWork()
                    }
                    offset += page.size.toLong()
                    waitWhilePaused()
                }
            } finally {
                // The query is closed even when paging fails or is cancelled.
                query.close()
            }
            // Records of type question or subject are rebuilt and upserted on every backfill, even
            // when they are already indexed.
            val placeholder =
                box.query(UniversalRecord_.recordType.equal("question").or(UniversalRecord_.recordType.equal("subject")))
                    .build().find()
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

    private suspend fun processImages() {
        if (!isImageIndexAllowed()) return
        textWorking.set(true)
        publishState()
        try {
            while (isImageIndexAllowed()) {
                val tasks = repository.findOcrTasks()
                if (tasks.isEmpty()) break
                // coroutineScope waits for the whole batch before fetching the next one. The
                // semaphore allows at most 3 process calls at once. If one task fails, its
                // siblings are cancelled and the error reaches the catch below.
                coroutineScope {
                    for (task in tasks) {
                        launch { imageLimiter.withPermit { fileStore.process(task) } }
                    }
                }
            }
        } catch (ex: Throwable) {
            Log.e("SearchIndexing", "Image download/OCR pool error", ex)
            stateFlow.update { it.copy(errorMessage = ex.message ?: ex.javaClass.simpleName) }
        } finally {
            textWorking.set(false)
            // Manual enables are cleared only when both of their pending counts reach zero.
            val counts = repository.getCounts()
            // Manual runs end once nothing is left for them
            if (imageEnabled.value && counts.ocrPending == 0 && counts.imagePending == 0) {
                imageEnabled.value = false
            }
            if (textEnabled.value && counts.textPending == 0 && counts.vecPending == 0) {
                textEnabled.value = false
            }
            publishState()
        }
    }

    private suspend fun runGpuWorker() {
        try {
            if (!isTextIndexAllowed()) return
            // Without a downloaded model the manual text run is turned off rather than left
            // waiting.
            if (!config.isModelDownloaded()) {
                textEnabled.value = false
                return
            }
            val counts = repository.getCounts()
            if (counts.textPending == 0 && counts.vecPending == 0) {
                textEnabled.value = false
                return
            }
            stateFlow.update { it.copy(checkingModel = true) }
            val ready = config.prepareEngine()
            stateFlow.update {
                it.copy(
                    checkingModel = false,
                    engineInfo = config.engineInfo,
                    errorMessage = if (!ready) config.engineError else null
                )
            }
            // The condition is checked again because preparing the engine can take long enough for
            // a pause or a setting change to happen.
            if (!ready || !isTextIndexAllowed()) return

            val box = store.boxFor(UniversalRecord::class.java)
            var sinceFlush = 0
            while (true) {
                if (!isTextIndexAllowed()) break

                // Text vectors are taken 25 ids at a time. Each pass of the outer loop tries text
                // first and only falls through to images when no text is pending.
                val batch = repository.findRecordIdsPendingVec(25)
                if (batch.isNotEmpty()) {
                    imageWorking.set(true)
                    gpuWorking.set(false)
                    publishState()
                    val byId = box.get(batch).associateBy { it.id }
                    var processed = 0
                    for (recordId in batch) {
                        if (!isTextIndexAllowed()) break
                        val record = byId[recordId]
                        // A record that no longer exists is marked 2, the same status used when no
                        // vector is produced, so it is not returned as pending again.
                        if (record == null) {
                            repository.updateVecStatus(recordId, 2)
                            processed++
                            continue
                        }
                        val title = RecordTextUtils.title(
                            record,
                            PlatformMetadata(record.extraMetadata, record.platform)
                        )
                        val text = buildSearchText(record)
                        val vector: FloatArray? =
                            if (title.isBlank() && text.isBlank()) null else config.encodeText(title, text)
                        if (vector != null) {
                            embedder.addTextVector(recordId, vector)
                            repository.updateVecStatus(recordId, 1)
                            sinceFlush++
                        } else {
                            repository.updateVecStatus(recordId, 2)
                        }
                        // One counter covers text and image vectors across batches. The index is
                        // flushed after every 20 vectors added, so a crash loses at most 19.
                        if (sinceFlush >= 20) {
                            embedder.flushToDisk()
                            sinceFlush = 0
                        }
                        // processed + 1 counts from 1, so progress is published after records 5,
                        // 10, 15 and so on.
                        if ((processed + 1) % 5 == 0) {
                            publishState()
                        }
                        processed++
                    }
                    publishState()
                    // After a text batch the loop goes back to the text queue before it looks at
                    // any image.
                    continue
                }

                imageWorking.set(false)
                // Only tasks with downloadStatus 1 are encoded here.
                val tasks = repository.findImagesPendingDownload().filter { it.downloadStatus == 1 }
                if (tasks.isEmpty()) break
                gpuWorking.set(true)
                publishState()
                for (task in tasks) {
                    // Text records take priority over image tasks
                    if (!isTextIndexAllowed() || repository.findRecordIdsPendingVec(1).isNotEmpty()) break
                    val cached = fileStore.fileFor(task.url)
                    // A zero-length cached file is treated as missing and downloaded again.
                    val file: File? = if (cached.exists() && cached.length() > 0L) {
                        cached
                    } else {
                        withContext(Dispatchers.IO) { fileStore.download(task.url) }
                    }
                    // A failed download marks the task 2 so it is not retried in this loop.
                    if (file == null) {
                        repository.updateImageTaskStatus(task.id, 2)
                        continue
                    }
                    val bytes = withContext(Dispatchers.Default) { fileStore.loadImageBytes(file) }
                    val vector: FloatArray? = if (bytes != null) config.encodeImage(bytes) else null
                    if (vector != null) {
                        embedder.addImageVector(task.id, vector)
                        repository.updateImageTaskStatus(task.id, 1)
                        sinceFlush++
                    } else {
                        repository.updateImageTaskStatus(task.id, 2)
                    }
                    if (sinceFlush >= 20) {
                        embedder.flushToDisk()
                        sinceFlush = 0
                    }
                    publishState()
                }
            }
            // The final flush covers vectors added since the last 20-vector flush.
            embedder.flushToDisk()
            if (isTextIndexAllowed()) {
                val remaining = repository.getCounts()
                if (remaining.textPending == 0 && remaining.vecPending == 0) {
                    textEnabled.value = false
                }
            }
        } catch (ex: Throwable) {
            Log.e("SearchIndexing", "GPU indexing worker error", ex)
            // runCatching keeps a failing flush from hiding the original error.
            runCatching { embedder.flushToDisk() }
            stateFlow.update {
                it.copy(checkingModel = false, errorMessage = ex.message ?: ex.javaClass.simpleName)
            }
        } finally {
            imageWorking.set(false)
            gpuWorking.set(false)
            publishState()
        }
    }

    /**
     * The index is flushed before suspending, so progress is saved for as long as the pause lasts.
     * first suspends until paused turns false.
     */
    private suspend fun waitWhilePaused() {
        if (paused.value) {
            embedder.flushToDisk()
            publishState()
            paused.first { !it }
        }
    }

    /**
     * Pause always wins. Otherwise the configured condition or a manual enable is enough.
     */
    private fun isTextIndexAllowed(): Boolean {
        if (paused.value) return false
        return textFlow.value.allows(textActive.value) || textEnabled.value
    }

    private fun isImageIndexAllowed(): Boolean {
        if (paused.value) return false
        return imageFlow.value.allows(imageActive.value) || imageEnabled.value
    }

    /**
     * Setting paused wakes the paused collector, and its requestWork call returns early.
     */
    fun start() {
        paused.value = true
        textEnabled.value = false
        imageEnabled.value = false
        scope.launch { config.cancelDownload() }
    }

    fun indexRecords(records: List<UniversalRecord>) {
        if (records.isEmpty()) return
        // Records with id 0 or less have not been stored in ObjectBox, so they are dropped.
        val payload = records.mapNotNullTo(ArrayList<RecordTextInput>()) { record ->
            if (record.id > 0L) toSearchEntry(record) else null
        }
        if (payload.isEmpty()) return
        repository.upsertRecords(payload)
        publishState()
        requestWork()
    }

    private fun publishState() {
        val counts = repository.getCounts()
        val textAllowed = isTextIndexAllowed()
        val imageAllowed = isImageIndexAllowed()
        stateFlow.update { current ->
            var diskBytes = 0L
            val files = fileStore.modelDir.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isFile) {
                        diskBytes += file.length()
                    }
                }
            }
            current.copy(
                paused = paused.value,
                textCondition = textFlow.value,
                textActive = textActive.value,
                textEnabled = textEnabled.value,
                imageMode = imageFlow.value,
                imageActive = imageActive.value,
                imageEnabled = imageEnabled.value,
                imageWorking = textAllowed && imageWorking.get(),
                textWorking = imageAllowed && textWorking.get(),
                gpuWorking = textAllowed && gpuWorking.get(),
                backfillRunning = !paused.value && backfillRunning.get(),
                engineInfo = config.engineInfo,
                textPending = counts.textPending,
                textIndexed = counts.textIndexed,
                textFailed = counts.textFailed,
                textTotal = counts.textPending + counts.textIndexed + counts.textFailed,
                ocrPending = counts.ocrPending,
                ocrDone = counts.ocrDone,
                ocrFailed = counts.ocrFailed,
                ocrTotal = counts.ocrPending + counts.ocrDone + counts.ocrFailed,
                imageDownloaded = counts.imageDownloaded,
                imagePending = counts.imagePending,
                vecPending = counts.vecPending,
                vecDone = counts.vecDone,
                vecFailed = counts.vecFailed,
                imageTotal = counts.ocrPending + counts.ocrDone + counts.ocrFailed,
                totalBytes = diskBytes,
                downloadState = config.downloadStateFlow.value
            )
        }
    }

    fun ensureModelReady() {
        val mgr = config
        val onReady: () -> Unit = { requestWork() }
        if (mgr.isModelDownloaded()) {
            // An existing model is reported as READY with fixed size figures, and no download
            // starts.
            mgr.downloadState.value = ModelDownloadState(
                downloadStatus = DownloadStatus.READY,
                modelSizeBytes = 387710976L,
                bytesDownloaded = 387710976L,
                estimatedMemoryGB = 8
            )
            onReady()
        } else {
            val current = mgr.downloadHandle
            // Start a new download only if none is running
            if (current == null || current.cancelled.get()) {
                var job: Job? = null
                val handle = CancelHandle { job?.cancel() }
                // The handle is stored before launching, so a second call finds it and does not
                // start a parallel download.
                mgr.downloadHandle = handle
                job = mgr.scope.launch { mgr.download(handle, onReady) }
            }
        }
    }

    fun requestWork() {
        // trySend on a conflated channel never suspends. An unread signal is just replaced.
        if (paused.value) return
        if (isTextIndexAllowed()) textSignal.trySend(Unit)
        if (isImageIndexAllowed()) imageSignal.trySend(Unit)
    }

    companion object {
        fun buildSearchText(record: UniversalRecord): String {
            val meta = PlatformMetadata(record.extraMetadata, record.platform)
            val metaTitle = RecordTextUtils.metadataText(record, meta)
            val bodyText = RecordTextUtils.bodyText(record)
            // Metadata text comes first, then the body. trim drops the trailing newline when the
            // body is blank.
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

        fun toSearchEntry(record: UniversalRecord): RecordTextInput {
            val meta = PlatformMetadata(record.extraMetadata, record.platform)
            return RecordTextInput(
                recordId = record.id,
                title = RecordTextUtils.title(record, meta),
                author = record.authorName,
                text = buildSearchText(record),
                imageUrls = run {
                    // A linked set removes URLs found in both the body and the metadata and keeps
                    // first-seen order.
                    val urls = mutableSetOf<String>()
                    // A parse failure drops all body URLs, because they are added only after
                    // collection finishes. Metadata URLs are still tried below.
                    runCatching {
                        val bodyFormat = record.bodyFormat()
                        val document = ContentParser.parse(
                            record.content,
                            bodyFormat.renderingFormat,
                            bodyFormat.enableMath
                        )
                        val found = ArrayList<String>()
                        ContentImages.collect(found, document)
                        // Only absolute http and https URLs are kept. Relative or other schemes
                        // are skipped.
                        urls.addAll(found.mapNotNull { it.trim().takeIf { url -> url.startsWith("http://") || url.startsWith("https://") } })
                    }
                    runCatching {
                        val extra = record.extraMetadata
                        // Blank metadata and an empty JSON object are skipped without parsing.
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
                    urls.toList()
                },
                captureTime = record.captureTime,
                platform = record.platform.let { p -> if (p.isBlank()) "unknown" else p },
                recordType = record.recordType,
                sourceApp = RecordSources.sourceOf(record)
            )
        }
    }
}
