/*
 * Feeds Douban Frodo API captures through the parser registry and checks the records: a status
 * tied to a movie, its comments and nested replies, a comment with null photos, and a subject
 * detail page.
 */
package com.dalvalor.indexrecord.parser

import com.dalvalor.indexrecord.data.model.RecordRelation
import org.junit.Assert.assertEquals
import org.junit.Test

class DoubanParserTest {
    private val host = "com.douban.frodo"

    @Test
    fun statusAboutAMovieBelongsToTheMovieAndItsCommentsReplyToIt() {
        val status = capture(
            "https://frodo.douban.com/api/v2/status/42",
            """{"id":"42","text":"a*b\nnext","author":{"id":"9","name":"Mo","avatar":"https://img/m.jpg"},"create_time":"2024-01-02 03:04:05",
                "like_count":3,"comments_count":1,"activity":"看过","card":{"title":"Film","interest_info":{"subject_id":"123","subject_type":"movie"}}}""",
            host,
        ).record("douban_status_42")
        // The asterisk is escaped and the single newline becomes a paragraph break. The activity
        // and the card title are then appended as a bold quote.
        status.assertShape("feed", "", "Mo", "a\\*b\n\nnext\n\n> **看过**：Film")
        // The subject id and type inside the card's interest_info give the parent
        // douban_movie_123.
        status.assertRelation(RecordRelation::BelongsToSubject, "douban_movie_123")
        // The expected milliseconds are the create_time string read at UTC+8.
        assertEquals(1704135845000L, status.publishTime)
        assertEquals(3, status.meta()["like_count"].asInt)

        val comments = capture(
            "https://frodo.douban.com/api/v2/status/42/comments",
            """{"comments":[{"id":"c1","text":"nice","author":{"id":"8","name":"Jo"},"vote_count":2,
                "replies":[{"id":"c2","text":"yes","author":{"name":"Li"}}]}]}""",
            host,
        )
        comments.record("douban_comment_c1").apply {
            assertShape("comment", "评论: Jo", "Jo", "nice")
            // The status id comes from the comments url, not from the body.
            assertRelation(RecordRelation::ReplyTo, "douban_status_42")
        }
        comments.record("douban_comment_c2").assertRelation(RecordRelation::ReplyTo, "douban_comment_c1")

        val withoutPhotos = capture(
            "https://frodo.douban.com/api/v2/status/42/comments",
            """{"comments":[{"id":"c3","text":"plain","author":{"name":"Jo"},"photos":null}]}""",
            host,
        )
        // A null photos field must not break parsing.
        assertEquals("plain", withoutPhotos.record("douban_comment_c3").content)
    }

    @Test
    fun subjectDetailGivesTheSubjectRecord() {
        val subject = capture(
            "https://frodo.douban.com/api/v2/tv/77",
            """{"id":"77","title":"Show","intro":"About it","rating":{"value":8.5,"count":900},"genres":["剧情"]}""",
            host,
        ).record("douban_tv_77")
        subject.assertShape("subject", "Show", "豆瓣", "About it")
        // The subject type comes from the url path, tv here.
        assertEquals("tv", subject.meta()["subject_type"].asString)
        assertEquals(8.5, subject.meta()["rating_value"].asDouble, 0.0)
        assertEquals(host, subject.sourceApp)
    }
}
