/*
 * Converts one tweet result object from X's JSON into a UniversalRecord with markdown content,
 * along with records for any retweeted or quoted tweet nested inside it. parseTweet first unwraps
 * the result and drops promoted tweets. It then recurses into the retweet and quote results and
 * collects their records into relatedRecords. Next it reads author, text, reply links, counts and
 * time, preferring the newer details/counts/core fields and falling back to legacy. The quoted
 * tweet is appended as a blockquote, and the reply fields decide whether the record is a tweet or
 * a comment and what its parent is.
 */
package com.dalvalor.indexrecord.parser.x

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import app.labels.LabelResolver

object XTweetParser {

    /**
     * Shared serializer, used only to turn the assembled metadata object into the stored
     * extraMetadata string.
     */
    private val gson = Gson()

    /**
     * mainRecord is the tweet itself; relatedRecords holds the retweet's records first, then the
     * quote's, each followed by whatever those parses collected in turn.
     */
    data class ParsedTweetResult(
        val mainRecord: UniversalRecord,
        val relatedRecords: List<UniversalRecord> = emptyList()
    )

    // Returns the inner tweet object, or null for tombstones and unavailable tweets
    fun unwrapTweet(obj: JsonObject?): JsonObject? {
        if (obj == null) return null
        val typeName = XUtils.safeString(obj, "__typename")
        // Deleted or withheld tweets yield null, so parseTweet produces no record for them.
        if (listOf("TweetTombstone", "TweetUnavailable").contains(typeName)) return null
        if (typeName == "Tweet") return obj
        if (typeName == "TweetWithVisibilityResults") return XUtils.safeJsonObject(obj, "tweet")
        // Objects without a recognised __typename are unwrapped through "tweet" if present,
        // otherwise accepted as-is when they carry legacy, details or counts; for example
        // {"legacy":{...}} returns itself.
        if (obj.has("tweet")) return XUtils.safeJsonObject(obj, "tweet")
        if (obj.has("legacy") || obj.has("details") || obj.has("counts")) return obj
        return null
    }

