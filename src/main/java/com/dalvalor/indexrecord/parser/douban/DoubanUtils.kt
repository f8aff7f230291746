/*
 * Turns Douban JSON into records and Markdown. It reads fields leniently, so a missing, null or
 * oddly typed value becomes a default instead of an exception. parseDoubanComments walks comment
 * arrays and their nested replies, using extractUser, extractDoubanPhotos and addDoubanLinks to
 * build one UniversalRecord per comment. The photo helpers work together: extractPhotoUrl picks
 * each photo's address, doubanHtmlToMarkdown fills empty inline img tags from those photos before
 * converting, and appendMissingPhotos adds any photo the body does not already mention.
 */
package com.dalvalor.indexrecord.parser.douban

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.zhihu.markdown.extractImageUrl
import com.dalvalor.indexrecord.parser.zhihu.markdown.htmlToMdAst

import app.labels.LabelResolver

import com.dalvalor.indexrecord.parser.zhihu.markdown.MarkdownEscape
import com.dalvalor.indexrecord.parser.zhihu.markdown.toMarkdownText
import org.jsoup.Jsoup

import java.text.SimpleDateFormat
import java.util.Locale

internal object DoubanUtils {
    /**
     * Used only to serialise each comment's extra JSON into extraMetadata.
     */
    private val gson = Gson()

    // Plain forms of the JSON readers below, as the Douban parsers call them.
    @JvmName("safeStringOf") fun safeString(obj: JsonObject, key: String): String = obj.safeString(key)
    @JvmName("safeStringListOf") fun safeStringList(obj: JsonObject, key: String): List<String> = obj.safeStringList(key)
    @JvmName("statCountOf") fun statCount(obj: JsonObject, vararg keys: String): Long? = obj.statCount(*keys)
    @JvmName("safeLongOf") fun safeLong(obj: JsonObject, key: String, default: Long = 0L): Long = obj.safeLong(key, default)
    @JvmName("safeDoubleOf") fun safeDouble(obj: JsonObject, key: String, default: Double = 0.0): Double = obj.safeDouble(key, default)

    /**
     * A missing or null key gives "". A string primitive gives its raw text, other primitives
     * their JSON text (42 gives "42"), and objects or arrays their serialised JSON.
     */
    fun JsonObject.safeString(key: String): String {
        if (!has(key)) return ""
        val element = get(key)
        if (element.isJsonNull) return ""

        return when {
            element.isJsonPrimitive -> {
                val prim = element.asJsonPrimitive
                if (prim.isString) prim.asString else prim.toString()
            }

            else -> element.toString()
        }
    }

    /**
     * Array items that are primitives are trimmed and dropped when blank. Object items use the
     * first non-blank of name, title or cn_name, so [" a ", {"title":"b"}, ""] gives ["a", "b"]. A
     * lone non-blank primitive becomes a one-item list.
     */
    fun JsonObject.safeStringList(key: String): List<String> {
        if (!has(key)) return emptyList()
        val element = get(key)
        if (element.isJsonNull) return emptyList()

        if (element.isJsonArray) {
            return element.asJsonArray.mapNotNull { item ->
                when {
                    item.isJsonPrimitive -> {
                        item.asString.trim().takeIf { it.isNotBlank() }
                    }

                    item.isJsonObject -> {
                        val obj = item.asJsonObject
                        listOf(obj.safeString("name"), obj.safeString("title"), obj.safeString("cn_name"))
                            .firstOrNull { it.isNotBlank() }
                    }

                    else -> null
                }
            }
        }

        if (element.isJsonPrimitive) {
            val item = element.asString.trim()
            if (item.isNotBlank()) return listOf(item)
        }

        return emptyList()
    }

    /**
     * Keys are tried in order, and the first that holds a primitive parsing to a non-negative Long
     * wins. With a = "-1" and b = "7", statCount("a", "b") returns 7. Returns null when no key
     * qualifies, including for decimals such as "3.5".
     */
    fun JsonObject.statCount(vararg keys: String): Long? {
        return keys.firstNotNullOfOrNull { key ->
            (get(key) as? JsonPrimitive)?.asString?.toLongOrNull()?.takeIf { it >= 0 }
        }
    }

    /**
     * Numeric primitives use Gson's asLong. String primitives must parse fully as a Long, so "abc"
     * or a boolean gives default, and any conversion exception also falls back to default.
     */
    fun JsonObject.safeLong(
        key: String,
        default: Long = 0L
    ): Long {
        if (!this.has(key)) return default
        val element = this.get(key)
        if (element.isJsonNull) return default
        return try {
            if (element.isJsonPrimitive) {
                val prim = element.asJsonPrimitive
                if (prim.isNumber) prim.asLong else prim.asString.toLongOrNull() ?: default
            } else {
                default
            }
        } catch (_: Exception) {
            default
        }
    }

