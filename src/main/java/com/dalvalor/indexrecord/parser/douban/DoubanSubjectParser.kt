/*
 * Turns one captured Douban subject JSON payload into at most one UniversalRecord. parse decodes
 * raw.json and takes either a nested object-valued "subject" or the root itself when the root has
 * both title and id. It passes that object to parseSubjectFromObject, which requires an id and
 * title, settles the subtype and wraps any failure of parseSubjectDetails in
 * DoubanTitleParseException. parseSubjectDetails reads movie, book, game and music fields side by
 * side, copies only the non-blank ones into a fresh JsonObject, and stores that object,
 * serialized, as the record's extraMetadata. Malformed JSON or a missing subject yields an empty
 * list rather than an exception.
 */
package com.dalvalor.indexrecord.parser.douban

import app.labels.LabelResolver
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord

object DoubanSubjectParser {

    /**
     * Shared Gson instance, used only to serialize the assembled metadata object at the end of
     * parseSubjectDetails.
     */
    private val gson = Gson()

    /**
     * Accepts a URL that DoubanSubjectUrls classifies as either a forum page or a detail page;
     * parse does not check the URL again.
     */
    fun canHandle(cleanUrl: String): Boolean {
        return DoubanSubjectUrls.isForum(cleanUrl) || DoubanSubjectUrls.isDetail(cleanUrl)
    }

    fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        // Any decoding failure ends in an empty list, including JSON that is valid but not an
        // object, because asJsonObject throws for that.
        val root = try {
            JsonParser.parseString(raw.json).asJsonObject
        } catch (_: Exception) {
            return emptyList()
        }
        // Two payload shapes are accepted: a wrapper with an object-valued "subject", or the
        // subject at the root. A "subject" key that is not an object falls through to the root
        // check.
        val subject = when {
            root.has("subject") && root.get("subject").isJsonObject -> {
                root.getAsJsonObject("subject")
            }
            root.has("title") && root.has("id") -> root
            else -> null
        } ?: return emptyList()
        // listOfNotNull turns a null result (blank id or title) into an empty list. A
        // DoubanTitleParseException still propagates out of parse.
        return listOfNotNull(parseSubjectFromObject(subject, raw, cleanUrl))
    }

    /**
     * Can be called directly with an already extracted subject object; cleanUrl defaults to empty
     * and is used only in the subtype fallback.
     */
    fun parseSubjectFromObject(
        subjectObj: com.google.gson.JsonObject,
        raw: RawData,
        cleanUrl: String = ""
    ): UniversalRecord? {
        val subjectId = DoubanUtils.safeString(subjectObj, "id")
        val subjectTitle = DoubanUtils.safeString(subjectObj, "title")
        // Id and title are both required because they form platformId and the record title;
        // missing either gives null, not an exception.
        if (subjectId.isBlank() || subjectTitle.isBlank()) return null
        val fromUrl = DoubanSubjectUrls.subjectType(cleanUrl)
        val declared = DoubanUtils.safeString(subjectObj, "subtype")
            .ifBlank { DoubanUtils.safeString(subjectObj, "type") }
        // Subtype precedence is the declared "subtype", then "type", then the URL-derived type,
        // then "movie". For example, an object with type "book" and no subtype resolves to "book"
        // whatever the URL says.
        val subtype = declared
            .ifBlank { fromUrl }
            .ifBlank { "movie" }
        // Only failures in the detail step are wrapped. The exception keeps the id, resolved
        // subtype and title so callers can tell which subject failed.
        return try {
            parseSubjectDetails(subjectObj, raw, subjectId, subjectTitle, subtype)
        } catch (e: Exception) {
            throw DoubanTitleParseException(
                subjectId = subjectId,
                subjectType = subtype,
                subjectTitle = subjectTitle,
                cause = e
            )
        }
    }

    private fun parseSubjectDetails(
        subjectObj: com.google.gson.JsonObject,
        raw: RawData,
        subjectId: String,
        subjectTitle: String,
        subtype: String
    ): UniversalRecord {
        val originalTitle = DoubanUtils.safeString(subjectObj, "original_title")
        val year = DoubanUtils.safeString(subjectObj, "year")
        val cardSubtitle = DoubanUtils.safeString(subjectObj, "card_subtitle")
        val summary = DoubanUtils.safeString(subjectObj, "intro")
            .ifBlank { DoubanUtils.safeString(subjectObj, "summary") }
        val pic = if (subjectObj.has("pic") && subjectObj.get("pic").isJsonObject)
            subjectObj.getAsJsonObject("pic") else null
        val cover = if (subjectObj.has("cover") && subjectObj.get("cover").isJsonObject)
            subjectObj.getAsJsonObject("cover") else null
        // The cover is chosen in this order: pic.large, pic.normal, cover.url, then the top-level
        // cover_url. takeIf turns a blank value into null so the elvis chain moves on to the next
        // source.
        val coverUrl = pic?.let { DoubanUtils.safeString(it, "large").takeIf { s -> s.isNotBlank() } }
            ?: pic?.let { DoubanUtils.safeString(it, "normal").takeIf { s -> s.isNotBlank() } }
            ?: cover?.let { DoubanUtils.safeString(it, "url").takeIf { s -> s.isNotBlank() } }
            ?: DoubanUtils.safeString(subjectObj, "cover_url")

        // A missing or non-object rating yields value 0.0, stars 0.0, count 0 and max 10. Because
        // of these defaults, the four rating_* keys can always be written.
        val rating = if (subjectObj.has("rating") && subjectObj.get("rating").isJsonObject)
            subjectObj.getAsJsonObject("rating") else null
        val ratingValue = rating?.let { DoubanUtils.safeDouble(it, "value") } ?: 0.0
        val ratingStars = rating?.let { DoubanUtils.safeDouble(it, "star_count") } ?: 0.0
        val ratingCount = rating?.let { DoubanUtils.safeLong(it, "count") } ?: 0L
        val ratingMax = rating?.let { DoubanUtils.safeLong(it, "max", 10L) } ?: 10L

        val genres = DoubanUtils.safeStringList(subjectObj, "genres")
        val countries = DoubanUtils.safeStringList(subjectObj, "countries")
        val languages = DoubanUtils.safeStringList(subjectObj, "languages")
        val durations = DoubanUtils.safeStringList(subjectObj, "durations")
        val pubdate = DoubanUtils.safeStringList(subjectObj, "pubdate")
        val episodesCount = DoubanUtils.safeLong(subjectObj, "episodes_count")

        val directors = DoubanUtils.safeStringList(subjectObj, "directors")
        // "actors" is preferred and "casts" is read only when it is empty. press and publisher
        // follow the same pattern below.
        val actors = DoubanUtils.safeStringList(subjectObj, "actors")
            .ifEmpty { DoubanUtils.safeStringList(subjectObj, "casts") }
        val writers = DoubanUtils.safeStringList(subjectObj, "writers")

        val authors = DoubanUtils.safeStringList(subjectObj, "author")
        val translators = DoubanUtils.safeStringList(subjectObj, "translator")
        val press = DoubanUtils.safeStringList(subjectObj, "press")
            .ifEmpty { DoubanUtils.safeStringList(subjectObj, "publisher") }
        val pages = DoubanUtils.safeStringList(subjectObj, "pages")
        val prices = DoubanUtils.safeStringList(subjectObj, "price")
        val binding = DoubanUtils.safeString(subjectObj, "binding")
        val isbn13 = DoubanUtils.safeString(subjectObj, "isbn13")
        val catalog = DoubanUtils.safeString(subjectObj, "catalog")
        val authorIntro = DoubanUtils.safeString(subjectObj, "author_intro")

        val developers = DoubanUtils.safeStringList(subjectObj, "developers")
        val publishers = DoubanUtils.safeStringList(subjectObj, "publishers")
        val platforms = DoubanUtils.safeStringList(subjectObj, "platforms")
        val releaseDate = DoubanUtils.safeString(subjectObj, "release_date")

        val singer = DoubanUtils.safeStringList(subjectObj, "singer")
        val discs = DoubanUtils.safeStringList(subjectObj, "discs")

        // Entries may be objects or bare strings. An object with a positive rank becomes
        // "No.<rank> <title>", so rank 3 with title "X" gives "No.3 X". rank defaults to -1, so an
        // unranked object contributes only its title or name.
        val honorInfos = mutableListOf<String>()
        if (subjectObj.has("honor_infos") && subjectObj.get("honor_infos").isJsonArray) {
            subjectObj.getAsJsonArray("honor_infos").forEach { elem ->
                if (elem.isJsonObject) {
                    val o = elem.asJsonObject
                    val rank = DoubanUtils.safeLong(o, "rank", -1L)
                    val honorTitle = DoubanUtils.safeString(o, "title")
                        .ifBlank { DoubanUtils.safeString(o, "name") }
                    if (!honorTitle.isNullOrBlank()) {
                        if (rank > 0) honorInfos.add("No.$rank $honorTitle") else honorInfos.add(honorTitle)
                    }
                } else if (elem.isJsonPrimitive) {
                    val text = elem.asString.trim()
                    if (text.isNotBlank()) honorInfos.add(text)
                }
            }
        }
        // The plain string-list read is used only when the element walk added nothing.
        if (honorInfos.isEmpty()) {
            honorInfos.addAll(DoubanUtils.safeStringList(subjectObj, "honor_infos"))
        }

        val tags = DoubanUtils.safeStringList(subjectObj, "tags")
        val headerBgColor = DoubanUtils.safeString(subjectObj, "header_bg_color")

        // A fresh object is built instead of copying subjectObj, so only the keys listed here are
        // kept. addDoubanLinks runs first, so any later key with the same name replaces the value
        // it added.
        val subjectJson = JsonObject()
        DoubanUtils.addDoubanLinks(subjectJson, subjectObj)
        subjectJson.addProperty("subject_id", subjectId)
        subjectJson.addProperty("subject_title", subjectTitle)
        if (!originalTitle.isNullOrBlank()) subjectJson.addProperty("original_title", originalTitle)
        subjectJson.addProperty("subject_type", subtype)
        if (!year.isNullOrBlank()) subjectJson.addProperty("year", year)
        if (!headerBgColor.isNullOrBlank()) subjectJson.addProperty("header_bg_color", headerBgColor)
        // The same URL is stored under both cover_url and title_image.
        if (!coverUrl.isNullOrBlank()) {
            subjectJson.addProperty("cover_url", coverUrl)
            subjectJson.addProperty("title_image", coverUrl)
        }
        if (!cardSubtitle.isNullOrBlank()) subjectJson.addProperty("card_subtitle", cardSubtitle)
        if (!summary.isNullOrBlank()) subjectJson.addProperty("intro", summary)

        // Unlike the other fields, the rating fields are written unconditionally, so they are
        // present even when all are zero or defaults.
        subjectJson.addProperty("rating_value", ratingValue)
        subjectJson.addProperty("rating_stars", ratingStars)
        subjectJson.addProperty("rating_count", ratingCount)
        subjectJson.addProperty("rating_max", ratingMax)

        addListIfNotEmpty(subjectJson, "genres", genres)
        addListIfNotEmpty(subjectJson, "countries", countries)
        addListIfNotEmpty(subjectJson, "languages", languages)
        addListIfNotEmpty(subjectJson, "durations", durations)
        addListIfNotEmpty(subjectJson, "pubdate", pubdate)
        // Only positive counts are stored; a zero count is omitted.
        if (episodesCount > 0) subjectJson.addProperty("episodes_count", episodesCount)

        addListIfNotEmpty(subjectJson, "directors", directors)
        addListIfNotEmpty(subjectJson, "actors", actors)
        addListIfNotEmpty(subjectJson, "writers", writers)

        addListIfNotEmpty(subjectJson, "author", authors)
        addListIfNotEmpty(subjectJson, "translator", translators)
        addListIfNotEmpty(subjectJson, "press", press)
        addListIfNotEmpty(subjectJson, "pages", pages)
        addListIfNotEmpty(subjectJson, "price", prices)
        if (!binding.isNullOrBlank()) subjectJson.addProperty("binding", binding)
        if (!isbn13.isNullOrBlank()) subjectJson.addProperty("isbn13", isbn13)
        if (!catalog.isNullOrBlank()) subjectJson.addProperty("catalog", catalog)
        if (!authorIntro.isNullOrBlank()) subjectJson.addProperty("author_intro", authorIntro)

        addListIfNotEmpty(subjectJson, "developers", developers)
        addListIfNotEmpty(subjectJson, "publishers", publishers)
        addListIfNotEmpty(subjectJson, "platforms", platforms)
        if (!releaseDate.isNullOrBlank()) subjectJson.addProperty("release_date", releaseDate)

        addListIfNotEmpty(subjectJson, "singer", singer)
        addListIfNotEmpty(subjectJson, "discs", discs)
        addListIfNotEmpty(subjectJson, "honor_infos", honorInfos)
        addListIfNotEmpty(subjectJson, "tags", tags)

        // platformId combines subtype and id: subtype "book" with id "123" gives
        // "douban_book_123", so the same id under another subtype yields a distinct id. content
        // falls back to cardSubtitle when summary is blank. sourceApp falls back to the resolved
        // label when hostApp is blank. publishTime and captureTime both take raw.timestamp.
        return UniversalRecord(
            platform = "douban",
            recordType = "subject",
            sourceApp = raw.hostApp.ifBlank { LabelResolver.resolve("douban") },
            platformId = "douban_${subtype}_$subjectId",
            title = subjectTitle,
            content = summary.ifBlank { cardSubtitle },
            authorId = "",
            authorName = "\u8c46\u74e3",
            authorAvatar = "",
            sourceUrl = raw.url,
            parentId = "",
            publishTime = raw.timestamp,
            captureTime = raw.timestamp,
            extraMetadata = gson.toJson(subjectJson),
            contentFormat = RecordBodyFormat.PLAIN_TEXT.storageValue
        )
    }

    /**
     * Empty lists add no key at all rather than an empty array. The size argument only presizes
     * the JsonArray.
     */
    private fun addListIfNotEmpty(json: JsonObject, key: String, list: List<String>) {
        if (list.isNotEmpty()) {
            val arr = JsonArray(list.size)
            for (item in list) arr.add(item)
            json.add(key, arr)
        }
    }
}