    fun parseTweet(tweetResultObj: JsonObject, raw: RawData): ParsedTweetResult? {
        // Promotion is checked on both the wrapper and the unwrapped tweet, because unwrapping can
        // hand back a different object.
        if (XAdFilter.isPromoted(tweetResultObj)) return null
        val tweet = unwrapTweet(tweetResultObj) ?: return null
        if (XAdFilter.isPromoted(tweet)) return null

        val details = XUtils.safeJsonObject(tweet, "details")
        val counts = XUtils.safeJsonObject(tweet, "counts")
        val legacy = XUtils.safeJsonObject(tweet, "legacy")
        // A blank rest_id falls back to legacy.id_str; if both are blank the tweet is skipped at
        // the next check.
        val restId = XUtils.safeString(tweet, "rest_id").ifBlank {
            legacy?.let { XUtils.safeString(it, "id_str") ?: "" } ?: ""
        }
        if (restId.isBlank()) return null

        // The retweet source is looked up in three places in this order, and the first non-null
        // "result" wins.
        val retweetResult = legacy?.let {
            XUtils.safeJsonObject(it, "retweeted_status_result")?.let { r ->
                XUtils.safeJsonObject(r, "result")
            }
        } ?: XUtils.safeJsonObject(tweet, "retweeted_tweet_results")?.let {
            XUtils.safeJsonObject(it, "result")
        } ?: XUtils.safeJsonObject(tweet, "retweet_results")?.let {
            XUtils.safeJsonObject(it, "result")
        }

        val relatedRecords = mutableListOf<UniversalRecord>()
        var retweetRecord: UniversalRecord? = null
        if (retweetResult != null) {
            // If the nested parse returns null, retweetRecord stays null, so the retweet branch
            // below is not taken, but is_retweet is still written into the metadata.
            retweetRecord = parseTweet(retweetResult, raw)?.let { parsed ->
                relatedRecords.add(parsed.mainRecord)
                relatedRecords.addAll(parsed.relatedRecords)
                parsed.mainRecord
            }
        }

        // The quoted tweet is looked up the same way, trying the top-level fields before legacy.
        val quoteResult = XUtils.safeJsonObject(tweet, "quoted_tweet_results")?.let {
            XUtils.safeJsonObject(it, "result")
        } ?: XUtils.safeJsonObject(tweet, "quoted_status_result")?.let {
            XUtils.safeJsonObject(it, "result")
        } ?: legacy?.let {
            XUtils.safeJsonObject(it, "quoted_status_result")?.let { r ->
                XUtils.safeJsonObject(r, "result")
            }
        }

        var quoteRecord: UniversalRecord? = null
        if (quoteResult != null) {
            quoteRecord = parseTweet(quoteResult, raw)?.let { parsed ->
                relatedRecords.add(parsed.mainRecord)
                relatedRecords.addAll(parsed.relatedRecords)
                parsed.mainRecord
            }
        }

        val core = XUtils.safeJsonObject(tweet, "core")
        val userResults = core?.let {
            XUtils.safeJsonObject(it, "user_results")?.let { r ->
                XUtils.safeJsonObject(r, "result")
            }
        }
        val userCore = userResults?.let { XUtils.safeJsonObject(it, "core") }
        val userLegacy = userResults?.let { XUtils.safeJsonObject(it, "legacy") }
        val authorRestId = userResults?.let { XUtils.safeString(it, "rest_id") } ?: ""
        // A blank core name falls back to legacy; the default label is used only when no legacy
        // object exists, so a blank legacy name stays blank.
        val authorName = userCore?.let { XUtils.safeString(it, "name").takeIf { n -> n.isNotBlank() } }
            ?: userLegacy?.let { XUtils.safeString(it, "name") }
            ?: "X 用户"
        val screenName = userCore?.let { XUtils.safeString(it, "screen_name").takeIf { n -> n.isNotBlank() } }
            ?: userLegacy?.let { XUtils.safeString(it, "screen_name") }
            ?: ""

        var avatarUrl = userResults?.let {
            XUtils.safeJsonObject(it, "avatar")?.let { a ->
                XUtils.safeString(a, "image_url")
            }
        } ?: ""
        if (avatarUrl.isBlank()) {
            avatarUrl = userLegacy?.let {
                XUtils.safeString(it, "profile_image_url_https")
            } ?: ""
        }
        // Use the larger avatar variant
        if (avatarUrl.contains("_normal.")) {
            avatarUrl = avatarUrl.replace("_normal.", "_bigger.")
        }

        // Long-form note text is preferred over full_text because it holds the whole post.
        var rawText = tweet.let { XUtils.safeJsonObject(it, "note_tweet") }
            ?.let { XUtils.safeJsonObject(it, "note_tweet_results") }
            ?.let { XUtils.safeJsonObject(it, "result") }
            ?.let { XUtils.safeString(it, "text") }

        val detailsText = details?.let { XUtils.safeString(it, "full_text") } ?: ""
        val legacyText = legacy?.let { XUtils.safeString(it, "full_text") } ?: ""

        // Fallback order is details.full_text, then legacy.full_text, then the top-level text
        // field.
        if (rawText.isNullOrBlank()) {
            rawText = when {
                detailsText.isNotBlank() -> detailsText
                legacyText.isNotBlank() -> legacyText
                else -> XUtils.safeString(tweet, "text")
            }
        }

        // formatTweetToMarkdown fills this list as an out-parameter, so it must exist before the
        // call and is read only afterwards.
        val mediaUrls = mutableListOf<String>()
        val markdown = XUtils.formatTweetToMarkdown(rawText, tweet, legacy, mediaUrls)
        // A tweet with neither text nor media yields no record.
        if (markdown.isBlank() && mediaUrls.isEmpty()) return null

        val contentMarkdown = if (quoteRecord != null) {
            val quoteAuthor = quoteRecord.authorName + run {
                val headline = try {
                    // The headline comes from metadata that this function wrote for the quoted
                    // record (author_headline = "@handle"), giving labels like "Name (@handle)"; a
                    // parse failure only drops the suffix.
                    val meta = JsonParser.parseString(quoteRecord.extraMetadata).asJsonObject
                    XUtils.safeString(meta, "author_headline")
                } catch (_: Exception) { "" }
                if (headline.isNotBlank()) " (${headline})" else ""
            }
            // Each line of the quoted content is prefixed, so "a\nb" becomes "> a\n> b".
            val quoteLines = quoteRecord.content.lines().joinToString("\n") { "> $it" }
            "${markdown.trim()}\n\n> 💬 **引用 @${quoteAuthor}**：\n$quoteLines"
        } else {
            markdown
        }

        val repliedToResults = XUtils.safeJsonObject(tweet, "reply_to_results")
        val repliedToUserResults = XUtils.safeJsonObject(tweet, "reply_to_user_results")
            ?.let { XUtils.safeJsonObject(it, "result") }
        val repliedToStatusId = repliedToResults?.let {
            XUtils.safeString(it, "rest_id")
        } ?: ""
        val repliedToScreenName = repliedToUserResults?.let {
            XUtils.safeJsonObject(it, "core")?.let { c -> XUtils.safeString(c, "screen_name") }
        } ?: ""

        // The newer reply_to fields win; the legacy in_reply_to fields are used only when those
        // are blank.
        val replyToStatusIdFinal = repliedToStatusId.ifBlank {
            legacy?.let { XUtils.safeString(it, "in_reply_to_status_id_str") } ?: ""
        }
        val replyToScreenNameFinal = repliedToScreenName.ifBlank {
            legacy?.let { XUtils.safeString(it, "in_reply_to_screen_name") } ?: ""
        }
        val conversationId = legacy?.let { XUtils.safeString(it, "conversation_id_str") } ?: ""

        val isTopLevel = replyToStatusIdFinal.isBlank()

        val sourceId: String
        val recordType: String
        val parentSourceId: String
        val titleZH: String

        // A successfully parsed retweet takes precedence even if reply fields are present;
        // otherwise any reply target makes this a comment.
        when {
            retweetResult != null && retweetRecord != null -> {
                sourceId = "twitter_tweet_$restId"
                recordType = "tweet"
                parentSourceId = ""
                val retweetedScreenName = try {
                    // The retweeted author's handle is read back from the screen_name written into
                    // the nested record's metadata.
                    XUtils.safeString(JsonParser.parseString(retweetRecord.extraMetadata).asJsonObject, "screen_name")
                } catch (_: Exception) { "" }
                titleZH = XUtils.generateTweetTitle(contentMarkdown, "转推了 @$retweetedScreenName: ")
            }
            !isTopLevel -> {
                sourceId = "twitter_comment_$restId"
                recordType = "comment"
                // Replies to another reply point to a comment, replies to the conversation root to the tweet
                if (conversationId.isNotBlank() && replyToStatusIdFinal != conversationId) {
                    parentSourceId = "twitter_comment_$replyToStatusIdFinal"
                } else {
                    parentSourceId = "twitter_tweet_$replyToStatusIdFinal"
                }
                val replyPrefix = if (replyToScreenNameFinal.isNotBlank()) {
                    "回复 @$replyToScreenNameFinal: "
                } else {
                    "回复: "
                }
                // Reply titles come from rawText rather than contentMarkdown, so any quote block
                // stays out of the title.
                titleZH = XUtils.generateTweetTitle(rawText, replyPrefix)
            }
            else -> {
                sourceId = "twitter_tweet_$restId"
                recordType = "tweet"
                parentSourceId = ""
                titleZH = XUtils.generateTweetTitle(contentMarkdown)
            }
        }

        // Each count tries counts first, then legacy, then 0.
        val likeCount = counts?.let { XUtils.safeLong(it, "favorite_count") }
            ?: legacy?.let { XUtils.safeLong(it, "favorite_count") } ?: 0L
        val retweetCount = counts?.let { XUtils.safeLong(it, "retweet_count") }
            ?: legacy?.let { XUtils.safeLong(it, "retweet_count") } ?: 0L
        val replyCount = counts?.let { XUtils.safeLong(it, "reply_count") }
            ?: legacy?.let { XUtils.safeLong(it, "reply_count") } ?: 0L
        val bookmarkCount = counts?.let { XUtils.safeLong(it, "bookmark_count") }
            ?: legacy?.let { XUtils.safeLong(it, "bookmark_count") } ?: 0L
        // Views are read from the unwrapped tweet and then from the outer wrapper, since
        // unwrapping may leave them behind on the outer object.
        val viewCount = XUtils.safeJsonObject(tweet, "views")?.let {
            XUtils.safeLong(it, "count")
        } ?: XUtils.safeJsonObject(tweetResultObj, "views")?.let {
            XUtils.safeLong(it, "count")
        } ?: 0L

        // The epoch-millisecond field wins when positive; otherwise the legacy date string is
        // parsed, and a non-positive result later makes publishTime fall back to raw.timestamp.
        val topCreatedAtMs = details?.let { XUtils.safeLong(it, "created_at_ms") } ?: 0L
        val createdAtMs = if (topCreatedAtMs > 0) topCreatedAtMs else
            XUtils.parseTwitterDate(legacy?.let { XUtils.safeString(it, "created_at") } ?: "")

        val extraMeta = JsonObject().apply {
            addProperty("tweet_id", restId)
            addProperty("screen_name", screenName)
            if (screenName.isNotBlank()) addProperty("author_headline", "@$screenName")
            if (conversationId.isNotBlank()) addProperty("conversation_id", conversationId)
            if (replyToStatusIdFinal.isNotBlank()) addProperty("in_reply_to_status_id", replyToStatusIdFinal)
            if (replyToScreenNameFinal.isNotBlank()) addProperty("in_reply_to_screen_name", replyToScreenNameFinal)
            // Likes and replies are written under two keys each; favlists_count adds retweets and
            // bookmarks, so 3 and 7 give 10.
            addProperty("voteup_count", likeCount)
            addProperty("like_count", likeCount)
            addProperty("comment_count", replyCount)
            addProperty("reply_count", replyCount)
            addProperty("favlists_count", retweetCount + bookmarkCount)
            addProperty("retweet_count", retweetCount)
            addProperty("bookmark_count", bookmarkCount)
            if (viewCount > 0) addProperty("views_count", viewCount)
            if (mediaUrls.isNotEmpty()) {
                // The first media URL found doubles as the record's title image.
                addProperty("title_image", mediaUrls.first())
                add("media_urls", JsonArray().apply {
                    mediaUrls.forEach { add(it) }
                })
            }
            if (quoteRecord != null) {
                addProperty("is_quote", true)
                // quoted_status_id stores the quote's platformId, which carries the twitter_tweet_
                // or twitter_comment_ prefix rather than the bare id.
                addProperty("quoted_status_id", quoteRecord.platformId)
            }
            if (retweetResult != null) {
                addProperty("is_retweet", true)
                retweetRecord?.let { addProperty("retweeted_status_id", it.platformId) }
            }
        }

        // authorId falls back to the screen name, and the link uses the /i/status/ form when no
        // screen name is known.
        return ParsedTweetResult(
            mainRecord = UniversalRecord(
                platform = "twitter",
                recordType = recordType,
                sourceApp = raw.hostApp.ifBlank { LabelResolver.resolve("twitter") },
                platformId = sourceId,
                title = titleZH,
                content = contentMarkdown,
                authorId = authorRestId.ifBlank { screenName },
                authorName = authorName,
                authorAvatar = avatarUrl,
                sourceUrl = if (screenName.isNotBlank()) "https://x.com/$screenName/status/$restId" else "https://x.com/i/status/$restId",
                parentId = parentSourceId,
                publishTime = if (createdAtMs > 0) createdAtMs else raw.timestamp,
                captureTime = raw.timestamp,
                extraMetadata = gson.toJson(extraMeta),
                contentFormat = RecordBodyFormat.MARKDOWN.storageValue
            ),
            relatedRecords = relatedRecords
        )
    }
}
