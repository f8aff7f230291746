package com.dalvalor.indexrecord.parser.douban

/**
 * 条目解析失败；携带条目 id/type 与标题。
 */
class DoubanTitleParseException(
    val subjectId: String,
    val subjectType: String,
    val subjectTitle: String?,
    cause: Exception
) : RuntimeException(cause.message, cause)
