/*
 * Wraps a native usearch vector index that is kept in a single file and holds 768-dimension
 * vectors compared by cosine distance in f16. The constructor reopens the saved index, or creates
 * an empty one if it cannot. Adds take the write lock and set dirty. search runs under the read
 * lock and returns only keys tagged by addFlagged, with the tag cleared. flushToDisk and close
 * save dirty data through a temporary file. close also frees the native handle, after which a
 * later add reopens the index from the file.
 */
package app.search

import com.dalvalor.indexrecord.search.UsearchNative
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read

class UsearchIndex(
    @JvmField internal val file: File,
) : AutoCloseable {
    /**
     * Zero means no native index is open, either after close or before the constructor has
     * finished.
     */
    @JvmField internal var nativeHandle: Long = 0
    @JvmField internal val lock = ReentrantReadWriteLock()
    /**
     * True after any add and until the next successful save, so saves of an unchanged index are
     * skipped.
     */
    @JvmField internal var dirty = false

    init {
        file.parentFile?.mkdirs()
        nativeHandle = openOrCreateIndex()
    }

    /**
     * A non-empty file is opened; if opening throws or returns 0, a new empty index is created
     * with the same expansion settings.
     */
    private fun openOrCreateIndex(): Long {
        if (file.exists() && file.length() > 0) {
            val handle = runCatching {
                UsearchNative.nativeOpen(
                    path = file.absolutePath,
                    mmap = false,
                    expansionAdd = 128L,
                    expansionSearch = 64L,
                )
            }.getOrNull()
            if (handle != null && handle != 0L) return handle
        }
        return UsearchNative.nativeCreate(
            dimensions = 768,
            metric = "cos",
            quantization = "f16",
            capacity = 1024,
            connectivity = 16,
            expansionAdd = 128,
            expansionSearch = 64,
        )
    }

    fun addFlagged(key: Long, vector: FloatArray) {
        // Vectors of any other length are ignored without an error.
        if (vector.size != 768) return
        // Read holds are released before taking the write lock and restored afterwards.
        val readHolds = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        repeat(readHolds) { lock.readLock().unlock() }
        lock.writeLock().lock()
        try {
            if (nativeHandle == 0L) nativeHandle = openOrCreateIndex()
            // Bit 62 tags the key so that filtered searches can select these entries.
            UsearchNative.nativeAdd(nativeHandle, key or 0x4000000000000000L, vector)
            dirty = true
        } finally {
            // Read holds are retaken while the write lock is still held, which is the downgrade
            // this lock permits, before the write lock is released.
            repeat(readHolds) { lock.readLock().lock() }
            lock.writeLock().unlock()
        }
    }

    /**
     * Stores the key unchanged, without the tag bit that addFlagged sets.
     */
    fun add(key: Long, vector: FloatArray) {
        if (vector.size != 768) return
        val readHolds = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        repeat(readHolds) { lock.readLock().unlock() }
        lock.writeLock().lock()
        try {
            if (nativeHandle == 0L) nativeHandle = openOrCreateIndex()
            UsearchNative.nativeAdd(nativeHandle, key, vector)
            dirty = true
        } finally {
            repeat(readHolds) { lock.readLock().lock() }
            lock.writeLock().unlock()
        }
    }

    fun search(filter: Long, query: FloatArray, limit: Int): List<VectorHit> {
        // A non-positive limit, a wrong-sized query, a closed index or an empty index each give an
        // empty list.
        if (limit <= 0 || query.size != 768) {
            return emptyList()
        }
        lock.read {
            if (nativeHandle == 0L) return emptyList()
            if (UsearchNative.nativeSize(nativeHandle) == 0L) return emptyList()
            // Output buffers are sized to limit; resultCount says how many entries the native
            // search filled.
            val keys = LongArray(limit)
            val distances = FloatArray(limit)
            // The tag bit is passed as filter and the caller's filter as keyType.
            val resultCount = UsearchNative.nativeSearchFiltered(
                handle = nativeHandle,
                vector = query,
                limit = limit,
                filter = 0x4000000000000000L,
                keyType = filter,
                outputKeys = keys,
                outputDistances = distances,
            )
            val results = ArrayList<VectorHit>(resultCount)
            for (index in 0 until resultCount) {
                // Clear the tag bit to recover the original id.
                val id = keys[index] and 0x4000000000000000L.inv()
                // Converts cosine distance to similarity and clamps it; distance 0.25 gives 0.75,
                // and distance 2.3 gives -1.3, clamped to -1.
                val similarity = (1f - distances[index]).coerceIn(-1f, 1f)
                results += VectorHit(id, similarity)
            }
            return results
        }
    }

    /**
     * Returns without work when nothing changed or the index is closed; the finally block still
     * restores the locks. If nativeSave throws, the exception propagates and dirty stays true.
     */
    fun flushToDisk() {
        val readHolds = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        repeat(readHolds) { lock.readLock().unlock() }
        lock.writeLock().lock()
        try {
            if (!dirty || nativeHandle == 0L) return
            // The index is written to a sibling .tmp file first, then moved over the original,
            // falling back to copy and delete when rename fails.
            val tmpFile = File(file.parentFile, file.name + ".tmp")
            UsearchNative.nativeSave(nativeHandle, tmpFile.absolutePath)
            if (file.exists()) file.delete()
            if (!tmpFile.renameTo(file)) {
                tmpFile.copyTo(file, overwrite = true)
                tmpFile.delete()
            }
            dirty = false
        } finally {
            repeat(readHolds) { lock.readLock().lock() }
            lock.writeLock().unlock()
        }
    }

    /**
     * Save errors are swallowed and dirty is cleared regardless. The native index is then
     * destroyed and the handle zeroed, so search returns empty results while add reopens the index
     * from the file.
     */
    override fun close() {
        val readHolds = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        repeat(readHolds) { lock.readLock().unlock() }
        lock.writeLock().lock()
        try {
            if (dirty && nativeHandle != 0L) {
                runCatching {
                    val tmpFile = File(file.parentFile, file.name + ".tmp")
                    UsearchNative.nativeSave(nativeHandle, tmpFile.absolutePath)
                    if (file.exists()) file.delete()
                    if (!tmpFile.renameTo(file)) {
                        tmpFile.copyTo(file, overwrite = true)
                        tmpFile.delete()
                    }
                }
                dirty = false
            }
            if (nativeHandle != 0L) {
                UsearchNative.nativeDestroy(nativeHandle)
                nativeHandle = 0L
            }
        } finally {
            repeat(readHolds) { lock.readLock().lock() }
            lock.writeLock().unlock()
        }
    }
}
