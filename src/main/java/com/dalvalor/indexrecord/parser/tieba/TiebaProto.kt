/*
 * Turns protobuf wire-format bytes into Gson JsonObjects, using nested maps from field number to
 * Field as the schema. The public decode picks a data schema from the endpoint prefix and wraps it
 * so that field 1 becomes "error" and field 2 becomes "data". The private decode then walks the
 * tags recursively: it reads known fields through TiebaWireReader and passes unknown or mismatched
 * fields to reader.skip. Repeated fields collect into JSON arrays, and a single-valued message
 * that appears twice is merged into the first copy.
 */
package com.dalvalor.indexrecord.parser.tieba

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

object TiebaProto {
    /**
     * Chooses the schema by prefix: an endpoint such as "/floor?pn=2" uses floorData, "/list..."
     * uses listData, and any other endpoint falls back to pageData.
     */
    fun decode(bytes: ByteArray, endpoint: String): JsonObject {
        val reader = TiebaWireReader(bytes)
        val dataSchema =
            when {
                endpoint.startsWith("/floor") -> floorData
                endpoint.startsWith("/list") -> listData
                else -> pageData
            }
        return decode(
            reader,
            mapOf(
                1 to messageField("error", error),
                2 to messageField("data", dataSchema),
            )
        )
    }

    /**
     * Reads tags until the reader is exhausted and builds one JsonObject per message level. A tag
     * holds the field number in its upper bits and the wire type in its low three bits. For
     * example, tag 18 gives field 18 ushr 3 = 2 and wire type 18 and 7 = 2.
     */
    private fun decode(reader: TiebaWireReader, schema: Map<Int, Field>): JsonObject {
        val output = JsonObject()
        while (!reader.exhausted) {
            val tag = reader.tag()
            val field = schema[tag ushr 3]
            // Varint kinds use wire type 0, text and messages are length-delimited (wire type 2).
            val expectedWireType =
                when (field?.kind) {
                    Kind.NUMBER, Kind.ID, Kind.UNSIGNED_ID -> 0
                    Kind.TEXT, Kind.MESSAGE -> 2
                    // -1 can never equal a three-bit wire type, so a field missing from the schema
                    // always falls through to skip.
                    null -> -1
                }
            // A known field whose wire type does not match its kind is skipped rather than read.
            // For example, a NUMBER field arriving with wire type 2 is dropped.
            if (field == null || (tag and 7) != expectedWireType) {
                reader.skip(tag)
                continue
            }
            val value: JsonElement =
                when (field.kind) {
                    Kind.NUMBER -> JsonPrimitive(reader.varint())
                    // IDs become decimal strings of the signed Long read from the varint.
                    Kind.ID -> JsonPrimitive(reader.varint().toString())
                    // Unsigned IDs read the same bits as unsigned, so a varint whose 64 bits are
                    // all ones becomes "18446744073709551615" instead of "-1".
                    Kind.UNSIGNED_ID -> JsonPrimitive(java.lang.Long.toUnsignedString(reader.varint()))
                    Kind.TEXT -> JsonPrimitive(reader.string())
                    // Nested messages are decoded by recursion, using the reader returned by
                    // message() and the field's own schema.
                    Kind.MESSAGE -> decode(reader.message(), field.schema)
                }
            // The array is created on the first occurrence of the name, and every later occurrence
            // appends to it in wire order.
            if (field.repeated) {
                val array = output.getAsJsonArray(field.name) ?: JsonArray().also { output.add(field.name, it) }
                array.add(value)
            } else if (value.isJsonObject && output.get(field.name)?.isJsonObject == true) {
                mergeMessage(output.getAsJsonObject(field.name), value.asJsonObject)
            } else {
                output.add(field.name, value)
            }
        }
        return output
    }

    /**
     * Merges source into target in place. Nested objects merge recursively, arrays are appended,
     * and anything else is overwritten. For example, {a:[1]} merged with {a:[2],b:"x"} gives
     * {a:[1,2],b:"x"}.
     */
    private fun mergeMessage(target: JsonObject, source: JsonObject) {
        source.entrySet().forEach { (name, incoming) ->
            val existing = target.get(name)
            if (existing?.isJsonObject == true && incoming.isJsonObject) {
                mergeMessage(existing.asJsonObject, incoming.asJsonObject)
            } else if (existing?.isJsonArray == true && incoming.isJsonArray) {
                existing.asJsonArray.addAll(incoming.asJsonArray)
            } else {
                target.add(name, incoming)
            }
        }
    }

    /**
     * Each kind maps to one expected wire type in decode: NUMBER, ID and UNSIGNED_ID expect 0,
     * while TEXT and MESSAGE expect 2.
     */
    enum class Kind { NUMBER, ID, UNSIGNED_ID, TEXT, MESSAGE }

    /**
     * name is the JSON key written to the output. schema is used only when kind is MESSAGE, and
     * repeated makes values collect into an array instead of one value.
     */
    data class Field(
        val name: String,
        val kind: Kind,
        val schema: Map<Int, Field> = emptyMap(),
        val repeated: Boolean = false,
    )

    private fun numberField(name: String) = Field(name, Kind.NUMBER)

    /**
     * unsigned selects UNSIGNED_ID, which changes only how the varint is rendered as a string.
     */
    private fun idField(name: String, unsigned: Boolean = false) =
        Field(name, if (unsigned) Kind.UNSIGNED_ID else Kind.ID)

    private fun textField(name: String, repeated: Boolean = false) =
        Field(name, Kind.TEXT, repeated = repeated)

    private fun messageField(name: String, schema: Map<Int, Field>, repeated: Boolean = false) =
        Field(name, Kind.MESSAGE, schema, repeated)

