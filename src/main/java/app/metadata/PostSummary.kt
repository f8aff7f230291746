/*
 * Reads post counters, ids and flags from one JSON object during construction, with property
 * initializers and init blocks running in declaration order. Each key goes through JsonFieldReader
 * or the companion readers, which turn missing or non-primitive entries into null or empty text.
 */
package app.metadata

import app.stats.JsonFieldReader
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Structural post summary counters and availability signals.
 */
class PostSummary(values: JsonObject) {
    companion object {
        @JvmField
        val KNOWN_KEYS = setOf(
            "score",
            "is_score_hidden",
            "comment_count",
            "share_count",
            "crosspost_count",
            "child_count",
            "comments_has_next_page",
            "post_id",
            "parent_fullname",
            "subreddit",
            "subreddit_id",
            "flair",
            "is_nsfw",
            "is_spoiler",
            "edited_at",
            "content_format",
            "body_source",
            "body_complete",
            "body_length",
            "media_complete",
            "comment_forest_count",
        )

        @JvmStatic
        fun readBoolean(jsonObject: JsonObject, key: String): Boolean? {
            // A primitive is read as text, so the string "true" and JSON true both give true,
            // while "TRUE" or 1 give null.
            return jsonObject.get(key)
                ?.takeIf(JsonElement::isJsonPrimitive)
                ?.asString
                ?.toBooleanStrictOrNull()
        }

        @JvmStatic
        fun readString(jsonObject: JsonObject, key: String): String {
            // A missing or non-primitive value becomes the empty string, so the result is never
            // null.
            return jsonObject.get(key)
                ?.takeIf(JsonElement::isJsonPrimitive)
                ?.asString
                .orEmpty()
        }
    }

    /**
     * The score is kept unless is_score_hidden is exactly true; a missing or unparsable flag
     * leaves it, so 42 with hidden true becomes null.
     */
    val score: Long? = JsonFieldReader.getLong(values, "score")?.takeUnless { readBoolean(values, "is_score_hidden") == true }
    val commentCount: Long? = JsonFieldReader.getNonNegativeLong(values, "comment_count")
    val shareCount: Long? = JsonFieldReader.getNonNegativeLong(values, "share_count")

    init {
        JsonFieldReader.getNonNegativeLong(values, "crosspost_count")
        JsonFieldReader.getNonNegativeLong(values, "child_count")
    }

    val commentsHasNextPage: Boolean? = readBoolean(values, "comments_has_next_page")
    val postId: String = readString(values, "post_id")

    init {
        readString(values, "parent_fullname")
    }

    val subreddit: String = readString(values, "subreddit")

    init {
        readString(values, "subreddit_id")
    }

    val flair: String = readString(values, "flair")

    init {
        readBoolean(values, "is_nsfw")
        readBoolean(values, "is_spoiler")
        readString(values, "edited_at")

        // Pairs every unknown primitive entry with its non-blank value
        values.entrySet()
            .mapNotNull { (key, element) ->
                if (key in KNOWN_KEYS || !element.isJsonPrimitive) {
                    return@mapNotNull null
                }
                // Blank text such as "  " is dropped, so {"x": " ", "y": "a"} yields only the pair
                // y to a.
                val value = element.asString.takeIf(String::isNotBlank) ?: return@mapNotNull null
                Pair(key, value)
            }
    }
}
