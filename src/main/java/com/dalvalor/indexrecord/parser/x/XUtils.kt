/*
 * Turns tweet JSON into Markdown text, a short title and an epoch time, and reads Gson objects
 * without throwing. formatTweetToMarkdown first rewrites short links as Markdown links. It then
 * reads media from tweetObj's media_entities or, when that array is absent or empty, from
 * legacyObj's extended_entities or entities. Along the way it appends image URLs to the caller's
 * list and builds media lines that go after the text. selectMp4Url picks the video link for both
 * media paths, and the safe* extensions underneath every read return a default or null for a
 * missing, null or mismatched key.
 */
package com.dalvalor.indexrecord.parser.x

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

object XUtils {

    // Plain forms of the JSON readers below, as the timeline, tweet and ad-filter code calls them.
    @JvmName("safeStringOf") fun safeString(obj: JsonObject, key: String, default: String = ""): String = obj.safeString(key, default)
    @JvmName("safeJsonObjectOf") fun safeJsonObject(obj: JsonObject, key: String): JsonObject? = obj.safeJsonObject(key)
    @JvmName("safeLongOf") fun safeLong(obj: JsonObject, key: String, def: Long = 0L): Long = obj.safeLong(key, def)

    /**
     * Without a tweetObj, links come only from legacyObj.entities.urls and media only from the
     * legacy branch.
     */
    fun formatTweetToMarkdown(
        rawText: String,
        legacyObj: JsonObject?,
        mediaUrls: MutableList<String>
    ): String =
        formatTweetToMarkdown(rawText = rawText, tweetObj = null, legacyObj = legacyObj, mediaUrls = mediaUrls)

    fun formatTweetToMarkdown(
        rawText: String,
        tweetObj: JsonObject?,
        legacyObj: JsonObject?,
        mediaUrls: MutableList<String>
    ): String {
        var displayText = rawText

        // 1. URL 展开替换逻辑
        val urlEntities =
            tweetObj?.safeJsonArray("url_entities")
                ?: legacyObj?.safeJsonObject("entities")?.safeJsonArray("urls")

        // Entities missing url or expanded_url are skipped. Otherwise every occurrence of short
        // URL S with display D and expanded E becomes [D](E), or [E](E) when the display text is
        // blank.
        urlEntities?.forEach { element ->
            if (element.isJsonObject) {
                val urlObj = element.asJsonObject
                val shortUrl = urlObj.safeString("url")
                val expandedUrl = urlObj.safeString("expanded_url")
                val displayUrl = urlObj.safeString("display_url")

                if (shortUrl.isNotBlank() && expandedUrl.isNotBlank()) {
                    val labelText = displayUrl.ifBlank { expandedUrl }
                    val markdownLink = "[${labelText}](${expandedUrl})"
                    displayText = displayText.replace(shortUrl, markdownLink)
                }
            }
        }

        // 2. 媒体解析逻辑
        val tails = mutableListOf<String>()
        // A present but empty media_entities array also falls through to the legacy branch,
        // because of the size check below.
        val mediaEntities = if (tweetObj != null) tweetObj.safeJsonArray("media_entities") else null

        if (mediaEntities != null && mediaEntities.size() > 0) {
            mediaEntities.forEach { el ->
                if (el.isJsonObject) {
                    val ent = el.asJsonObject
                    val shortUrl = ent.safeString("url")
                    // The media's short link is dropped from the text, since the media is shown in
                    // the tail lines instead.
                    if (shortUrl.isNotBlank()) displayText = displayText.replace(shortUrl, "").trim()

                    val mediaResults = ent.safeJsonObject("media_results")
                    val mediaInfo = mediaResults?.safeJsonObject("result")?.safeJsonObject("media_info")
                    val type = mediaInfo?.safeString("__typename") ?: ""

                    // The cover comes from preview_image.original_img_url, or from media_info's
                    // own original_img_url when that is blank or missing.
                    if (type == "ApiVideo" || type == "ApiGif") {
                        val cover = mediaInfo?.safeJsonObject("preview_image")?.safeString("original_img_url")?.takeIf { it.isNotBlank() }
                            ?: mediaInfo?.safeString("original_img_url").orEmpty()

                        val mp4 = mediaInfo?.let { selectMp4Url(it.safeJsonArray("variants")) }.orEmpty()

                        if (cover.isNotBlank()) mediaUrls.add(cover)

                        if (mp4.isNotBlank()) {
                            // A GIF gets a plain link, a video with a cover gets a clickable cover
                            // plus a play link, and a video without a cover gets only the play
                            // link. With no mp4 at all, only the cover image is shown.
                            if (type == "ApiGif") tails.add("[GIF]($mp4)")
                            else if (cover.isNotBlank()) tails.add("[![视频封面]($cover)]($mp4)\n\n[▶ 点击播放视频]($mp4)")
                            else tails.add("[▶ 点击播放视频]($mp4)")
                        } else if (cover.isNotBlank()) {
                            tails.add("![视频封面]($cover)")
                        }
                    } else {
                        // Any other typename, including the empty string when media_info is
                        // missing, is treated as a still image.
                        val img = mediaInfo?.safeString("original_img_url").orEmpty()
                        if (img.isNotBlank()) {
                            mediaUrls.add(img)
                            tails.add("![图片]($img)")
                        }
                    }
                }
            }
        } else if (legacyObj != null) {
            // When extended_entities is an object it is used even if it holds no media array, and
            // entities is then not consulted.
            val media = legacyObj.safeJsonObject("extended_entities") ?: legacyObj.safeJsonObject("entities")
            val mediaList = media?.safeJsonArray("media")

            mediaList?.forEach { el ->
                if (el.isJsonObject) {
                    val ent = el.asJsonObject
                    val shortUrl = ent.safeString("url")
                    val type = ent.safeString("type")
                    val image = ent.safeString("media_url_https").ifBlank { ent.safeString("media_url") }

                    // The image URL is collected before the type check, so video thumbnails also
                    // land in mediaUrls.
                    if (image.isNotBlank()) mediaUrls.add(image)
                    if (shortUrl.isNotBlank()) displayText = displayText.replace(shortUrl, "").trim()

                    if (type == "video" || type == "animated_gif") {
                        val videoInfo = ent.safeJsonObject("video_info")
                        val mp4 = videoInfo?.let { selectMp4Url(it.safeJsonArray("variants")) }.orEmpty()

                        if (mp4.isNotBlank()) {
                            if (type == "animated_gif") tails.add("[GIF]($mp4)")
                            else if (image.isNotBlank()) tails.add("[![视频封面]($image)]($mp4)\n\n[▶ 点击播放视频]($mp4)")
                            else tails.add("[▶ 点击播放视频]($mp4)")
                        } else if (image.isNotBlank()) {
                            tails.add("![媒体图片]($image)")
                        }
                    } else if (image.isNotBlank()) {
                        tails.add("![图片]($image)")
                    }
                }
            }
        }

        // The text and the media lines are joined with blank lines, and the whole result is
        // trimmed.
        return if (tails.isNotEmpty()) {
            displayText.trim() + "\n\n" + tails.joinToString("\n\n")
        } else {
            displayText
        }.trim()
    }

