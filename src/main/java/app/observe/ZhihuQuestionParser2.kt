/*
 * Builds an ImmutableDetailRecord for a Zhihu question. The stored version found through resolver
 * replaces the seed when present, and its extraMetadata JSON yields topics and answer references.
 * Each reference is paired with its stored answer record if one resolves. The opt helpers return
 * empty defaults rather than throwing on missing or mistyped JSON.
 */
package app.observe

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.RecordRelation
import com.dalvalor.indexrecord.data.model.directRelation

fun buildQuestion(seed: DetailRecord, resolver: (RecordIdentity) -> DetailRecord?): ImmutableDetailRecord {
    val identity = RecordIdentity.of(seed.platform, seed.platformId)
    val question = resolver(identity) ?: seed
    // Unparsable or non-object metadata becomes an empty object, so every later lookup yields
    // empty lists and strings.
    val meta = try { JsonParser.parseString(question.extraMetadata).asJsonObject } catch (e: Throwable) { JsonObject() }
    val topics = meta.optObjectArray("topics").mapNotNull {
        val id = it.optString("id")
        val name = it.optString("name")
        if (id.isBlank() || name.isBlank()) null else ZhihuTopicRef(id = id, name = name)
    }
    val answerRefs = meta.optObjectArray("answer_refs").mapNotNull { item ->
        val topicId = item.optString("id")
        if (topicId.isBlank()) return@mapNotNull null
        // Without an author object the fixed fallback name is used; with one, a missing name
        // becomes an empty string instead.
        val author = runCatching { item.getAsJsonObject("author") }.getOrNull()
        ZhihuAnswerRef(
            id = topicId,
            excerpt = item.optString("excerpt"),
            createdTimeSec = item.optLong("created_time"),
            updatedTimeSec = item.optLong("updated_time"),
            voteupCount = item.optLong("voteup_count"),
            commentCount = item.optLong("comment_count"),
            authorId = author?.optString("id").orEmpty(),
            authorName = author?.optString("name") ?: "知乎用户",
            authorAvatar = author?.optString("avatar_url").orEmpty(),
        )
    }.distinctBy { it.id }
    val childMap = answerRefs
        .mapNotNull { ref ->
            val record = resolver(RecordIdentity.of(question.platform, "zhihu_answer_${ref.id}")) ?: return@mapNotNull null
            // Answers with no relation, or a relation of another kind, are kept.
            val rel = record.directRelation()
            // Answers that point at a different question are left out
            if (rel is RecordRelation.AnswerToQuestion && rel.target != identity) null else ref.id to record
        }
        .toMap()
    // record, label (the excerpt), items (topics), tags (answer refs), attributes (answers by id)
    return ImmutableDetailRecord(question, meta.optString("excerpt"), ArrayList(topics), ArrayList(answerRefs), childMap)
}

fun JsonObject.optString(key: String) = runCatching { get(key)?.takeIf { !it.isJsonNull }?.asString }.getOrNull().orEmpty()
fun JsonObject.optLong(key: String) = runCatching { get(key)?.asLong }.getOrNull() ?: 0L
/**
 * A value that is not an array yields an empty list, and non-object elements are skipped.
 */
fun JsonObject.optObjectArray(key: String) = runCatching {
    getAsJsonArray(key)?.filter { it.isJsonObject }?.map { it.asJsonObject }.orEmpty()
}.getOrDefault(emptyList())

/** The question snapshot of this record, with the records that [resolver] finds. */
fun DetailRecord.toImmutable(resolver: (RecordIdentity) -> DetailRecord?): ImmutableDetailRecord = buildQuestion(this, resolver)
