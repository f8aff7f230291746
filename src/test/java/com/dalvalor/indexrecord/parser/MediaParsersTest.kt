/*
 * Runs captured bilibili and NetEase Cloud Music responses through the capture helper, giving each
 * a URL and a host package. It checks the records that come out: their kind, title, author, body,
 * source link, metadata and ReplyTo links. It also checks that one bad row, or a response with no
 * usable data, gives a Partial or Failure result.
 */
package com.dalvalor.indexrecord.parser

import com.dalvalor.indexrecord.data.model.RecordRelation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MediaParsersTest {
    /**
     * Base of the bilibili gRPC endpoints; each capture appends a service/method path to it.
     */
    private val grpc = "https://grpc.biliapi.net/"

    @Test
    fun bilibiliVideoAndItsRepliesWithOneInvalidRow() {
        // The record id joins the platform, the kind and the aid, so aid 170001 gives
        // bilibili_video_170001. The public link is built from the bvid, not the aid.
        val video = capture(
            "${grpc}bilibili.app.viewunite.v1.View/View",
            """{"kind":"video","aid":170001,"bvid":"BV1xx411c7mD","title":"Vid","description":"desc","author":"Up","view":100}""",
            "tv.danmaku.bili",
        ).record("bilibili_video_170001")
        video.assertShape("video", "Vid", "Up", "desc")
        assertEquals("https://www.bilibili.com/video/BV1xx411c7mD", video.sourceUrl)
        assertEquals("100", video.meta()["view"].asString)

        // The third reply, id 13, has no text or author and is the only one rejected. Its
        // diagnostic stage names array index 2, the result becomes Partial, and the two other
        // replies still come out as records.
        val replies = capture(
            "${grpc}bilibili.main.community.reply.v1.Reply/MainList",
            """{"kind":"comments","topic_type":1,"topic_id":170001,"replies":[{"id":11,"parent":0,"root":0,"text":"nice","author":"Ann","like":5},
                {"id":12,"parent":11,"root":11,"text":"thx","author":"Bo"},{"id":13,"parent":0,"root":9}]}""",
            "tv.danmaku.bili",
        )
        assertTrue(replies is ParseResult.Partial)
        assertEquals("bilibili.replies[2]", replies.diagnostics.single().stage)
        // A comment id joins topic_type 1, topic_id 170001 and the reply id, and a comment has an
        // empty title. Reply 11, with parent 0, links to the video itself, while reply 12, with
        // parent 11, links to comment 11.
        replies.record("bilibili_comment_1_170001_11").apply {
            assertShape("comment", "", "Ann", "nice")
            assertRelation(RecordRelation::ReplyTo, "bilibili_video_170001")
        }
        replies.record("bilibili_comment_1_170001_12").assertRelation(RecordRelation::ReplyTo, "bilibili_comment_1_170001_11")
    }

    @Test
    fun neteaseSongCommentsReplyToTheSongOrToEachOther() {
        // The thread id R_SO_4_5 ends in the song id 5, which gives both the netease_song_5 reply
        // target and the song link. A comment whose beReplied entry names comment 21 links to that
        // comment instead.
        val result = capture(
            "https://interface3.music.163.com/eapi/v2/resource/comments",
            """{"code":200,"data":{"comments":[{"commentId":21,"threadId":"R_SO_4_5","content":"great","time":1700000000000,"likedCount":8,
                "user":{"nickname":"Ann","avatarUrl":"https://p1.music.126.net/a.jpg"}},
                {"commentId":22,"threadId":"R_SO_4_5","content":"yes","user":{"nickname":"Bo"},"beReplied":[{"beRepliedCommentId":21}]}]}}""",
            "com.netease.cloudmusic",
        )
        result.record("netease_comment_R_SO_4_5_21").apply {
            assertShape("comment", "", "Ann", "great")
            assertRelation(RecordRelation::ReplyTo, "netease_song_5")
            assertEquals(8, meta()["like"].asInt)
            assertEquals("https://music.163.com/#/song?id=5", sourceUrl)
        }
        result.record("netease_comment_R_SO_4_5_22").assertRelation(RecordRelation::ReplyTo, "netease_comment_R_SO_4_5_21")
        // A song detail response with code 200 but no songs array gives Failure, not an empty
        // Success.
        assertTrue(capture("https://music.163.com/eapi/v3/song/detail", """{"code":200}""", "com.netease.cloudmusic") is ParseResult.Failure)
    }
}
