package com.dalvalor.indexrecord.parser.zhihu.markdown

/**
 * 格式标记：类型、起止位置，以及公式、链接、引用等附加信息。
 */
internal data class ZhihuFormattedMark(
    val type: String,
    val startIndex: Int,
    val endIndex: Int,
    val formulaContent: String = "",
    val linkHref: String = "",
    val refIndex: Int = 0,
    val refTitle: String = "",
    val refHref: String = "",
)
