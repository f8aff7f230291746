/*
 * Runs captures from five forum apps (Tieba, Coolapk, Hupu, Xiaoheihe and NGA) through the parser
 * registry. It checks the records each gives: the thread or post, its floors, comments and
 * replies, their relations, body conversion and a few metadata fields. Two cases check what the
 * registry returns for an error payload and for an unknown host.
 */
package com.dalvalor.indexrecord.parser

import com.dalvalor.indexrecord.data.model.RecordRelation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ForumParsersTest {
    @Test
    fun tiebaThreadPageGivesTheThreadAndItsFloors() {
        // The first commit hides some of this parser's names (its endpoint paths, the id key) as
        // empty strings; the capture is shaped the way the code reads them as they stand.
        val json = """{"data":{"thread":{"":"900","title":"Thread","reply_num":5},"post_list":[
            {"":"1001","floor":1,"time":1700000000,"author":{"":"55","name_show":"Ann"},"content":[{"type":0,"text":"Hello"}]},
            {"":"1002","floor":2,"author":{"":"56","name":"Bo"},"content":[{"type":0,"text":"Second "},{"type":1,"text":"link","link":"https://ex.com"}]}]}}"""
        val result = capture("https://tieba.baidu.com", json, "com.baidu.tieba")
        // The thread record takes its author, body, author id and time from the first floor, with
        // seconds turned into milliseconds: 1700000000 becomes 1700000000000.
        result.record("tieba_thread_900").apply {
            assertEquals(listOf("Thread", "Ann", "Hello", "55"), listOf(title, authorName, content, authorId))
            assertEquals(1700000000000L, publishTime)
            assertEquals(5, meta()["reply_count"].asInt)
        }
        result.record("tieba_post_1002").apply {
            // Bo has no name_show, so name is used; a type 1 part becomes a Markdown link with the
            // url in angle brackets.
            assertShape("floor", "", "Bo", "Second [link](<https://ex.com>)")
            assertRelation(RecordRelation::FloorInThread, "tieba_thread_900")
        }
        // An error body gives a Failure rather than being ignored.
        assertTrue(capture("https://tieba.baidu.com", """{"error":{"errorno":"1"}}""", "com.baidu.tieba") is ParseResult.Failure)
    }

    @Test
    fun coolapkAnswerWithReplyThread() {
        val json = """{"data":{"id":"100","feedType":"answer","question_id":"50","message":"Line1\nLine2","username":"Ann","uid":"1",
            "dateline":1700000000,"likenum":3,"picArr":["http://image.coolapk.com/a.jpg"],
            "replyRows":[{"id":"r1","message":"ok","username":"Bo","replyRows":[{"id":"r2","rid":"r1","rusername":"Bo","message":"yes","username":"Cy"}]}]}}"""
        val result = capture("https://api.coolapk.com/v6/feed/detail?id=100", json, "com.coolapk.market")
        result.record("coolapk_answer_100").apply {
            // Newlines become <br/>, and each picture is appended as an img whose http url is
            // rewritten to https.
            assertShape("answer", "", "Ann", "Line1<br/>Line2<br/><br/><p><img src=\"https://image.coolapk.com/a.jpg\" /></p>")
            assertRelation(RecordRelation::AnswerToQuestion, "coolapk_question_50")
            assertEquals(1700000000000L, publishTime)
            assertEquals(3, meta()["likenum"].asInt)
        }
        result.record("coolapk_comment_r1").assertRelation(RecordRelation::ReplyTo, "coolapk_answer_100")
        result.record("coolapk_comment_r2").apply {
            // A nested reply names its target in a prefix taken from rusername and links to the
            // row given by rid.
            assertShape("comment", "评论: Cy", "Cy", "回复 @Bo: yes")
            assertRelation(RecordRelation::ReplyTo, "coolapk_comment_r1")
        }
    }

    @Test
    fun hupuThreadAndItsQuotedReplies() {
        val base = "https://games.mobileapi.hupu.com/1/8.0.1/bbsallapi/threads"
        val thread = capture(
            "$base/123",
            """{"data":{"basicInfo":{"tid":"123","create_time":1700000000,"topicName":"NBA"},"replies":9,"moduleConfigList":{
                "title":{"moduleContent":{"title":" Game "}},"content":{"moduleContent":{"content":"<p>Body</p>"}},
                "user":{"moduleContent":{"name":"Ann","puid":"7"}}}}}""",
            "com.hupu.games",
        ).record("hupu_post_123")
        // The title is trimmed, while the HTML body is kept as given.
        thread.assertShape("post", "Game", "Ann", "<p>Body</p>")
        assertEquals(listOf("NBA", "9"), listOf(thread.meta()["forum_name"].asString, thread.meta()["replies"].asString))

        val replies = capture(
            "$base/getsThreadPostList?tid=123",
            """{"data":{"result":{"list":[{"pid":"p1","userName":"Bo","content":"agree","light_count":4,
                "quote":[{"pid":"p0","header":["<a href=\"u\">Cy</a>"],"content":"orig"}]}]}}}""",
            "com.hupu.games",
        ).record("hupu_comment_p1")
        // The quote becomes a blockquote with the header's link text and the quoted content,
        // followed by the reply in a paragraph. The reply still links to the thread, and the
        // quoted pid is kept in metadata.
        replies.assertShape("comment", "回复: Bo", "Bo", "<blockquote>Cy<br/>orig</blockquote><p>agree</p>")
        replies.assertRelation(RecordRelation::ReplyTo, "hupu_post_123")
        assertEquals("p0", replies.meta()["quote_pid"].asString)
    }

    @Test
    fun xiaoheiheLinkTreeGivesPostAndCommentGroup() {
        // The link body's text field is a JSON array written as an escaped string inside the
        // capture.
        val text = """[{\"type\":\"text\",\"text\":\"Hi\"},{\"type\":\"html\",\"text\":\"<p><b>bold</b><img src='https://img.max/x.png'></p>\"},
            {\"type\":\"img\",\"url\":\"https://img.max/x.png\"}]"""
        val json = """{"status":"ok","result":{"link":{"body":{"link_id":"55","title":"T","text":"$text","user":{"username":"Ann","userid":"1"}},
            "stats":{"link_award_num":4,"comment_num":2}},"comment":{"comments":[{"comment":[
            {"commentid":"c1","text":"first","user":{"username":"Bo"}},{"commentid":"c2","text":"re","user":{"username":"Cy"},"replyuser":{"username":"Bo"}}]}]}}}"""
        val result = capture("https://api.xiaoheihe.cn/bbs/app/link/tree?link_id=55", json, "com.max.xiaoheihe")
        result.record("xiaoheihe_post_55").apply {
            // Blocks are joined by a blank line and HTML is turned into Markdown. The image
            // appears only once, although its url is in both the html block and the img block.
            assertShape("post", "T", "Ann", "Hi\n\n**bold**![图片](https://img.max/x.png)")
            // like_count comes from link_award_num.
            assertEquals(4, meta()["like_count"].asInt)
        }
        result.record("xiaoheihe_comment_c1").assertRelation(RecordRelation::ReplyTo, "xiaoheihe_post_55")
        result.record("xiaoheihe_comment_c2").apply {
            assertShape("comment", "回复 Bo", "Cy", "re")
            // The comment with a replyuser links to c1, which opens its group and is Bo's.
            assertRelation(RecordRelation::ReplyTo, "xiaoheihe_comment_c1")
        }
    }

    @Test
    fun ngaThreadPageFromAnyAppOnAnNgaHost() {
        val json = """{"code":0,"tsubject":"Topic","tauthorid":"1","tauthor":"Ann","vrows":3,"result":[
            {"tid":"77","pid":"0","lou":0,"content":"[b]Hello[/b][img]./mon_1/a.jpg[/img]","postdatetimestamp":1700000000},
            {"tid":"77","pid":"501","lou":1,"author":{"uid":"2","username":"Bo"},"content":"agree"},
            {"tid":"77","pid":"502","lou":2,"comment_to_id":"501","author":{"uid":"3","username":"Cy"},"content":"me too"}]}"""
        val url = "https://ngabbs.com/app_api.php?__lib=post&__act=list&tid=77"
        // No host app is passed, so the parser is chosen from the url's host alone.
        val result = capture(url, json)
        result.record("nga_post_77").apply {
            // BBCode [b] becomes <b>, and a relative [img] path is resolved against the NGA
            // attachments address.
            assertShape("post", "Topic", "Ann", "<b>Hello</b><p><img src=\"https://img.nga.cn/attachments/mon_1/a.jpg\"/></p>")
            // The expected 2 matches the two rows with lou above 0, while vrows is 3.
            assertEquals(2, meta()["replies"].asInt)
        }
        result.record("nga_comment_501").assertRelation(RecordRelation::ReplyTo, "nga_post_77")
        result.record("nga_comment_502").apply {
            assertShape("comment", "", "Cy", "me too")
            // comment_to_id links 502 to comment 501, while 501, which has none, links to the
            // thread.
            assertRelation(RecordRelation::ReplyTo, "nga_comment_501")
        }
        // The same body on another host is Ignored, not a Failure.
        assertTrue(capture(url.replace("ngabbs.com", "example.org"), json) is ParseResult.Ignored)
    }
}