    // Picks the highest-bitrate video/mp4 variant URL
    private fun selectMp4Url(variants: JsonArray?): String {
        // Non-object entries and any content_type other than video/mp4 are ignored.
        if (variants == null) return ""
        var mp4 = ""
        var best = -1L
        variants.forEach {
            if (!it.isJsonObject) return@forEach
            val v = it.asJsonObject
            if (v.safeString("content_type") != "video/mp4") return@forEach
            val url = v.safeString("url")
            // The bitrate is read from "bitrate", then "bit_rate", and is -1 if neither exists.
            val br = v.safeLong("bitrate", v.safeLong("bit_rate", -1L))
            // The first usable URL is always taken; a later one replaces it only with a strictly
            // higher bitrate. For bitrates 832000, then 2176000, then 2176000, the second variant
            // wins.
            if (url.isNotBlank() && (mp4.isBlank() || br > best)) { mp4 = url; best = br }
        }
        return mp4
    }

    fun generateTweetTitle(content: String, prefix: String = ""): String {
        // Images are removed first. Otherwise the link pattern would turn ![a](b) into "!a".
        val withoutImages = Pattern.compile("!\\[.*?\\]\\(.*?\\)").matcher(content).replaceAll("")
        val withLinkText = Pattern.compile("\\[(.*?)\\]\\(.*?\\)").matcher(withoutImages).replaceAll("$1")
        val plainText = Pattern.compile("[>#*`_~]").matcher(withLinkText).replaceAll("")
        // Uses the first non-blank line after markup is stripped, or "推文" when there is none.
        var firstLine = plainText.lines().map { it.trim() }.firstOrNull { it.isNotBlank() } ?: "推文"
        // Titles over 60 characters are cut to 60, trimmed and given "...", so they can reach 63
        // characters.
        if (firstLine.length > 60) firstLine = firstLine.substring(0, 60).trim() + "..."
        return if (prefix.isNotBlank()) prefix + firstLine else firstLine
    }

    /**
     * Tries the weekday-month-day-time-offset-year layout first, then an ISO-8601 instant. It
     * returns 0 for blank input or when both parses fail.
     */
    fun parseTwitterDate(dateStr: String?): Long {
        if (dateStr.isNullOrBlank()) return 0L
        return try {
            val format = SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH)
            // The offset parsed by Z decides the instant. The UTC zone only sets the formatter's
            // default.
            format.timeZone = TimeZone.getTimeZone("UTC")
            format.parse(dateStr)?.time ?: 0L
        } catch (e: Exception) {
            try {
                Instant.parse(dateStr).toEpochMilli()
            } catch (e2: Exception) {
                0L
            }
        }
    }

    fun JsonObject.safeInt(key: String, def: Int = 0): Int {
        val el = this.get(key) ?: return def
        if (el.isJsonNull) return def
        // Numbers are read with asInt and strings with toIntOrNull. Non-primitives and conversion
        // errors give def.
        return try { if (el.isJsonPrimitive) el.asJsonPrimitive.let { if (it.isNumber) it.asInt else it.asString.toIntOrNull() ?: def } else def }
        catch (_: Exception) { def }
    }

    fun JsonObject.safeJsonArray(key: String): JsonArray? {
        val el = this.get(key) ?: return null
        // Returns null for a missing key, JSON null or any non-array value.
        return if (el.isJsonArray) el.asJsonArray else null
    }

    fun JsonObject.safeJsonObject(key: String): JsonObject? {
        val el = this.get(key) ?: return null
        return if (el.isJsonObject) el.asJsonObject else null
    }

    fun JsonObject.safeLong(key: String, def: Long = 0L): Long {
        val el = this.get(key) ?: return def
        if (el.isJsonNull) return def
        // Same rules as safeInt: a numeric string such as "42" gives 42, and "abc" gives def.
        return try { if (el.isJsonPrimitive) el.asJsonPrimitive.let { if (it.isNumber) it.asLong else it.asString.toLongOrNull() ?: def } else def }
        catch (_: Exception) { def }
    }

    fun JsonObject.safeString(key: String, default: String = ""): String {
        val el = this.get(key) ?: return default
        if (el.isJsonNull) return default
        // Numbers and booleans come back as their text. Whatever asString rejects falls back to
        // the default.
        return try { el.asString } catch (_: Exception) { default }
    }
}
