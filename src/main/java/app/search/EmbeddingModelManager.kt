package app.search

import android.content.Context
import android.util.Log
import app.network.CoolapkMetadata
import app.settings2.SyncEvent
import com.google.ai.edge.litertlm.Backend
import com.google.ai.edge.litertlm.EmbeddingEngine
import com.google.ai.edge.litertlm.EmbeddingEngineConfig
import com.google.ai.edge.litertlm.InputData
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Owns one on-device embedding model file: it downloads the file into a ".part" file that can be
 * resumed, checks its size and SHA-256, then moves it into place. Progress is published through
 * downloadStateFlow. An EmbeddingEngine is built lazily and rebuilt whenever the settings
 * StateFlow holds a different SyncEvent instance. Engine work is serialized by inferenceMutex, and
 * download work by downloadMutex on an IO scope that close() cancels.
 */
class EmbeddingModelManager(
    private val context: Context,
    private val settings: StateFlow<SyncEvent>,
) : AutoCloseable {

    companion object {
        private const val TAG = "EmbeddingModelManager"
        const val MODEL_FILE_NAME = "embeddinggemma-2-text-vision-440m.litertlm"

        // A run or test points the download at a server on this machine, giving that file's size
        // and SHA-256 with it.
        val MODEL_DOWNLOAD_URL: String
            get() = System.getProperty("indexrecord.model.url")
                ?: "https://models.example/embeddinggemma-2-text-vision-440m.litertlm"
        /**
         * isModelDownloaded, verifyAndMove and the progress totals all compare against this size.
         * A system property overrides it, and a non-numeric property makes toLong throw on every
         * read.
         */
        val MODEL_SIZE_BYTES: Long get() = System.getProperty("indexrecord.model.size")?.toLong() ?: 387_710_976L
        val MODEL_SHA256: String
            get() = System.getProperty("indexrecord.model.sha256")
                ?: "92dcbea108899e5d6e30d919b0744f90d9967e80c67a4ab5503ac16d54f62eb0"
    }

    /**
     * The initial state comes from disk at construction time. A full-size model file gives READY.
     * Otherwise a non-empty part file gives PAUSED, with its length clamped to MODEL_SIZE_BYTES,
     * so a 500-byte part file reports 500 downloaded. Anything else gives NOT_DOWNLOADED.
     */
    private val downloadState = MutableStateFlow(
        if (isModelDownloaded()) {
            ModelDownloadState(
                status = DownloadStatus.READY,
                downloadedBytes = MODEL_SIZE_BYTES,
                totalBytes = MODEL_SIZE_BYTES,
            )
        } else {
            val partialBytes = getPartialFile().takeIf { it.exists() }?.length()
                ?.coerceIn(0L, MODEL_SIZE_BYTES)
                ?: 0L
            if (partialBytes > 0L) {
                ModelDownloadState(
                    status = DownloadStatus.PAUSED,
                    downloadedBytes = partialBytes,
                    totalBytes = MODEL_SIZE_BYTES,
                )
            } else {
                ModelDownloadState(
                    status = DownloadStatus.NOT_DOWNLOADED,
                    downloadedBytes = 0L,
                    totalBytes = MODEL_SIZE_BYTES,
                )
            }
        },
    )
    val downloadStateFlow: StateFlow<ModelDownloadState> = downloadState.asStateFlow()

    /**
     * Read and replaced under inferenceMutex everywhere except close(), which clears it directly.
     */
    private var engine: EmbeddingEngine? = null

    /**
     * Holds the settings value the current engine was built for. It is compared by reference, so
     * even an equal but newly emitted SyncEvent forces a rebuild.
     */
    @Volatile
    private var cachedState: SyncEvent? = null

    /**
     * Set only by the engine lifecycle paths, to UNINITIALIZED, READY_CPU or FAILED_CPU.
     */
    @Volatile
    var engineStatus: String = "UNINITIALIZED"
        private set

    /**
     * Non-null while a download is in flight. downloadModel uses it to reject a second start, and
     * its finally block clears it only if the field still holds the same instance.
     */
    @Volatile
    private var downloadCall: CoolapkMetadata? = null

    private val inferenceMutex = Mutex()

    /**
     * Serializes download coroutines, so a later one waits until the earlier one has finished
     * moving or cleaning up files. deleteModel takes this lock before inferenceMutex.
     */
    private val downloadMutex = Mutex()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(20L, TimeUnit.SECONDS)
        .readTimeout(60L, TimeUnit.SECONDS)
        .build()

    /**
     * Reflects only the model file on disk, not whether an engine has been initialized.
     */
    val isReady: Boolean get() = isModelDownloaded()

    @Volatile
    private var lastError: String? = null

    fun getLastError(): String? = lastError

    fun getLastStatus(): String? = lastStatus

    @Volatile
    @JvmField
    internal var lastStatus: String? = null

    /**
     * Stops an active download with PAUSE, so its part file stays for a later resume. It then
     * cancels every coroutine in scope and closes the engine without taking inferenceMutex; errors
     * from the engine close are swallowed.
     */
    override fun close() {
        downloadCall?.stop(DownloadAction.PAUSE)
        scope.cancel()
        runCatching {
            engine?.close()
        }
        engine = null
        cachedState = null
        engineStatus = "UNINITIALIZED"
    }

    /**
     * Returns true when an initialized engine exists for the current settings instance. Otherwise
     * it first closes any engine built for an older settings value. It returns false without an
     * error when the model file is absent or short, and else builds a CPU engine on the IO
     * dispatcher. Holding inferenceMutex throughout keeps embedTexts from seeing a half-built or
     * closing engine.
     */
    suspend fun ensureEngineReady(): Boolean {
        inferenceMutex.withLock {
            val value = settings.value
            val currentEngine = engine
            // Fast path: an engine exists, it is initialized, and it was built for the very same
            // settings object.
            if (currentEngine != null && currentEngine.isInitialized && cachedState === value) {
                return true
            }
            // An engine built for a stale settings object is discarded first, even if the rebuild
            // below then fails.
            if (currentEngine != null && cachedState !== value) {
                runCatching {
                    currentEngine.close()
                }
                engine = null
                cachedState = null
                engineStatus = "UNINITIALIZED"
            }
            // lastError is cleared so a missing model is not reported as an init failure.
            if (!isModelDownloaded()) {
                lastError = null
                return false
            }

            return withContext(Dispatchers.IO) {
                val modelFile = getModelFile()
                // Cache directory handed to the engine; deleteModel removes it recursively.
                val cacheFile = File(context.cacheDir, "litertlm-embedding-cache")
                cacheFile.mkdirs()

                // Returns the initialized engine together with the backend name, or null when initialization fails.
                fun createEngine(useGpu: Boolean): Pair<EmbeddingEngine, String>? {
                    val backendName = if (useGpu) "GPU" else "CPU"
                    val backend = if (useGpu) Backend.GPU() else Backend.CPU()
                    val visionBackend = if (useGpu) Backend.GPU() else Backend.CPU()
                    // Declared outside try so the catch can close an engine that was constructed
                    // but whose initialize() threw.
                    var created: EmbeddingEngine? = null
                    return try {
                        created = EmbeddingEngine(
                            EmbeddingEngineConfig(
                                modelPath = modelFile.absolutePath,
                                backend = backend,
                                visionBackend = visionBackend,
                                cacheDir = cacheFile.absolutePath,
                            ),
                        )
                        created.initialize()
                        created to backendName
                    } catch (e: Throwable) {
                        // The catch takes any Throwable, so Errors as well as exceptions end here.
                        // The message is kept for getLastError and the function yields null.
                        lastError = "$backendName init failed: ${e.message ?: e.javaClass.simpleName}"
                        Log.w(TAG, "EmbeddingEngine init failed for $backendName", e)
                        created?.let { runCatching { it.close() } }
                        null
                    }
                }

                // Only the CPU backend is used.
                val created = createEngine(useGpu = false)

                // The engine and the settings instance it was built for are recorded together, so
                // the fast path matches on the next call.
                if (created != null) {
                    engine = created.first
                    cachedState = value
                    engineStatus = "READY_CPU"
                    true
                } else {
                    engineStatus = "FAILED_CPU"
                    false
                }
            }
        }
    }

    /**
     * Closes the engine only when the settings object has changed since it was built. Unlike
     * ensureEngineReady, it never builds a new engine.
     */
    suspend fun closeStaleEngine() {
        inferenceMutex.withLock {
            val value = settings.value
            if (engine != null && cachedState !== value) {
                runCatching {
                    engine?.close()
                }
                engine = null
                cachedState = null
                engineStatus = "UNINITIALIZED"
            }
        }
    }

    /**
     * Builds a "title: … | text: …" prompt, with the title trimmed, cut to 120 chars, and replaced
     * by "none" when blank. A 1000-char body is sent first as its first 700 chars. If that yields
     * null, it is sent as 360 chars, then as 160, and the method returns null if all three fail.
     * Engine readiness is checked only once, before the loop.
     */
    suspend fun embedDocument(title: String, content: String): FloatArray? {
        if (!ensureEngineReady()) return null

        val cleanTitle = title.trim().take(120).ifBlank { "none" }
        val cleanContent = content.trim()
        // Retry with a shorter body when a longer one fails to embed.
        val contentLimits = intArrayOf(700, 360, 160)
        for (limit in contentLimits) {
            val body = buildString {
                append("title: ")
                append(cleanTitle)
                append(" | text: ")
                append(cleanContent.take(limit))
            }
            embedTexts(listOf(InputData.Text(body)))?.let { return it }
        }
        return null
    }

    /**
     * An empty byte array is rejected before any engine work.
     */
    suspend fun embedImage(imageData: ByteArray): FloatArray? {
        if (imageData.isEmpty()) return null
        if (!ensureEngineReady()) return null
        return embedTexts(listOf(InputData.Image(imageData)))
    }

    /**
     * The query is trimmed and cut to 300 chars before the empty check. It is then wrapped in a
     * search-query prefix that differs from the document prefix used by embedDocument.
     */
    suspend fun embedQuery(query: String): FloatArray? {
        val cleanQuery = query.trim().take(300)
        if (cleanQuery.isEmpty()) return null
        if (!ensureEngineReady()) return null
        val prompt = "task: search query | query: $cleanQuery"
        return embedTexts(listOf(InputData.Text(prompt)))
    }

    /**
     * Runs the computation on Dispatchers.Default while holding inferenceMutex, so it cannot
     * overlap an engine close or rebuild. It returns null when the engine was cleared after
     * ensureEngineReady returned. The EmbeddingComputation instance is cast to a suspend block and
     * passed to withContext.
     */
    private suspend fun embedTexts(inputs: List<InputData>): FloatArray? {
        inferenceMutex.withLock {
            val currentEngine = engine ?: return null
            @Suppress("UNCHECKED_CAST")
            val computation = EmbeddingComputation(currentEngine, inputs, this, null) as suspend CoroutineScope.() -> FloatArray?
            return withContext(Dispatchers.Default, computation)
        }
    }

    /**
     * Returns at once if a download is already active. Otherwise it resumes from the part file
     * with an HTTP Range header, then appends to or restarts the file depending on whether the
     * server answers 206. After publishing progress it verifies and moves the file. A stop seen on
     * the handle ends as a CancellationException and is mapped to a state through the handle's
     * stopAction.
     */
    fun downloadModel() {
        if (downloadCall != null) return

        // Assigned before launching, so a second call made right away already sees a download in
        // flight.
        val downloadCall = CoolapkMetadata()
        this.downloadCall = downloadCall
        val publishState: (ModelDownloadState) -> Unit = { state ->
            downloadState.value = state
        }

        scope.launch {
            downloadMutex.withLock {
                try {
                    val target = getModelFile()
                    val partial = getPartialFile()
                    // A part file longer than the model cannot be valid, so it is dropped and the
                    // start offset never exceeds the size.
                    if (partial.exists() && partial.length() > MODEL_SIZE_BYTES) {
                        partial.delete()
                    }

                    var startOffset = if (partial.exists()) partial.length() else 0L
                    var lastPersistedBytes = startOffset
                    // A complete part file is verified without any request. If the hash fails,
                    // verifyAndMove deletes the file and the download restarts from zero.
                    if (startOffset == MODEL_SIZE_BYTES) {
                        if (verifyAndMove(partial, target)) {
                            return@withLock
                        }
                        startOffset = 0L
                        lastPersistedBytes = 0L
                    }

                    publishState(
                        ModelDownloadState(
                            status = DownloadStatus.DOWNLOADING,
                            downloadedBytes = startOffset,
                            totalBytes = MODEL_SIZE_BYTES,
                        ),
                    )

                    val requestBuilder = Request.Builder().url(MODEL_DOWNLOAD_URL)
                    // For example, 1000000 bytes already on disk sends "bytes=1000000-".
                    if (startOffset > 0L) {
                        requestBuilder.header("Range", "bytes=$startOffset-")
                    }

                    val call = httpClient.newCall(requestBuilder.build())
                    // Stored on the handle so the in-flight call can be reached from it.
                    downloadCall.callRef.set(call)
                    call.execute().use { response ->
                        if (response.code == 416) {
                            partial.delete()
                            throw IOException("Range mismatch (HTTP 416), please retry")
                        }
                        if (!response.isSuccessful) {
                            throw IOException("HTTP ${response.code}")
                        }

                        // Only a 206 answer to a range request continues the file. Any other
                        // success to a range request carries the whole body, so the old part is
                        // deleted and counting restarts at 0.
                        val append = response.code == 206 && startOffset > 0L
                        if (!append && startOffset > 0L) {
                            partial.delete()
                            lastPersistedBytes = 0L
                        }

                        val body = response.body ?: throw IOException("Empty response body")
                        // Total used for progress. On 206 it is the offset plus the body length,
                        // so offset 100 and body 900 give 1000. On a full reply it is the body
                        // length, and when the length is unknown (-1 or 0) it falls back to
                        // MODEL_SIZE_BYTES.
                        val totalBytes = when {
                            append && body.contentLength() > 0L -> startOffset + body.contentLength()
                            !append && body.contentLength() > 0L -> body.contentLength()
                            else -> MODEL_SIZE_BYTES
                        }

                        // Starts at the offset when appending, or at 0 after a restart.
                        var downloaded = lastPersistedBytes

                        // Progress is published at most every 256 KiB or every 150 ms.
                        val persistEveryBytes = 256L * 1024L
                        var lastEmitTime = System.currentTimeMillis()
                        body.byteStream().use { input ->
                            FileOutputStream(partial, append).use { output ->
                                val buffer = ByteArray(64 * 1024)
                                while (true) {
                                    // The stop flag is polled between reads of up to 64 KiB.
                                    // Flushed bytes stay in the part file so a paused download can
                                    // resume from them.
                                    if (downloadCall.stopped.get()) {
                                        output.flush()
                                        throw CancellationException("Download stopped by user")
                                    }
                                    val read = input.read(buffer)
                                    if (read == -1) break
                                    output.write(buffer, 0, read)
                                    downloaded += read
                                    val now = System.currentTimeMillis()
                                    // Here lastPersistedBytes marks only the last emission. For
                                    // example, four 64 KiB reads add 256 KiB and emit, unless 150
                                    // ms passed first.
                                    val shouldEmit = downloaded - lastPersistedBytes >= persistEveryBytes ||
                                        now - lastEmitTime >= 150L
                                    if (shouldEmit) {
                                        lastPersistedBytes = downloaded
                                        lastEmitTime = now
                                        publishState(
                                            ModelDownloadState(
                                                status = DownloadStatus.DOWNLOADING,
                                                downloadedBytes = downloaded,
                                                totalBytes = totalBytes,
                                            ),
                                        )
                                    }
                                }
                                // Forces the written bytes to storage before hashing and renaming.
                                output.fd.sync()
                            }
                        }
                    }

                    // Catches a stop that arrived after the last read, so a stopped download is
                    // never verified or moved.
                    if (downloadCall.stopped.get()) {
                        throw CancellationException("Download stopped by user")
                    }

                    if (!verifyAndMove(partial, target)) {
                        throw IOException("Model SHA-256 verification failed")
                    }
                } catch (_: CancellationException) {
                    // The handle's stopAction decides the result: CANCEL deletes the part file,
                    // while any other action keeps it for resuming.
                    resetDownloadState(downloadCall.stopAction)
                } catch (e: Exception) {
                    // Failures such as HTTP errors, I/O errors or a hash mismatch are kept for
                    // getLastError, then state is reset the same way as for a stop.
                    lastError = "Model download failed: ${e.message ?: e.javaClass.simpleName}"
                    Log.w(TAG, "Model download failed", e)
                    resetDownloadState(downloadCall.stopAction)
                } catch (e: Throwable) {
                    // Any other Throwable is treated as a pause, so the part file is kept.
                    resetDownloadState(DownloadAction.PAUSE)
                } finally {
                    // Clears the field only if no newer download has replaced this handle.
                    if (this@EmbeddingModelManager.downloadCall === downloadCall) {
                        this@EmbeddingModelManager.downloadCall = null
                    }
                }
            }
        }
    }

    /**
     * With no download running, it still recomputes state from the part file, so a leftover
     * DOWNLOADING state turns into PAUSED or NOT_DOWNLOADED.
     */
    fun pauseDownload() {
        downloadCall?.stop(DownloadAction.PAUSE)
        if (downloadCall == null) {
            resetDownloadState(DownloadAction.PAUSE)
        }
    }

    /**
     * Deletes the part file and publishes NOT_DOWNLOADED immediately, without waiting for the
     * download coroutine to observe the stop.
     */
    fun cancelDownload() {
        downloadCall?.stop(DownloadAction.CANCEL)
        getPartialFile().delete()
        downloadState.value = ModelDownloadState(
            status = DownloadStatus.NOT_DOWNLOADED,
            downloadedBytes = 0L,
            totalBytes = MODEL_SIZE_BYTES,
        )
    }

    /**
     * Cancels any download, then waits on downloadMutex for it to finish and on inferenceMutex so
     * no embedding runs. Only then does it close the engine and delete the model file, the part
     * file and the engine cache directory.
     */
    suspend fun deleteModel() {
        cancelDownload()
        downloadMutex.withLock {
            inferenceMutex.withLock {
                withContext(Dispatchers.IO) {
                    engine?.close()
                    engine = null
                    cachedState = null
                    engineStatus = "UNINITIALIZED"
                    getModelFile().delete()
                    getPartialFile().delete()
                    File(context.cacheDir, "litertlm-embedding-cache").deleteRecursively()
                }
            }
            downloadState.value = ModelDownloadState(
                status = DownloadStatus.NOT_DOWNLOADED,
                downloadedBytes = 0L,
                totalBytes = MODEL_SIZE_BYTES,
            )
        }
    }

    /**
     * CANCEL deletes the part file and reports NOT_DOWNLOADED. Any other action keeps the file and
     * reports PAUSED with its clamped length, or NOT_DOWNLOADED when the file is empty or missing.
     */
    private fun resetDownloadState(action: DownloadAction) {
        when (action) {
            DownloadAction.CANCEL -> {
                getPartialFile().delete()
                downloadState.value = ModelDownloadState(
                    status = DownloadStatus.NOT_DOWNLOADED,
                    downloadedBytes = 0L,
                    totalBytes = MODEL_SIZE_BYTES,
                )
            }

            else -> {
                val downloadedBytes = getPartialFile().takeIf { it.exists() }?.length()
                    ?.coerceIn(0L, MODEL_SIZE_BYTES)
                    ?: 0L
                downloadState.value = ModelDownloadState(
                    status = if (downloadedBytes > 0L) DownloadStatus.PAUSED else DownloadStatus.NOT_DOWNLOADED,
                    downloadedBytes = downloadedBytes,
                    totalBytes = MODEL_SIZE_BYTES,
                )
            }
        }
    }

    /**
     * Deletes the part file and returns false when its length differs from MODEL_SIZE_BYTES or its
     * SHA-256 does not match. Otherwise it replaces the target, publishing VERIFYING and then
     * READY.
     */
    private fun verifyAndMove(partial: File, target: File): Boolean {
        if (!partial.exists() || partial.length() != MODEL_SIZE_BYTES) {
            partial.delete()
            return false
        }

        downloadState.value = ModelDownloadState(
            status = DownloadStatus.VERIFYING,
            downloadedBytes = MODEL_SIZE_BYTES,
            totalBytes = MODEL_SIZE_BYTES,
        )

        val hash = MessageDigest.getInstance("SHA-256")
        partial.inputStream().use { input ->
            val buffer = ByteArray(256 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read <= 0) break
                hash.update(buffer, 0, read)
            }
        }

        // Two lowercase hex digits per byte, compared case-insensitively with the expected hash.
        val actualSha = hash.digest().joinToString("") { "%02x".format(it) }
        if (!actualSha.equals(MODEL_SHA256, ignoreCase = true)) {
            Log.w(TAG, "SHA-256 mismatch: expected=$MODEL_SHA256 actual=$actualSha")
            partial.delete()
            return false
        }

        if (target.exists()) {
            target.delete()
        }
        // renameTo can fail, for example across file systems, so the bytes are copied and the part
        // file deleted instead.
        if (!partial.renameTo(target)) {
            partial.copyTo(target)
            partial.delete()
        }

        downloadState.value = ModelDownloadState(
            status = DownloadStatus.READY,
            downloadedBytes = MODEL_SIZE_BYTES,
            totalBytes = MODEL_SIZE_BYTES,
        )
        return true
    }

    /**
     * Checks size only; the hash is checked once, at download time.
     */
    fun isModelDownloaded(): Boolean {
        val file = getModelFile()
        return file.exists() && file.length() == MODEL_SIZE_BYTES
    }

    /**
     * Both file getters create filesDir/models on every call, so callers never need to create it
     * themselves.
     */
    private fun getModelFile(): File {
        val dir = File(context.filesDir, "models").apply { mkdirs() }
        return File(dir, MODEL_FILE_NAME)
    }

    private fun getPartialFile(): File {
        val dir = File(context.filesDir, "models").apply { mkdirs() }
        return File(dir, "$MODEL_FILE_NAME.part")
    }

}
