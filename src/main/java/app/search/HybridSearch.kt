/*
 * Runs semantic search over one shared vector index and returns text hits plus image hits paired
 * with their image rows, or null when no semantic source is selected, the model is absent, the
 * index is empty or the query cannot be embedded. The query is embedded once and the same vector
 * drives both passes. With filter criteria, each pass first reads up to 5000 candidate ids from
 * the database, newest first, under the database lock. It then searches only those keys under the
 * index read lock. Image vectors share the index under keys with bit 62 set.
 */
package app.search

import com.dalvalor.indexrecord.search.UsearchNative
import kotlin.concurrent.read
import kotlin.jvm.internal.Ref

class HybridSearch(
    private val filter: SearchFilter,
    private val store: SnippetBuilder,
    private val useText: Boolean,
    private val useImage: Boolean,
    private val errorReason: Ref.ObjectRef<String?>,
    private val query: String,
    private val textEnabled: Boolean,
    private val topK: Int,
    private val imageEnabled: Boolean,
) {

    suspend fun search(): Pair<List<VectorHit>, List<Pair<IndexedImageInfo, Float>>>? {
        // Only a filter whose sources include TEXT_SEMANTIC or IMAGE_VISUAL reaches the vector
        // index.
        if (filter.sources.none { it == MatchKind.TEXT_SEMANTIC || it == MatchKind.IMAGE_VISUAL }) return null
        // Both branches return null, but errorReason is set only when neither useText nor useImage
        // is on.
        if (!store.imageIndex.isModelDownloaded()) {
            if (!useText && !useImage) {
                errorReason.element = "__MODEL_NOT_DOWNLOADED__"
                return null
            }
            return null
        }
        val vectorIndex = store.ocrIndex
        // The size is read under the read lock, and a zero handle counts as an empty index, so
        // either case ends the search here.
        val indexSize = vectorIndex.lock.read {
            val handle = vectorIndex.nativeHandle
            if (handle == 0L) 0L else UsearchNative.nativeSize(handle)
        }
        if (indexSize == 0L) return null
        // On a null vector the reason comes from the last status, then the last error, then a
        // fixed fallback message.
        val textVector = store.imageIndex.embedQuery(query)
        if (textVector == null) {
            val imageIndex = store.imageIndex
            val imageError = imageIndex.getLastStatus() ?: imageIndex.getLastError()
            errorReason.element = imageError ?: "语义向量模型未就绪"
            return null
        }
        val rawTextHits = if (textEnabled) {
            val hits = if (filter.hasCriteria()) {
                // A null clause yields no candidates, so a filtered text pass then finds nothing
                // rather than falling back to a whole-index search.
                val filterClause = RecordIndexDatabase.buildFilterClause(filter)
                val filteredKeys = if (filterClause == null) {
                    emptyList()
                } else {
                    val db = store.textIndex
                    synchronized(db.lock) {
                        val recordIds = ArrayList<Long>()
                        // Only records with text_vec_status = 1 are candidates; the filter's
                        // parameters start at index 1 because the clause holds the statement's
                        // only placeholders.
                        db.connection.prepare(
                            "SELECT s.record_id FROM record_index_state s WHERE s.text_vec_status = 1 AND " +
                                filterClause.sql + " ORDER BY s.capture_time DESC LIMIT 5000"
                        ).use { statement ->
                            filterClause.binder(statement, 1)
                            while (statement.step()) {
                                recordIds.add(statement.getLong(0))
                            }
                        }
                        recordIds
                    }
                }
                if (filteredKeys.isEmpty()) {
                    emptyList()
                } else {
                    val keys = filteredKeys.toLongArray()
                    var keyHits: List<VectorHit> = emptyList()
                    // Any failed guard, including a vector whose length is not 768, leaves keyHits
                    // empty.
                    if (topK > 0 && keys.isNotEmpty() && textVector.size == 768) {
                        vectorIndex.lock.read {
                            val handle = vectorIndex.nativeHandle
                            // The handle and size are checked again here because the index may
                            // have changed since the earlier size read.
                            if (handle != 0L && UsearchNative.nativeSize(handle) != 0L) {
                                // The result slots are capped by the candidate count: topK 20 with
                                // 7 keys allocates 7 slots.
                                val count = minOf(topK, keys.size)
                                val foundKeys = LongArray(count)
                                val distances = FloatArray(count)
                                val found = UsearchNative.nativeSearchInKeys(
                                    vectorIndex.nativeHandle, textVector, keys, count, foundKeys, distances
                                )
                                val results = ArrayList<VectorHit>(found)
                                // found can be below count, so only the first found slots are
                                // read. A distance of 0.35 becomes similarity 0.65, and 2.4 gives
                                // -1.4, clamped to -1.
                                for (i in 0 until found) {
                                    // Clear the image-key flag bit and turn the distance into a similarity
                                    results.add(
                                        VectorHit(
                                            foundKeys[i] and 0x4000000000000000L.inv(),
                                            (1.0f - distances[i]).coerceIn(-1.0f, 1.0f),
                                        )
                                    )
                                }
                                keyHits = results
                            }
                        }
                    }
                    keyHits
                }
            } else {
                // Without criteria the whole index is searched with 0 as the first argument, where
                // the image pass passes the image-key flag.
                store.ocrIndex.search(0L, textVector, topK)
            }
            // Text hits need similarity of at least 0.2; image hits use the lower 0.18 cut.
            hits.filter { it.similarity >= 0.2f }
        } else {
            emptyList()
        }
        val rawImageHits = if (imageEnabled) {
            val hits = if (filter.hasCriteria()) {
                val filterClause = RecordIndexDatabase.buildFilterClause(filter)
                val imageKeys = if (filterClause == null) {
                    emptyList()
                } else {
                    val db = store.textIndex
                    synchronized(db.lock) {
                        val imageIds = ArrayList<Long>()
                        // Image candidates come from image_index_state rows with vec_status = 1,
                        // filtered and ordered through their parent record's state.
                        db.connection.prepare(
                            "SELECT i.id FROM image_index_state i JOIN record_index_state s ON i.record_id = s.record_id WHERE i.vec_status = 1 AND " +
                                filterClause.sql + " ORDER BY s.capture_time DESC LIMIT 5000"
                        ).use { statement ->
                            filterClause.binder(statement, 1)
                            while (statement.step()) {
                                imageIds.add(statement.getLong(0))
                            }
                        }
                        imageIds
                    }
                }
                if (imageKeys.isEmpty()) {
                    emptyList()
                } else {
                    val keys = imageKeys.toLongArray()
                    var keyHits: List<VectorHit> = emptyList()
                    if (topK > 0 && keys.isNotEmpty() && textVector.size == 768) {
                        // Image vectors are stored under keys with the image-key flag bit set
                        val flaggedKeys = LongArray(keys.size) { keys[it] or 0x4000000000000000L }
                        vectorIndex.lock.read {
                            val handle = vectorIndex.nativeHandle
                            if (handle != 0L && UsearchNative.nativeSize(handle) != 0L) {
                                val count = minOf(topK, keys.size)
                                val foundKeys = LongArray(count)
                                val distances = FloatArray(count)
                                val found = UsearchNative.nativeSearchInKeys(
                                    vectorIndex.nativeHandle, textVector, flaggedKeys, count, foundKeys, distances
                                )
                                val results = ArrayList<VectorHit>(found)
                                // keyHits points to the same list that the loop fills, so
                                // assigning it before the loop still returns every hit.
                                keyHits = results
                                for (i in 0 until found) {
                                    results.add(
                                        VectorHit(
                                            foundKeys[i] and 0x4000000000000000L.inv(),
                                            (1.0f - distances[i]).coerceIn(-1.0f, 1.0f),
                                        )
                                    )
                                }
                            }
                        }
                    }
                    keyHits
                }
            } else {
                store.ocrIndex.search(0x4000000000000000L, textVector, topK)
            }
            hits.filter { it.similarity >= 0.18f }
        } else {
            emptyList()
        }
        // The image rows are fetched only when image hits exist, so an empty image pass issues no
        // query.
        val clipHits = if (rawImageHits.isEmpty()) {
            emptyList()
        } else {
            val imageIds = rawImageHits.map { it.vectorId }
            val imagesMap: Map<Long, IndexedImageInfo> = if (imageIds.isEmpty()) {
                emptyMap()
            } else {
                val db = store.textIndex
                synchronized(db.lock) {
                    // One placeholder per id, bound in order from 1: three ids give "?,?,?".
                    val placeholders = imageIds.joinToString(",") { "?" }
                    val images = LinkedHashMap<Long, IndexedImageInfo>(imageIds.size)
                    db.connection.prepare(
                        "SELECT id, record_id, image_url, ocr_text FROM image_index_state WHERE id IN (" + placeholders + ")"
                    ).use { statement ->
                        imageIds.forEachIndexed { index, imageId ->
                            statement.bindLong(index + 1, imageId)
                        }
                        while (statement.step()) {
                            val imageId = statement.getLong(0)
                            // Rows are keyed by id, so the map's order does not matter for the
                            // pairing below.
                            images[imageId] = IndexedImageInfo(
                                imageId,
                                statement.getLong(1),
                                statement.getText(2),
                                statement.getText(3),
                            )
                        }
                    }
                    images
                }
            }

            // This keeps the index's ranking order and silently drops hits whose image row no
            // longer exists.
            rawImageHits.mapNotNull { hit ->
                imagesMap[hit.vectorId]?.let { it to hit.similarity }
            }
        }
        // Either list may be empty while the pair itself is non-null.
        return rawTextHits to clipHits
    }
}