    /**
     * The schema maps below use protobuf field numbers as keys. Each map refers only to maps
     * declared above it, which matches the top-to-bottom order in which object properties are
     * initialized.
     */
    private val userShowInfo: Map<Int, Field> =
        mapOf(
            1 to messageField("feed_head", mapOf(1 to messageField("image_data", mapOf(1 to textField("img_url"))))),
        )

    /**
     * The user schema is shared by thread and post authors, by sub-post authors and by user_list
     * entries.
     */
    private val user: Map<Int, Field> =
        mapOf(
            2 to idField("id"),
            3 to textField("name"),
            4 to textField("name_show"),
            5 to textField("portrait"),
            23 to numberField("level_id"),
            27 to textField("portraith"),
            127 to textField("ip_address"),
            155 to messageField("user_show_info", userShowInfo),
        )

    private val forum =
        mapOf(
            1 to idField("id"),
            2 to textField("name"),
            4 to textField("avatar"),
        )

    private val content =
        mapOf(
            1 to numberField("type"),
            2 to textField("text"),
            3 to textField("link"),
            4 to textField("src"),
            5 to textField("bsize"),
            6 to textField("big_src"),
            7 to textField("big_size"),
            8 to textField("cdn_src"),
            9 to textField("big_cdn_src"),
            10 to textField("imgtype"),
            11 to textField("c"),
            12 to textField("voice_md5"),
            13 to numberField("during_time"),
            15 to idField("uid"),
            16 to textField("dynamic"),
            17 to textField("_static"),
            18 to numberField("width"),
            19 to numberField("height"),
            25 to textField("origin_src"),
            27 to numberField("origin_size"),
            31 to textField("media_subtitle"),
            32 to numberField("url_type"),
            36 to textField("cdn_src_active"),
        )

    private val video =
        mapOf(
            2 to textField("video_url"),
            3 to numberField("video_duration"),
            6 to textField("thumbnail_url"),
            11 to textField("media_subtitle"),
        )

    private val agree =
        mapOf(
            1 to numberField("agree_num"),
        )

    /**
     * The sub schema describes a reply inside a floor. Its id is unsigned and its content is a
     * repeated list of content items.
     */
    private val sub: Map<Int, Field> =
        mapOf(
            1 to idField("id", true),
            2 to messageField("content", content, true),
            3 to numberField("time"),
            4 to idField("author_id"),
            5 to textField("title"),
            6 to numberField("floor"),
            7 to messageField("author", user),
            9 to messageField("agree", agree),
        )

    /**
     * Groups sub-posts under the pid of the post they answer. post field 15 uses this schema.
     */
    private val subList =
        mapOf(
            1 to idField("pid", true),
            2 to messageField("sub_post_list", sub, true),
        )

    private val post: Map<Int, Field> =
        mapOf(
            1 to idField("id", true),
            2 to textField("title"),
            3 to numberField("floor"),
            4 to numberField("time"),
            5 to messageField("content", content, true),
            6 to textField("arr_video", true),
            13 to numberField("sub_post_number"),
            15 to messageField("sub_post_list", subList),
            19 to idField("author_id"),
            23 to messageField("author", user),
            29 to messageField("video_info", video),
            37 to messageField("agree", agree),
            46 to idField("tid"),
        )

    private val thread =
        mapOf(
            1 to idField("id"),
            2 to idField("thread_id"),
            3 to textField("title"),
            4 to numberField("reply_num"),
            5 to numberField("view_num"),
            18 to messageField("author", user),
            20 to numberField("comment_num"),
            27 to idField("forum_id"),
            28 to textField("forum_name"),
            40 to idField("first_post_id"),
            45 to numberField("create_time"),
            56 to idField("author_id"),
            79 to messageField("video_info", video),
            142 to messageField("first_post_content", content, true),
            155 to messageField("forum_info", forum),
            190 to numberField("collect_num"),
        )

    private val page =
        mapOf(
            1 to numberField("page_size"),
            3 to numberField("current_page"),
            4 to numberField("total_count"),
            5 to numberField("total_page"),
            6 to numberField("has_more"),
            7 to numberField("has_prev"),
        )

    /**
     * This schema is the fallback for endpoints that are neither /floor nor /list. Field numbers
     * 38 and 97 both decode with the post schema but write to different JSON keys.
     */
    private val pageData =
        mapOf(
            2 to messageField("forum", forum),
            3 to messageField("page", page),
            6 to messageField("post_list", post, true),
            8 to messageField("thread", thread),
            13 to messageField("user_list", user, true),
            38 to messageField("first_floor_post", post),
            97 to messageField("first_floor", post),
        )

    /**
     * This schema handles /floor endpoints. Its sub-posts sit directly at field 4 instead of
     * inside a subList.
     */
    private val floorData =
        mapOf(
            1 to messageField("page", page),
            3 to messageField("post", post),
            4 to messageField("subpost_list", sub, true),
            5 to messageField("thread", thread),
            6 to messageField("forum", forum),
            13 to numberField("subpost_num"),
        )

    /**
     * This schema handles /list endpoints and reuses the same thread, forum, user, post and page
     * schemas under different field numbers.
     */
    private val listData =
        mapOf(
            1 to messageField("thread", thread),
            2 to messageField("forum", forum),
            5 to messageField("user_list", user, true),
            6 to messageField("first_floor", post),
            7 to messageField("post_list", post, true),
            8 to messageField("page", page),
        )

    /**
     * The error schema is decoded from field 1 of the top-level message, alongside the data at
     * field 2.
     */
    private val error =
        mapOf(
            1 to numberField("errorno"),
            2 to textField("errmsg"),
            3 to textField("usermsg"),
        )
}
