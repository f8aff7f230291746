/*
 * Decides whether a captured response is X traffic worth parsing and hands it to the timeline
 * parser. canHandle first requires an X host substring or the X Android app as capturer, then
 * accepts a known timeline path or a body containing a quoted tweet_results key. parse does not
 * use cleanUrl.
 */
package com.dalvalor.indexrecord.parser.x

import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.RawDataParser

/** X（Twitter）Android 捕获域名 / URL 路径识别 + 数据路由。 */
object XParser : RawDataParser {
    override val platform = "twitter"

    override fun canHandle(cleanUrl: String, raw: RawData): Boolean {
        // The host test is an OR, so a non-X URL still passes when it was captured from
        // "com.twitter.android".
        if (!cleanUrl.contains("twitter.com") && !cleanUrl.contains("x.com") &&
            raw.hostApp != "com.twitter.android"
        ) return false
        // Matching is by substring, so "/graphql/" alone admits every GraphQL call.
        return cleanUrl.contains("/graphql/") ||
            cleanUrl.contains("/HomeTimeline") ||
            cleanUrl.contains("/ConversationTimeline") ||
            cleanUrl.contains("/SearchTimeline") ||
            cleanUrl.contains("/Bookmarks") ||
            cleanUrl.contains("/Likes") ||
            cleanUrl.contains("/UserTweets") ||
            cleanUrl.contains("/HomeLatestTimeline") ||
            raw.json.contains("\"tweet_results\"")
    }

    override fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> =
        XTimelineParser.parse(raw)
}
