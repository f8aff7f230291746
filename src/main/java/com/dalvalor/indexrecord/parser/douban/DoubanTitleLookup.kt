/*
 * Pairs a Douban subject id with its subject type.
 */
package com.dalvalor.indexrecord.parser.douban

data class DoubanTitleLookup(
    val subjectId: String,
    val subjectType: String
)
