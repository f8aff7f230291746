/*
 * Holds parsed interest records plus an optional subject title lookup, which is null when parsing
 * stopped early.
 */
package com.dalvalor.indexrecord.parser.douban

import com.dalvalor.indexrecord.data.model.UniversalRecord

internal data class DoubanInterestsResult(
    val records: List<UniversalRecord>,
    val titleLookup: DoubanTitleLookup? = null
)
