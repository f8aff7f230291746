package app.search

import android.content.Context
import app.stats.trimImageCache
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * The index's image cache: each image URL is kept under the hash of the URL, the folder is trimmed
 * to the limit the settings give, and OCR reads the cached files.
 */
class ModelProvider(context: Context, private val limitBytes: () -> Long) {
    val dir = File(context.cacheDir, "search_images")

    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20L, TimeUnit.SECONDS)
        .readTimeout(60L, TimeUnit.SECONDS)
        .build()

    fun fileFor(url: String): File {
        val hash = MessageDigest.getInstance("SHA-256").digest(url.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        return File(dir, "$hash.img")
    }

    suspend fun download(url: String): File? = ImageDownloader(url, this).download()

    /** The file just cached, if any, is kept even when it alone passes the limit. */
    fun onFileCached(file: File?) {
        trimImageCache(dir, limitBytes(), file)
    }

    fun loadImageBytes(file: File): ByteArray? = runCatching { file.readBytes() }.getOrNull()

    fun ocrImage(file: File): String? = ImageTextRecognizer.recognize(file)

    /** Empties the image cache. */
    fun reset() {
        dir.listFiles()?.forEach { it.delete() }
    }
}
