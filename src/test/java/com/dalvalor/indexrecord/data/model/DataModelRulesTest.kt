/*
 * Pins the record model's plain rules without a store: snapshot JSON versioning, how platform ids
 * collapse into one identity, and which capture stands for an identity. It also covers the
 * relation each platform's parent id gives and lenient reading of Tieba metadata.
 */
package com.dalvalor.indexrecord.data.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class DataModelRulesTest {
    @Test
    fun snapshotJsonKeepsANullSourceAppAndRefusesOtherVersions() {
        val record = UniversalRecord(id = 5, platform = "x", platformId = "p", sourceApp = null, captureTime = 9)
        assertEquals(record, decodeSnapshotRecord(encodeSnapshotRecord(record)))
        // Changing the version to 2 must make decoding refuse the text; this relies on the encoder
        // writing the version exactly as "version":1.
        val newer = encodeSnapshotRecord(record).replace("\"version\":1", "\"version\":2")
        assertThrows(IllegalArgumentException::class.java) { decodeSnapshotRecord(newer) }
    }

    @Test
    fun identitiesMergeTheIdsOfOneItem() {
        // A comment id and a status id with the same number are one identity, and the identity
        // built from the tweet id lists the tweet and comment forms as its storage ids.
        assertEquals(RecordIdentity("twitter", "twitter_status_42"), RecordIdentity.of("twitter", "twitter_comment_42"))
        assertEquals(setOf("twitter_tweet_42", "twitter_comment_42"), RecordIdentity.of("twitter", "twitter_tweet_42").storageIds())
        assertEquals("coolapk_feed_7", RecordIdentity.contentIdOf("coolapk", "coolapk_rating_7"))
        // These two Bilibili ids differ only by a leading zero in their last part, yet one is read
        // as a comment and the other as content.
        assertEquals(RecordIdentityKind.COMMENT, RecordIdentity("bilibili", "bilibili_comment_1_99_5").kind)
        assertEquals(RecordIdentityKind.CONTENT, RecordIdentity("bilibili", "bilibili_comment_1_99_05").kind)
        assertEquals(RecordIdentityKind.POST, RecordIdentity("reddit", "reddit_post_a").kind)
    }

    @Test
    fun theEarliestCaptureStandsForAnIdentity() {
        val late = UniversalRecord(id = 1, platform = "twitter", platformId = "twitter_tweet_1", captureTime = 20, parentId = "twitter_tweet_0")
        val early = UniversalRecord(id = 2, platform = "twitter", platformId = "twitter_comment_1", captureTime = 10)
        // Both ids belong to one identity. The record with capture time 10 wins over the one with
        // 20, but the picked record carries the parent id that only the later record has.
        val picked = distinctRecordIdentities(listOf(late, early)).single()
        assertEquals(2L, picked.id)
        assertEquals("twitter_tweet_0", picked.parentId)
    }

    @Test
    fun relationsFollowThePlatformRules() {
        fun rel(platform: String, type: String, id: String, parent: String) =
            UniversalRecord(platform = platform, recordType = type, platformId = id, parentId = parent).directRelation()
        assertEquals(RecordRelation.FloorInThread(RecordIdentity("tieba", "tieba_thread_1")), rel("tieba", "floor", "tieba_floor_2", "tieba_thread_1"))
        assertEquals(RecordRelation.BelongsToSubject(RecordIdentity("douban", "douban_movie_1")), rel("douban", "review", "douban_review_2", "douban_movie_1"))
        assertEquals(RecordRelation.ReplyTo(RecordIdentity("douban", "douban_review_2")), rel("douban", "comment", "douban_comment_3", "douban_review_2"))
        assertEquals(RecordRelation.ReferencesContent(RecordIdentity("weibo", "weibo_1")), rel("weibo", "post", "weibo_2", "weibo_1"))
        // A Bilibili comment replies only inside its own topic.
        assertNull(rel("bilibili", "comment", "bilibili_comment_1_99_5", "bilibili_video_98"))
        assertEquals(RecordRelation.ReplyTo(RecordIdentity("bilibili", "bilibili_video_99")), rel("bilibili", "comment", "bilibili_comment_1_99_5", "bilibili_video_99"))
        assertNull(rel("zhihu", "answer", "zhihu_answer_1", ""))
    }

    @Test
    fun tiebaMetadataReadsNumbersAndDropsNegativeOnes() {
        // Numbers given as strings are read, and -1 counts as absent. An unreadable favlists_count
        // leaves favoriteCount to bookmark_count's 3, and input that is not JSON gives an empty
        // title instead of an exception.
        val meta = TiebaMetadata("""{"floor":"12","agree_count":-1,"favlists_count":"x","bookmark_count":3}""")
        assertEquals(12L, meta.floorNumber)
        assertNull(meta.agreeCount)
        assertEquals(3L, meta.favoriteCount)
        assertEquals("", TiebaMetadata("not json").threadTitle)
    }
}
