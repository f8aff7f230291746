/*
 * Checks how Zhihu answer, question and comment responses become records. HTML is turned into
 * Markdown, with formulas kept as math, redirect links unwrapped and lazy images resolved. The
 * test also checks the AnswerToQuestion and ReplyTo links between answers, questions and comments,
 * and that publish times come from Zhihu's second-based fields.
 */
package com.dalvalor.indexrecord.parser

import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.RecordRelation
import org.junit.Assert.assertEquals
import org.junit.Test

class ZhihuParserTest {
    @Test
    fun answerBecomesMarkdownWithMathAndPointsAtItsQuestion() {
        val json = """{"id":11,"content":"<p>Area <img eeimg=\"1\" src=\"https://www.zhihu.com/equation?tex=x%5E2\" alt=\"x^2\"> see <a href=\"https://link.zhihu.com/?target=https%3A//ex.com/a\">ex</a></p><p><img src=\"data:image/svg+xml;utf8,x\" data-actualsrc=\"https://pic1.zhimg.com/p.jpg\"></p>",
            "author":{"id":"u1","name":"Ann","avatar_url":"https://pic1.zhimg.com/a.jpg"},"question":{"id":"7","title":"Why?"},
            "voteup_count":5,"comment_count":2,"created_time":1600000000,"updated_time":1600000100}"""
        val answer = capture("https://www.zhihu.com/api/v4/answers/11", json, "com.zhihu.android").record("zhihu_answer_11")
        answer.assertShape("answer", "Why?", "Ann", "Area \$x^2\$ see [ex](https://ex.com/a)\n\n![图片](https://pic1.zhimg.com/p.jpg)")
        answer.assertRelation(RecordRelation::AnswerToQuestion, "zhihu_question_7")
        // Because the body holds math, the format is MARKDOWN_MATH, compared through its
        // storageValue.
        assertEquals(RecordBodyFormat.MARKDOWN_MATH.storageValue, answer.contentFormat)
        // The publish time comes from updated_time 1600000100, not created_time, converted from
        // seconds to milliseconds.
        assertEquals(1600000100000L, answer.publishTime)
        assertEquals(5, answer.meta()["voteup_count"].asInt)
    }

    @Test
    fun questionAndItsCommentThread() {
        val question = capture(
            "https://www.zhihu.com/api/v4/questions/7",
            """{"id":7,"title":"Why?","detail":"<p>Tell <b>me</b></p>","author":{"id":"u2","name":"Bo"},"answer_count":3}""",
        ).record("zhihu_question_7")
        question.assertShape("question", "Why?", "Bo", "Tell **me**")
        assertEquals(3, question.meta()["answer_count"].asInt)
        // With both time fields null the question is still parsed and gets a publish time; the
        // test expects 1_000 ms.
        val undated = capture("https://www.zhihu.com/api/v4/questions/8", """{"id":8,"title":"When?","created":null,"updated_time":null}""")
        assertEquals(1_000L, undated.record("zhihu_question_8").publishTime)

        // The comment URL's path names answer 11, which root comments reply to. Child comments are
        // flattened after their root, in order.
        val comments = capture(
            "https://www.zhihu.com/api/v4/comment_v5/answers/11/root_comment",
            """{"data":[{"id":"c1","content":"first","author":{"name":"Cy"},"created_time":1700000000,"like_count":4,
                "child_comments":[{"id":"c2","content":"<p>reply</p>","author":{"name":"Di"}},
                                  {"id":"c3","content":"to c2","reply_comment_id":"c2","author":{"name":"Ed"}}]}]}""",
        )
        assertEquals(listOf("zhihu_comment_c1", "zhihu_comment_c2", "zhihu_comment_c3"), comments.records.map { it.platformId })
        comments.record("zhihu_comment_c1").apply {
            // A comment's title is 评论: followed by the author's name.
            assertShape("comment", "评论: Cy", "Cy", "first")
            assertRelation(RecordRelation::ReplyTo, "zhihu_answer_11")
            assertEquals(1700000000000L, publishTime)
        }
        // A child without reply_comment_id replies to its root c1. Its HTML is reduced to plain
        // text, so <p>reply</p> becomes reply.
        comments.record("zhihu_comment_c2").assertRelation(RecordRelation::ReplyTo, "zhihu_comment_c1")
        assertEquals("reply", comments.record("zhihu_comment_c2").content)
        comments.record("zhihu_comment_c3").assertRelation(RecordRelation::ReplyTo, "zhihu_comment_c2")
    }
}
