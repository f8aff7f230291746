/*
 * Sends captured X timeline, Threads feed, Bluesky thread and Reddit GraphQL responses through
 * capture. It checks the record order, kind, title, author, Markdown body, time, metadata and
 * ReplyTo links that come out. Each test builds its JSON inline, so the literal shows which fields
 * the parser reads. Promoted or ad entries sit beside real ones to show that they are dropped.
 */
package com.dalvalor.indexrecord.parser

import com.dalvalor.indexrecord.data.model.RecordRelation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SocialParsersTest {
    /**
     * Builds the core.user_results author fragment of an X tweet. The name becomes the record's
     * author, and the screen_name appears in quote headers and retweet titles.
     */
    private fun xUser(id: String, name: String, handle: String) =
        """"core":{"user_results":{"result":{"rest_id":"$id","core":{"name":"$name","screen_name":"$handle"}}}}"""

    @Test
    fun xTimelineKeepsTweetsQuotesAndRepliesButDropsPromotedEntries() {
        val json = """{"data":{"home":{"instructions":[{"entries":[
            {"entryId":"tweet-1","content":{"tweet_results":{"result":{"__typename":"Tweet","rest_id":"1",${xUser("u1", "Alice", "alice")},
                "legacy":{"full_text":"Look https://t.co/x","created_at":"Wed Oct 10 20:19:24 +0000 2018","favorite_count":7,"conversation_id_str":"1",
                    "entities":{"urls":[{"url":"https://t.co/x","expanded_url":"https://ex.com","display_url":"ex.com"}]}},
                "quoted_status_result":{"result":{"__typename":"Tweet","rest_id":"2",${xUser("u2", "Bob", "bob")},"legacy":{"full_text":"orig"}}}}}}},
            {"entryId":"promoted-tweet-9","content":{"tweet_results":{"result":{"__typename":"Tweet","rest_id":"9","legacy":{"full_text":"ad"}}}}},
            {"entryId":"tweet-3","content":{"tweet_results":{"result":{"__typename":"Tweet","rest_id":"3",${xUser("u2", "Bob", "bob")},
                "legacy":{"full_text":"agreed","in_reply_to_status_id_str":"1","in_reply_to_screen_name":"alice","conversation_id_str":"1"}}}}}]}]}}}"""
        // Records come in entry order, with a quoted tweet placed right after the tweet that
        // quotes it. promoted-tweet-9 gives nothing, and tweet 3, which answers status 1, becomes
        // a comment rather than a tweet.
        val result = capture("https://x.com/i/api/graphql/abc/HomeTimeline", json, "com.twitter.android")
        assertEquals(listOf("twitter_tweet_1", "twitter_tweet_2", "twitter_comment_3"), result.records.map { it.platformId })
        result.record("twitter_tweet_1").apply {
            // In the title the t.co link is replaced by its display_url, and in the body by a
            // Markdown link to expanded_url. The quoted tweet is appended as a block quote headed
            // by its author's name and handle.
            assertShape("tweet", "Look ex.com", "Alice", "Look [ex.com](https://ex.com)\n\n> 💬 **引用 @Bob (@bob)**：\n> orig")
            // created_at Wed Oct 10 20:19:24 +0000 2018 is read as UTC and stored in milliseconds:
            // 1539202764 s becomes 1539202764000.
            assertEquals(1539202764000L, publishTime)
            assertEquals(7, meta()["like_count"].asInt)
            assertEquals("twitter_tweet_2", meta()["quoted_status_id"].asString)
        }
        result.record("twitter_comment_3").apply {
            // A reply's title is prefixed with 回复 @ and the in_reply_to_screen_name it answers,
            // while its body stays the bare text.
            assertShape("comment", "回复 @alice: agreed", "Bob", "agreed")
            assertRelation(RecordRelation::ReplyTo, "twitter_tweet_1")
        }
    }

    @Test
    fun xRetweetIsTitledWithTheOriginalAuthor() {
        val json = """{"data":{"home":{"instructions":[{"entries":[
            {"entryId":"tweet-5","content":{"tweet_results":{"result":{"__typename":"Tweet","rest_id":"5",${xUser("u3", "Carol", "carol")},
                "legacy":{"full_text":"Look","retweeted_status_result":{"result":{"__typename":"Tweet","rest_id":"1",
                    ${xUser("u1", "Alice", "alice")},"legacy":{"full_text":"Look"}}}}}}}}]}]}}}"""
        val retweet = capture("https://x.com/i/api/graphql/abc/HomeTimeline", json, "com.twitter.android").record("twitter_tweet_5")
        // The retweet's title names the original tweet's author, alice, not carol, the account
        // that retweeted it.
        assertEquals("转推了 @alice: Look", retweet.title)
    }

    @Test
    fun threadsFeedGivesThreadAndReplyAndABrokenChunkMakesItPartial() {
        // One chunk with two feed items: a thread whose items are a post and its reply, and an
        // item carrying ad_id whose post must be dropped.
        val chunk = """{"data":{"feed_items":[{"text_post_app_thread":{"thread_items":[
            {"post":{"pk":"100_7","code":"Ab","taken_at":1700000000,"like_count":3,"user":{"pk":"7","username":"ann","full_name":"Ann"},
                "caption":{"text":"Hi *all*"},"text_post_app_info":{"direct_reply_count":1}}},
            {"post":{"pk":"101","user":{"pk":"8","username":"bo"},"caption":{"text":"hey"},"text_post_app_info":{"reply_to_post_id":"100"}}}]}},
            {"ad_id":"5","text_post_app_thread":{"thread_items":[{"post":{"pk":"102","caption":{"text":"buy"},"text_post_app_info":{}}}]}}]}}"""
        val url = "https://i.instagram.com/api/v1/text_feed/"
        val whole = capture(url, chunk, "com.instagram.barcelona")
        assertTrue(whole is ParseResult.Success)
        // The id keeps only the part of pk before the underscore, so 100_7 gives threads_post_100.
        // That is the id the reply's reply_to_post_id 100 points at.
        whole.record("threads_post_100").apply {
            // Markdown characters in the caption are escaped, so *all* stays as literal asterisks
            // instead of becoming emphasis.
            assertShape("thread", "", "Ann", "Hi \\*all\\*")
            // The link is built from the author's username and the post's code, and reply_count
            // comes from direct_reply_count.
            assertEquals("https://www.threads.com/@ann/post/Ab", sourceUrl)
            assertEquals(1, meta()["reply_count"].asInt)
        }
        whole.record("threads_post_101").apply {
            assertShape("comment", "", "bo", "hey")
            assertRelation(RecordRelation::ReplyTo, "threads_post_100")
        }
        assertEquals(2, whole.records.size)

        // The chunk's own newlines are removed so it fits on one line, and a truncated JSON line
        // is added after it. The intact line still gives both records, and the broken line only
        // adds threads.stream diagnostics, which makes the result Partial.
        val broken = capture(url, chunk.replace("\n", " ") + "\n{\"data\": [", "com.instagram.barcelona")
        assertTrue(broken is ParseResult.Partial)
        assertEquals(2, broken.records.size)
        assertTrue(broken.diagnostics.all { it.stage == "threads.stream" })
    }

    @Test
    fun blueskyThreadGivesPostWithMentionAndReply() {
        // d holds '$' so that the raw string can contain the literal key $type without Kotlin
        // reading it as a template.
        val d = '$'
        val post = """at://did:plc:a/app.bsky.feed.post/p1"""
        // The mention facet covers UTF-8 bytes 3 to 6 of "Hi @bo", which is exactly @bo. The body
        // turns that span into a Markdown link to the mentioned did's profile.
        val json = """{"thread":{"post":{"uri":"$post","author":{"did":"did:plc:a","handle":"ann.bsky.social","displayName":"Ann"},"likeCount":2,
            "record":{"text":"Hi @bo","createdAt":"2024-01-02T03:04:05Z","facets":[{"index":{"byteStart":3,"byteEnd":6},
                "features":[{"${d}type":"app.bsky.richtext.facet#mention","did":"did:plc:b"}]}]}},
            "replies":[{"post":{"uri":"at://did:plc:b/app.bsky.feed.post/p2","author":{"did":"did:plc:b","handle":"bo.bsky.social"},
                "record":{"text":"hey","reply":{"root":{"uri":"$post"},"parent":{"uri":"$post"}}}}}]}}"""
        val result = capture("https://public.api.bsky.app/xrpc/app.bsky.feed.getPostThread", json, "xyz.blueskyweb.app")
        result.record("bluesky_post_did:plc:a_p1").apply {
            assertShape("post", "", "Ann", "Hi [@bo](https://bsky.app/profile/did:plc:b)")
            assertEquals("https://bsky.app/profile/ann.bsky.social/post/p1", sourceUrl)
            assertEquals(1704164645000L, publishTime)
            assertEquals(2, meta()["like_count"].asInt)
        }
        result.record("bluesky_post_did:plc:b_p2").apply {
            // With no displayName the author falls back to the handle. The reply's parent uri maps
            // back to the first post's record id.
            assertShape("comment", "", "bo.bsky.social", "hey")
            assertRelation(RecordRelation::ReplyTo, "bluesky_post_did:plc:a_p1")
        }
    }

    @Test
    fun redditPostWithItsCommentForestDropsAdsAndReportsGraphQlErrors() {
        val json = """{"data":{"postInfoById":{"__typename":"SubredditPost","id":"t3_abc","title":"Hello","createdAt":"2024-01-02T03:04:05.000+0000",
            "commentCount":2,"permalink":"/r/test/comments/abc/hello/","content":{"markdown":"Body **text**"},
            "authorInfo":{"id":"t2_u","name":"alice"},"subreddit":{"name":"test","id":"t5_s"},
            "commentForest":{"trees":[{"depth":0,"node":{"__typename":"Comment","id":"t1_c1","content":{"markdown":"Nice"},"authorInfo":{"name":"bob"}}},
                {"depth":1,"parentId":"t1_c1","node":{"id":"t1_c2","content":{"markdown":"Thanks"},"authorInfo":{"name":"alice"}}}]}},
            "adPost":{"__typename":"SubredditPost","id":"t3_ad","isPromoted":true,"title":"Buy"}},"errors":[{"message":"partial"}]}"""
        // The top-level errors array does not stop parsing: it adds one reddit.response.errors
        // diagnostic and makes the result Partial. The promoted adPost gives no record.
        val result = capture("https://gql-fed.reddit.com/", json, "com.reddit.frontpage")
        assertTrue(result is ParseResult.Partial)
        assertEquals("reddit.response.errors", result.diagnostics.single().stage)
        // Ids drop the t3_ or t1_ type prefix, so t3_abc gives reddit_post_abc. Comments follow
        // their post in forest order.
        assertEquals(listOf("reddit_post_abc", "reddit_comment_c1", "reddit_comment_c2"), result.records.map { it.platformId })
        result.record("reddit_post_abc").apply {
            assertShape("post", "Hello", "alice", "Body **text**")
            assertEquals("https://www.reddit.com/r/test/comments/abc/hello/", sourceUrl)
            // createdAt 2024-01-02T03:04:05.000+0000 is the same instant as in the Bluesky test,
            // 1704164645000 ms.
            assertEquals(1704164645000L, publishTime)
            assertEquals("test", meta()["subreddit"].asString)
        }
        // The depth-0 comment c1 links to the post, while c2 links to c1 through its parentId
        // t1_c1.
        result.record("reddit_comment_c1").assertRelation(RecordRelation::ReplyTo, "reddit_post_abc")
        result.record("reddit_comment_c2").apply {
            assertShape("comment", "", "alice", "Thanks")
            assertRelation(RecordRelation::ReplyTo, "reddit_comment_c1")
        }
    }
}
