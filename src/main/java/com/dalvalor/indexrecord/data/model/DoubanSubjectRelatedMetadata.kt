/*
 * Reads the star count and up-vote count from a related record's metadata, each defaulting to
 * zero.
 */
package com.dalvalor.indexrecord.data.model

class DoubanSubjectRelatedMetadata(record: DetailRecord) {
    private val json = parseMetadata(record.extraMetadata)

    val starCount = json.decimal("star_count")
    val voteCount = json.integer("voteup_count")
}
