/*
 * Reads a record's extra metadata JSON once, at construction, and exposes subject fields for
 * films, series, stage works, books, games and music. Each field is read eagerly through the
 * lenient text, strings, decimal and integer helpers, so a missing or malformed key gives an empty
 * string, an empty list or zero rather than an error.
 */
package com.dalvalor.indexrecord.data.model

class DoubanSubjectMetadata(record: DetailRecord) {
    private val json = parseMetadata(record.extraMetadata)

    /**
     * A blank or absent metadata title falls back to the record's own title; intro falls back to
     * the record content in the same way.
     */
    val subjectTitle = json.text("subject_title").ifBlank { record.title }
    val originalTitle = json.text("original_title")
    /**
     * A missing subject type is treated as movie, so subtypeLabel then gives the movie label
     * rather than the generic one.
     */
    val subtype = json.text("subject_type").ifBlank { "movie" }
    val year = json.text("year")
    /**
     * title_image is consulted only when cover_url is blank.
     */
    val coverUrl = json.text("cover_url").ifBlank { json.text("title_image") }
    val intro = json.text("intro").ifBlank { record.content }
    val cardSubtitle = json.text("card_subtitle")
    val headerBackgroundColor = json.text("header_bg_color")
    /**
     * Zero stands for both an absent value and a real zero.
     */
    val ratingVal = json.decimal("rating_value")
    val ratingStars = json.decimal("rating_stars")
    val ratingCount = json.integer("rating_count")

    val genres = json.strings("genres")
    val countries = json.strings("countries")
    val directors = json.strings("directors")
    val actors = json.strings("actors")
    val writers = json.strings("writers")
    val pubdate = json.strings("pubdate")
    val durations = json.strings("durations")
    val languages = json.strings("languages")
    val episodesCount = json.integer("episodes_count")

    val author = json.strings("author")
    val translator = json.strings("translator")
    val press = json.strings("press")
    val pages = json.strings("pages")
    val price = json.strings("price")
    val binding = json.text("binding")
    val isbn13 = json.text("isbn13")

    val developers = json.strings("developers")
    val publishers = json.strings("publishers")
    val platforms = json.strings("platforms")
    val releaseDate = json.text("release_date")

    val singer = json.strings("singer")
    val discs = json.strings("discs")
    val honors = json.strings("honor_infos")
    val tags = json.strings("tags")

    val subtypeLabel = when (subtype) {
        "movie" -> "电影"
        "tv" -> "电视剧"
        "drama" -> "舞台剧"
        "book" -> "图书"
        "game" -> "游戏"
        "music" -> "音乐"
        else -> "条目"
    }
}
