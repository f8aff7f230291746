/*
 * Checks that RecordMerger.mergeInto fills the incoming record from a stored one: non-blank
 * incoming text is expected to stay, and blank incoming text is expected to take the stored value.
 */
package app.capture

import com.dalvalor.indexrecord.data.model.UniversalRecord
import org.junit.Assert.assertEquals
import org.junit.Test

class RecordMergerTest {
    private fun tweet(title: String, content: String, author: String, time: Long) = UniversalRecord(
        platform = "twitter", recordType = "tweet", platformId = "twitter_tweet_1",
        title = title, content = content, authorName = author, publishTime = time, captureTime = time,
    )

    @Test
    fun incomingValuesWinAndBlankOnesKeepTheStoredRecord() {
        val incoming = tweet("new", "", "", 100)
        RecordMerger.mergeInto(RecordMergeStrategy.X, tweet("old", "body", "Ann", 200), incoming)
        assertEquals(listOf("new", "body", "Ann"), listOf(incoming.title, incoming.content, incoming.authorName))
        // Incoming time 100 is expected to become the stored 200 for both publishTime and
        // captureTime, so the stored times win here even though the incoming ones are not blank.
        assertEquals(listOf(200L, 200L), listOf(incoming.publishTime, incoming.captureTime))
    }
}
