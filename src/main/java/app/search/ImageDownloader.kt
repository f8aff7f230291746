/*
 * Downloads an http or https image into a cache directory and returns the file, or null when the
 * URL, response or size is rejected. A non-empty cached file is reused at once. Otherwise the body
 * streams into a temporary file, which is moved onto the target and reported to the cache. At most
 * three attempts are made, and only 429, 5xx and I/O errors lead to another try.
 */
package app.search

import android.util.Log
import kotlinx.coroutines.delay
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * 15 × 1024 × 1024 bytes, checked against both the declared length and the bytes actually read.
 */
private const val MAX_IMAGE_BYTES = 15_728_640L

internal class ImageDownloader(
    private val rawUrl: String,
    private val cache: ModelProvider,
) {
    suspend fun download(): File? {
        val validatedUrl = rawUrl.trim().toString()
        if (!validatedUrl.startsWith("http://") && !validatedUrl.startsWith("https://")) return null
        cache.dir.mkdirs()
        val target = cache.fileFor(validatedUrl)
        if (target.exists() && target.length() > 0) {
            runCatching { target.setLastModified(System.currentTimeMillis()) }
            return target
        }
        val temp = File(cache.dir, target.name + ".tmp")
        repeat(3) { attempt ->
            var retry = true
            try {
                val request = Request.Builder().url(validatedUrl).method("GET", null).build()
                // use is inline, so each return null inside it leaves download itself; the
                // lambda's value says whether to retry.
                retry = cache.client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        Log.w("ImageSearchProcessor", "Image download HTTP ${response.code} (attempt ${attempt + 1}) for $validatedUrl")
                        // Only rate limiting and server errors are worth another attempt
                        if (response.code != 429 && response.code < 500) return null
                        return@use true
                    }
                    val body = response.body ?: return null
                    val length = body.contentLength()
                    // contentLength is -1 when unknown, which passes this check; the read loop
                    // still enforces the limit.
                    if (length > MAX_IMAGE_BYTES) {
                        Log.w("ImageSearchProcessor", "Image too large ($length bytes) for $validatedUrl")
                        return null
                    }
                    body.byteStream().use { input ->
                        temp.outputStream().use { output ->
                            val buffer = ByteArray(16_384)
                            var total = 0L
                            while (true) {
                                val read = input.read(buffer)
                                if (read <= 0) break
                                total += read
                                if (total > MAX_IMAGE_BYTES) {
                                    temp.delete()
                                    return null
                                }
                                output.write(buffer, 0, read)
                            }
                        }
                    }
                    false
                }
                if (!retry) {
                    if (temp.length() <= 0L) {
                        temp.delete()
                        return null
                    }
                    // The old target is removed first; if the rename still fails, the file is
                    // copied and the temporary file deleted.
                    if (target.exists()) target.delete()
                    if (!temp.renameTo(target)) {
                        temp.copyTo(target)
                        temp.delete()
                    }
                    runCatching { target.setLastModified(System.currentTimeMillis()) }
                    cache.onFileCached(target)
                    return target
                }
            } catch (error: IOException) {
                runCatching { temp.delete() }
                Log.w("ImageSearchProcessor", "Failed to download image (attempt ${attempt + 1}): $validatedUrl", error)
                // Attempt index 2 is the third and last, so it gives up instead of retrying.
                if (attempt >= 2) return null
                retry = true
            } catch (error: Throwable) {
                runCatching { temp.delete() }
                Log.w("ImageSearchProcessor", "Failed to download image: $validatedUrl", error)
                return null
            }
            // With this backoff, the wait is 600 ms after the first attempt and 1200 ms after the
            // second; the third falls through to null.
            if (retry && attempt < 2) delay((attempt + 1) * 600L)
        }
        return null
    }
}
