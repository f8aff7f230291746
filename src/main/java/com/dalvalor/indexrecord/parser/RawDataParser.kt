/*
 * Defines the contract that each platform parser implements, where the default parseResult wraps
 * parse with JSON validation and exception capture.
 */
package com.dalvalor.indexrecord.parser

import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord

interface RawDataParser {
    /** 解析器标识，同时用作解析诊断的阶段名 */
    val platform: String

    /** 根据 URL (和 RawData) 判断是否能处理 */
    fun canHandle(cleanUrl: String, raw: RawData): Boolean

    /** 核心解析方法 — 输入原始数据，输出通用记录列表 */
    fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord>

    fun parseResult(raw: RawData, cleanUrl: String): ParseResult = ParseResult.attempt(platform) {
        // Malformed JSON or a non-object top level throws and becomes a Failure tagged with
        // platform, and a parse that returns is always reported as Success.
        if (!JsonParser.parseString(raw.json).isJsonObject) throw IllegalArgumentException("Expected JSON object")
        ParseResult.Success(parse(raw, cleanUrl))
    }
}
