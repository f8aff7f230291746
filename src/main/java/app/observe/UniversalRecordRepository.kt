/*
 * Streams every UniversalRecord with a positive id to the callback as an ExportRecord, paging by
 * id so each page starts after the last id already delivered; the callback's return value is
 * ignored.
 */
package app.observe

import app.export.ExportRecord
import database.DatabaseProvider as StoreHolder
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord_

class UniversalRecordRepository {
    val store = StoreHolder.store

    fun forEachRecord(callback: (ExportRecord) -> Any?) {
        val box = store.boxFor(UniversalRecord::class.java)
        val query = box.query()
            .greater(UniversalRecord_.id, 0L)
            .order(UniversalRecord_.id)
            .build()
        var lastId = 0L
        try {
            // Pages through all records by ascending id, 500 at a time
            while (true) {
                // The greater-than bound moves forward: after a page ending at id 500, the next
                // query asks for ids above 500.
                query.setParameter(UniversalRecord_.id, lastId)
                val batch = query.find(0, 500)
                // An empty page means no record has a larger id, which ends the loop.
                if (batch.isEmpty()) break
                batch.forEach { callback.invoke(it.toRecordEntity()) }
                lastId = batch.last().id
            }
        } finally {
            // Runs even when the callback throws, so the query is released in that case too.
            query.close()
        }
    }

    private fun UniversalRecord.toRecordEntity() = ExportRecord(
        id = id,
        platform = platform,
        recordType = recordType,
        sourceApp = sourceApp,
        platformId = platformId,
        title = title,
        content = content,
        authorId = authorId,
        authorName = authorName,
        authorAvatar = authorAvatar,
        sourceUrl = sourceUrl,
        parentId = parentId,
        publishTime = publishTime,
        captureTime = captureTime,
        extraMetadata = extraMetadata,
        contentFormat = contentFormat,
    )
}
