/*
 * Round-trips a Zhihu answer and two snapshots of it through the real ObjectBox store, then reads
 * the snapshot history back by identity in capture-time order.
 */
package com.dalvalor.indexrecord.data.model

import android.app.Application
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.freshStore
import io.objectbox.kotlin.boxFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class DataModelStoreTest {
    /**
     * Every call gives the same platform id and parent, so the records differ only in content and
     * capture time.
     */
    private fun answer(content: String, captureTime: Long) = UniversalRecord(
        platform = "zhihu", recordType = "answer", sourceApp = "com.zhihu.android",
        platformId = "zhihu_answer_7", title = "Q", content = content, authorName = "a",
        parentId = "zhihu_question_3", captureTime = captureTime,
        contentFormat = RecordBodyFormat.MARKDOWN_MATH.storageValue,
    )

    @Test
    fun recordAndSnapshotsRoundTripThroughTheStore() {
        // freshStore empties the store first, so the findUnique below sees exactly one match.
        val store = freshStore()
        val records = store.boxFor<UniversalRecord>()
        val snapshots = store.boxFor<RecordSnapshot>()
        val first = answer("v1", 1_000)
        records.put(first)
        // The v2 snapshot comes from a record that is never put, yet it still shows up in the
        // history query.
        snapshots.put(recordSnapshot("k1", first), recordSnapshot("k2", answer("v2", 2_000)))

        val stored = records.query(UniversalRecord_.platformId.equal("zhihu_answer_7")).build().findUnique()!!
        assertEquals("v1", stored.content)
        assertEquals(RecordBodyFormat.MARKDOWN_MATH, RecordBodyFormat.fromStorage(stored.contentFormat))
        assertEquals(RecordIdentity("zhihu", "zhihu_answer_7"), stored.identity)
        assertEquals(RecordRelation.AnswerToQuestion(RecordIdentity("zhihu", "zhihu_question_3")), stored.directRelation())

        // Snapshots are looked up by the identity's content id rather than the platform id, and
        // ordered by capture time: 1,000 first, then 2,000.
        val history = snapshots.query(RecordSnapshot_.identityId.equal(stored.identity.contentId))
            .order(RecordSnapshot_.captureTime).build().find()
        assertEquals(listOf("v1", "v2"), history.map { it.toRecord().content })
        assertEquals("com.zhihu.android", history[0].toRecord().sourceApp)
    }
}