    /**
     * Mirrors safeLong for doubles: numbers are read directly, strings are parsed, and everything
     * else or any failure gives default.
     */
    fun JsonObject.safeDouble(
        key: String,
        default: Double = 0.0
    ): Double {
        if (!this.has(key)) return default
        val element = this.get(key)
        if (element.isJsonNull) return default
        return try {
            if (element.isJsonPrimitive) {
                val prim = element.asJsonPrimitive
                if (prim.isNumber) prim.asDouble else prim.asString.toDoubleOrNull() ?: default
            } else {
                default
            }
        } catch (_: Exception) {
            default
        }
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss"（东八区）格式的豆瓣时间，失败时返回 fallback
     */
    fun parseDoubanDate(
        dateStr: String?,
        fallback: Long = System.currentTimeMillis()
    ): Long {
        if (dateStr.isNullOrBlank()) return fallback
        return try {
            // The formatter is built on each call, so no SimpleDateFormat instance is shared
            // between calls. parse reads from the start of the string and ignores trailing
            // characters.
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            format.timeZone = java.util.TimeZone.getTimeZone("GMT+8")
            format.parse(dateStr)?.time ?: fallback
        } catch (e: Exception) {
            fallback
        }
    }


    /**
     * An "author" object is preferred over "user". The id falls back to uid and the avatar to
     * avatar_url. Without a user object or a name, the name defaults to "豆瓣用户" and the other
     * fields are empty.
     */
    fun extractUser(obj: JsonObject): UserInfo {
        val userObj = when {
            obj.has("author") && obj["author"].isJsonObject -> obj.getAsJsonObject("author")
            obj.has("user") && obj["user"].isJsonObject -> obj.getAsJsonObject("user")
            else -> null
        }
        return UserInfo(
            id = userObj?.let { it.safeString("id").ifBlank { it.safeString("uid") } }
                ?: "",
            name = userObj?.safeString("name")?.takeIf { it.isNotBlank() }
                ?: "豆瓣用户",
            avatar = userObj?.let { it.safeString("avatar").ifBlank { it.safeString("avatar_url") } }
                ?: ""
        )
    }

    fun parseDoubanComments(
        json: JsonObject,
        raw: RawData,
        defaultParentId: String,
        arrayKeys: List<String> = listOf("popular_comments", "comments")
    ): List<UniversalRecord> {
        val commentList = mutableListOf<UniversalRecord>()
        // Shared across all arrays and reply levels, so a comment found in both popular_comments
        // and comments is emitted only once. Its first occurrence, with that occurrence's parent,
        // wins.
        val processedCommentIds = mutableSetOf<String>()

        fun processComment(obj: JsonObject, currentParentId: String) {
            // 带广告信息的条目跳过
            val adInfo = obj["ad_info"]
            // Returning here also drops the ad's replies, because the recursion below is never
            // reached.
            if (obj.has("ad_info") && !adInfo.isJsonNull) return

            val commentId = obj.safeString("id")
            // add returns false for an id already seen, which stops duplicates and repeated
            // subtrees.
            if (commentId.isBlank() || !processedCommentIds.add(commentId)) return

            val user = extractUser(obj)
            var contentText = obj.safeString("text")
            val photos = extractDoubanPhotos(obj["photos"]?.takeIf { it.isJsonArray }?.asJsonArray)
            // The text is escaped only when photos turn the body into Markdown. Without photos it
            // stays unescaped, matching the PLAIN_TEXT format chosen below.
            if (photos.isNotEmpty()) {
                val photoMarkdown = photos.joinToString("\n\n") { photo -> "![图片](${photo.url})" }
                contentText = if (contentText.isNotBlank()) {
                    "${MarkdownEscape.escape(contentText)}\n\n$photoMarkdown"
                } else {
                    photoMarkdown
                }
            }
            val likeCount = obj.safeLong("vote_count", 0L)
            val ipLocation = obj.safeString("ip_location")
            val createTime = parseDoubanDate(obj.safeString("create_time"), raw.timestamp)
            val pid = obj.safeString("parent_comment_id")
            val refComment = obj["ref_comment"]?.takeIf { it.isJsonObject }?.asJsonObject
            val refId = refComment?.safeString("id").orEmpty()

            // The parent is chosen in this order: parent_comment_id (unless blank or "0"), then
            // ref_comment's id, then the caller's parent. A reply under comment 5 with
            // parent_comment_id "0" and no ref gets "douban_comment_5".
            val targetParentId = when {
                pid.isNotBlank() && pid != "0" -> {
                    "douban_comment_$pid"
                }

                refId.isNotBlank() -> {
                    "douban_comment_$refId"
                }

                currentParentId.isNotBlank() -> {
                    currentParentId
                }

                else -> ""
            }

            val extraJson = JsonObject().apply {
                addDoubanLinks(this, obj)
                // The same vote count is written under both vote_count and like_count.
                addProperty("vote_count", likeCount)
                addProperty("like_count", likeCount)
                if (ipLocation.isNotBlank()) addProperty("ip_info", ipLocation)
                if (pid.isNotBlank() && pid != "0") addProperty("parent_comment_id", pid)
                if (refId.isNotBlank()) addProperty("ref_comment_id", refId)
            }

            commentList.add(
                UniversalRecord(
                    platform = "douban", recordType = "comment",
                    sourceApp = raw.hostApp.ifBlank { LabelResolver.resolve("douban") },
                    platformId = "douban_comment_$commentId",
                    title = "评论: ${user.name}", content = contentText,
                    authorId = user.id, authorName = user.name, authorAvatar = user.avatar,
                    sourceUrl = raw.url, parentId = targetParentId, publishTime = createTime,
                    captureTime = raw.timestamp, extraMetadata = gson.toJson(extraJson),
                    contentFormat = if (photos.isEmpty()) RecordBodyFormat.PLAIN_TEXT.storageValue else RecordBodyFormat.MARKDOWN.storageValue
                )
            )

            // Replies are processed depth-first right after their parent, so each subtree follows
            // its root in commentList.
            val repliesJsonElement = obj.get("replies")
            val repliesArray = repliesJsonElement?.takeIf { it.isJsonArray }?.asJsonArray
            repliesArray?.forEach { replyElem ->
                if (replyElem.isJsonObject) {
                    processComment(replyElem.asJsonObject, "douban_comment_$commentId")
                }
            }
        }

        // Arrays are read in arrayKeys order, and top-level comments get defaultParentId unless
        // their own fields name a parent.
        arrayKeys.forEach { key ->
            val arrayJsonElement = json.get(key)
            val arrayJsonArray = arrayJsonElement?.takeIf { it.isJsonArray }?.asJsonArray
            arrayJsonArray?.forEach { element ->
                if (element.isJsonObject) processComment(element.asJsonObject, defaultParentId)
            }
        }
        return commentList
    }

    /**
     * id and tagName are the keys resolveInlinePhotoUrls matches against img id or data-id, and
     * appendMissingPhotos checks for "p<id>".
     */
    internal data class DoubanPhoto(
        val id: String,
        val url: String,
        val title: String = "",
        val tagName: String = ""
    )

    internal data class UserInfo(
        val id: String,
        val name: String,
        val avatar: String
    )

    fun extractDoubanPhotos(photosJsonArray: JsonArray?): List<DoubanPhoto> {
        /**
         * A null or empty array returns an empty list at once.
         */
        val photosArray = photosJsonArray
            ?.takeIf { it.size() != 0 }
            ?: return emptyList()

        val result = mutableListOf<DoubanPhoto>()
        val seenUrls = mutableSetOf<String>()

        photosArray.forEach { photoJson ->
            if (!photoJson.isJsonObject) return@forEach

            val photoObj = photoJson.asJsonObject
            val url = extractPhotoUrl(photoObj).trim()
            // Blank URLs are skipped, and so are photos repeating an earlier trimmed URL, so the
            // first photo per URL is kept.
            if (url.isBlank() || !seenUrls.add(url)) return@forEach

            // The title falls back to description when blank.
            val title = photoObj.safeString("title")
                .ifBlank { photoObj.safeString("description") }
                .trim()

            result += DoubanPhoto(
                id = photoObj.safeString("id"),
                url = url,
                title = title,
                tagName = photoObj.safeString("tag_name").trim()
            )
        }

        return result
    }

    fun addDoubanLinks(extra: JsonObject, source: JsonObject) {
        val appScheme = source.safeString("uri").trim()
        if (appScheme.startsWith("douban://")) {
            extra.addProperty("app_scheme", appScheme)
        }

        val webUrl = source.safeString("url").trim()
            .ifBlank { source.safeString("sharing_url").trim() }
        if (webUrl.startsWith("http://") || webUrl.startsWith("https://")) {
            extra.addProperty("web_url", webUrl)
        }
    }

    /**
     * An object "image" is searched by size in the order raw, large, normal, small. Next comes a
     * string "image", then the photo's own url.
     * {"image":{"large":{"url":"L"},"small":{"url":"S"}}} gives "L".
     */
    fun extractPhotoUrl(photoObj: JsonObject): String {
        val imageObj = photoObj["image"]
            ?.takeIf { it.isJsonObject }
            ?.asJsonObject

        val nestedImageUrl = imageObj
            ?.let { image ->
                listOf("raw", "large", "normal", "small")
                    .firstNotNullOfOrNull { key -> image[key]?.takeIf { it.isJsonObject }?.asJsonObject?.safeString("url")?.takeIf { it.isNotBlank() } }
            }

        val directImageUrl = photoObj["image"]
            ?.takeIf { it.isJsonPrimitive }
            ?.asJsonPrimitive
            ?.takeIf { it.isString }
            ?.asString
            .orEmpty()

        return nestedImageUrl.orEmpty()
            .ifBlank { directImageUrl }
            .ifBlank { photoObj.safeString("url") }
    }

    fun doubanHtmlToMarkdown(
        html: String,
        photos: List<DoubanPhoto> = emptyList()
    ): String {
        // Blank input gives "". If resolving or conversion throws, the untouched HTML is returned
        // instead.
        if (html.isBlank()) return ""
        return try {
            val htmlWithResolvedImages = if (photos.isEmpty()) html else resolveInlinePhotoUrls(html, photos)
            htmlToMdAst(htmlWithResolvedImages).toMarkdownText()
        } catch (_: Exception) {
            html
        }
    }

    private fun resolveInlinePhotoUrls(
        html: String,
        photos: List<DoubanPhoto>
    ): String {
        // For each key the first photo wins, by putIfAbsent. A photo with id 42 is registered
        // under both "img_42" and "42", so either form of img id finds it.
        val photosByKey = linkedMapOf<String, DoubanPhoto>()
        photos.forEach { photo ->
            if (photo.tagName.isNotBlank()) {
                photosByKey.putIfAbsent(photo.tagName, photo)
            }
            if (photo.id.isNotBlank()) {
                photosByKey.putIfAbsent("img_${photo.id}", photo)
                photosByKey.putIfAbsent(photo.id, photo)
            }
        }
        if (photosByKey.isEmpty()) return html

        // Pretty printing is off so the re-serialised HTML keeps its original whitespace.
        val document = Jsoup.parse(html).apply { outputSettings().prettyPrint(false) }
        var changed = false
        document.select("img").forEach { img ->
            // 已有图片地址的 img 保持不变
            val currentUrl = extractImageUrl(img::attr).orEmpty()
            if (currentUrl.isNotBlank()) return@forEach

            // The img id is used first, then data-id. The lookup tries the key as is, then without
            // an "img_" prefix, so data-id "img_42" still matches.
            val imageKey = img.id().trim()
                .ifBlank { img.attr("data-id").trim() }
            val photo = photosByKey[imageKey] ?: photosByKey[imageKey.removePrefix("img_")] ?: return@forEach

            img.attr("src", photo.url)
            if (img.attr("alt").isBlank() && photo.title.isNotBlank()) {
                // Whitespace runs in the title collapse to single spaces before escaping, so the
                // alt text stays on one line.
                img.attr("alt", MarkdownEscape.escape(photo.title.replace(Regex("\\s+"), " ").trim()))
            }
            changed = true
        }

        // Unchanged input is returned verbatim. Otherwise only the body's inner HTML is returned,
        // without the html and head wrapper Jsoup.parse added.
        return if (changed) document.body().html() else html
    }

    fun appendMissingPhotos(
        bodyText: String,
        photos: List<DoubanPhoto>
    ): String {
        // 正文中按 URL 或 "p<id>" 已出现的图片不再追加
        val missingPhotos = photos.filter { photo ->
            !bodyText.contains(photo.url) &&
                !(photo.id.isNotBlank() && bodyText.contains("p${photo.id}"))
        }
        if (missingPhotos.isEmpty()) return bodyText

        val appended = StringBuilder()
        if (bodyText.isNotBlank()) appended.append(bodyText)
        missingPhotos.forEach { photo ->
            if (appended.isNotEmpty()) appended.append("\n\n")
            val altText = photo.title.takeIf { it.isNotBlank() }?.let { MarkdownEscape.escape(it) } ?: "图片"
            appended.append("![$altText](${photo.url})")
        }
        return appended.toString()
    }

}
