/*
 * Keeps each index as an in-memory map from key to vector under a numeric handle, searches it
 * exactly by cosine distance, and saves it as dimensions, count and key/vector pairs.
 */
package com.dalvalor.indexrecord.search

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.sqrt

/**
 * Stand-in for the app's usearch JNI binding (no native library can be had here): an exact
 * cosine-distance search over the stored vectors, kept in memory and saved to a plain binary file.
 */
object UsearchNative {
    private class Index(val dimensions: Int) {
        val vectors = LinkedHashMap<Long, FloatArray>()
    }

    private val indexes = ConcurrentHashMap<Long, Index>()
    private val nextHandle = AtomicLong(1L)

    private fun register(index: Index): Long = nextHandle.getAndIncrement().also { indexes[it] = index }

    /**
     * Metric, quantization, capacity, connectivity, expansion and mmap arguments are ignored here,
     * and every index uses exact cosine distance, unlike usearch, which builds an approximate HNSW
     * graph with the requested metric.
     */
    fun nativeCreate(
        dimensions: Long, metric: String, quantization: String, capacity: Long,
        connectivity: Long, expansionAdd: Long, expansionSearch: Long,
    ): Long = register(Index(dimensions.toInt()))

    fun nativeOpen(path: String, mmap: Boolean, expansionAdd: Long, expansionSearch: Long): Long =
        DataInputStream(File(path).inputStream().buffered()).use { input ->
            val index = Index(input.readInt())
            repeat(input.readInt()) {
                val key = input.readLong()
                index.vectors[key] = FloatArray(index.dimensions) { input.readFloat() }
            }
            register(index)
        }

    fun nativeSave(handle: Long, path: String) {
        val index = indexes.getValue(handle)
        DataOutputStream(File(path).outputStream().buffered()).use { out ->
            synchronized(index) {
                out.writeInt(index.dimensions)
                out.writeInt(index.vectors.size)
                for ((key, vector) in index.vectors) {
                    out.writeLong(key)
                    vector.forEach { out.writeFloat(it) }
                }
            }
        }
    }

    fun nativeDestroy(handle: Long) {
        indexes.remove(handle)
    }

    fun nativeSize(handle: Long): Long = indexes[handle]?.let { synchronized(it) { it.vectors.size.toLong() } } ?: 0L

    /** Adding an existing key replaces its vector. */
    fun nativeAdd(handle: Long, key: Long, vector: FloatArray) {
        val index = indexes.getValue(handle)
        synchronized(index) { index.vectors[key] = vector.copyOf() }
    }

    /** Nearest keys whose bits under [filter] equal [keyType]; returns how many slots were filled. */
    fun nativeSearchFiltered(
        handle: Long, vector: FloatArray, limit: Int, filter: Long, keyType: Long,
        outputKeys: LongArray, outputDistances: FloatArray,
    ): Int = search(handle, vector, limit, outputKeys, outputDistances) { it and filter == keyType }

    /** Nearest keys among [keys]. */
    fun nativeSearchInKeys(
        handle: Long, vector: FloatArray, keys: LongArray, limit: Int,
        outputKeys: LongArray, outputDistances: FloatArray,
    ): Int {
        val allowed = keys.toHashSet()
        return search(handle, vector, limit, outputKeys, outputDistances) { it in allowed }
    }

    private fun search(
        handle: Long, query: FloatArray, limit: Int, outputKeys: LongArray, outputDistances: FloatArray,
        accept: (Long) -> Boolean,
    ): Int {
        val index = indexes[handle] ?: return 0
        val hits = synchronized(index) {
            index.vectors.filterKeys(accept).map { (key, vector) -> key to cosineDistance(query, vector) }
        }.sortedBy { it.second }.take(minOf(limit, outputKeys.size))
        hits.forEachIndexed { i, (key, distance) ->
            outputKeys[i] = key
            outputDistances[i] = distance
        }
        return hits.size
    }

    private fun cosineDistance(a: FloatArray, b: FloatArray): Float {
        var dot = 0.0
        var normA = 0.0
        var normB = 0.0
        for (i in 0 until minOf(a.size, b.size)) {
            dot += a[i] * b[i]
            normA += a[i] * a[i]
            normB += b[i] * b[i]
        }
        if (normA == 0.0 || normB == 0.0) return 1f
        return (1.0 - dot / (sqrt(normA) * sqrt(normB))).toFloat()
    }
}
