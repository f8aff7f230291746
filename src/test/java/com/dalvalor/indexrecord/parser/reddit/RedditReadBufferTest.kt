/*
 * Checks RedditReadBuffer, backed by an ObjectBox box of pending records. Reddit records are held
 * in the store rather than returned until their post id appears in the read set given to accept,
 * and are then released once. Held records that stay unread too long are dropped from the box.
 */
package com.dalvalor.indexrecord.parser.reddit

import android.app.Application
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.data.model.RedditPendingRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.freshStore
import io.objectbox.kotlin.boxFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class RedditReadBufferTest {
    /**
     * One day in milliseconds. The now values passed to accept are test clock values, not real
     * time.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Test
    fun recordsWaitInTheStoreUntilTheirPostIsReadAndUnreadOnesExpire() {
        val box = freshStore().boxFor<RedditPendingRecord>()
        val buffer = RedditReadBuffer(ObjectBoxRedditReadStorage(box))
        val post = UniversalRecord(platform = "reddit", recordType = "post", platformId = "reddit_post_a", content = "p")
        // The post_id in extraMetadata ties the comment to its post, so the comment is released
        // along with it.
        val comment = UniversalRecord(platform = "reddit", recordType = "comment", platformId = "reddit_comment_c",
            extraMetadata = """{"post_id":"reddit_post_a"}""")
        val unread = UniversalRecord(platform = "reddit", recordType = "post", platformId = "reddit_post_old")

        assertTrue(buffer.accept(listOf(unread), emptySet(), now = 0).isEmpty())
        // Eight days after the old post was held, it is gone from the box while the new post and
        // comment wait. So a record expires within eight days.
        assertTrue(buffer.accept(listOf(post, comment), emptySet(), now = 8 * day).isEmpty())
        assertEquals(setOf("reddit_post_a", "reddit_comment_c"), box.all.map { it.platformId }.toSet())

        // Marking the post as read releases both it and its comment, in the order they were
        // stored.
        val released = buffer.accept(emptyList(), setOf("reddit_post_a"), now = 8 * day + 1)
        assertEquals(listOf(post, comment).map { it.platformId to it.content }, released.map { it.platformId to it.content })
        // A second call with the same read set returns nothing, because released records have left
        // the store.
        assertTrue(buffer.accept(emptyList(), setOf("reddit_post_a"), now = 8 * day + 2).isEmpty())
    }
}
