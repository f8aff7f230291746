/*
 * Implements the read buffer's storage over an ObjectBox box. Lookups by platform id or by post id
 * use case-sensitive equality, pending() lists only unconfirmed rows, and put and remove write
 * straight through. Each query is built, run once and closed by use.
 */
package com.dalvalor.indexrecord.parser.reddit

import com.dalvalor.indexrecord.data.model.RedditPendingRecord
import com.dalvalor.indexrecord.data.model.RedditPendingRecord_
import io.objectbox.Box
import io.objectbox.query.QueryBuilder

class ObjectBoxRedditReadStorage(
    private val box: Box<RedditPendingRecord>,
) : RedditReadBuffer.Storage {

    override fun find(platformId: String): RedditPendingRecord? = box.query()
        .equal(RedditPendingRecord_.platformId, platformId, QueryBuilder.StringOrder.CASE_SENSITIVE)
        .build().use { it.findFirst() }

    override fun forPost(postId: String): List<RedditPendingRecord> = box.query()
        .equal(RedditPendingRecord_.postId, postId, QueryBuilder.StringOrder.CASE_SENSITIVE)
        .build().use { it.find() }

    /**
     * Confirmed rows never appear here, so pruning never deletes them.
     */
    override fun pending(): List<RedditPendingRecord> = box.query()
        .equal(RedditPendingRecord_.confirmed, false)
        .build().use { it.find() }

    override fun put(row: RedditPendingRecord) {
        box.put(row)
    }

    override fun remove(row: RedditPendingRecord) {
        box.remove(row.id)
    }
}
