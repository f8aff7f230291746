/*
 * Routes a capture to the first parser that accepts its URL and data, and reports a capture that
 * no parser accepts as Ignored. parseResult is the entry point, and parse runs it but keeps only
 * the records.
 */
package com.dalvalor.indexrecord.parser

import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.bilibili.BilibiliParser
import com.dalvalor.indexrecord.parser.bluesky.BlueskyParser
import com.dalvalor.indexrecord.parser.coolapk.CoolapkParser
import com.dalvalor.indexrecord.parser.douban.DoubanParser
import com.dalvalor.indexrecord.parser.hupu.HupuParser
import com.dalvalor.indexrecord.parser.netease.NeteaseParser
import com.dalvalor.indexrecord.parser.nga.NgaParser
import com.dalvalor.indexrecord.parser.reddit.RedditParser
import com.dalvalor.indexrecord.parser.threads.ThreadsParser
import com.dalvalor.indexrecord.parser.tieba.TiebaParser
import com.dalvalor.indexrecord.parser.weibo.WeiboParser
import com.dalvalor.indexrecord.parser.x.XParser
import com.dalvalor.indexrecord.parser.xiaoheihe.XiaoheiheParser
import com.dalvalor.indexrecord.parser.zhihu.ZhihuParser

object ParserRegistry {

    /**
     * Order is priority: when two parsers accept the same capture, the one listed earlier wins.
     */
    private val parsers: List<RawDataParser> = listOf(
        ZhihuParser,
        DoubanParser,
        XParser,
        TiebaParser,
        WeiboParser,
        ThreadsParser,
        RedditParser,
        CoolapkParser,
        HupuParser,
        XiaoheiheParser,
        BlueskyParser,
        NgaParser,
        BilibiliParser,
        NeteaseParser
    )

    fun findParser(cleanUrl: String, raw: RawData): RawDataParser? {
        return parsers.firstOrNull { it.canHandle(cleanUrl, raw) }
    }

    /**
     * Diagnostics are dropped here, so a Partial keeps its records while Failure and Ignored give
     * an empty list.
     */
    fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> =
        parseResult(raw, cleanUrl).records

    fun parseResult(raw: RawData, cleanUrl: String): ParseResult {
        // Exceptions from any canHandle check are caught under the registry stage, while errors
        // inside a parser are tagged by that parser's own platform.
        return ParseResult.attempt("registry") {
            val parser = findParser(cleanUrl, raw)
            if (parser != null) parser.parseResult(raw, cleanUrl) else ParseResult.Ignored("No parser supports this capture")
        }
    }
}
