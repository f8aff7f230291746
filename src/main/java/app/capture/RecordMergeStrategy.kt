/*
 * Holds per-platform merge rules for stored records, with one instance per integer kind and the
 * named instances kept in the companion. Each MergePolicy hook switches on kind. mergeRecord and
 * mergeExtra fold an existing record's content and extra metadata into the incoming record, which
 * carries the merged result. linkRelations and resolveParent repair parentId links between
 * comments, tweets, questions and answers in the repository, and postProcess passes the whole
 * batch to processRecords together with this strategy. In the when-based hooks, any kind that is
 * not listed does nothing.
 */
package app.capture

import app.core.JsonRecords
import app.core.WeiboExtra
import app.core.handleRecord
import app.core.processRecords
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord_
import com.dalvalor.indexrecord.parser.bluesky.BlueskyRelations
import com.dalvalor.indexrecord.parser.reddit.RedditRelations
import com.dalvalor.indexrecord.parser.threads.ThreadsRelations
import com.dalvalor.indexrecord.parser.x.XRelations
import com.dalvalor.indexrecord.parser.zhihu.ZhihuQuestionParser
import com.dalvalor.indexrecord.parser.zhihu.ZhihuRelations
import io.objectbox.query.QueryBuilder

class RecordMergeStrategy(private val kind: Int) : MergePolicy {
    /**
     * Only REDDIT (kind 2) reports itself inactive.
     */
    override val isActive: Boolean
        get() = kind != 2

    override fun beforeParse(evidence: DoubanInterestsEvidence, repository: RecordRepositoryImpl) = Unit

    /**
     * Only ZHIHU refuses a merge, and only when either side is an auxiliary question; every other
     * kind allows all merges.
     */
    override fun canMerge(
        existing: UniversalRecord,
        incoming: UniversalRecord,
    ): Boolean = kind != 7 || (!ZhihuQuestionParser.isAuxiliaryQuestion(existing) && !ZhihuQuestionParser.isAuxiliaryQuestion(incoming))

    override fun mergeRecord(
        existing: UniversalRecord,
        incoming: UniversalRecord,
    ) {
        when (kind) {
            0 -> BlueskyRelations.mergeRecord(existing, incoming)
            2 -> RedditRelations.mergeRecord(existing, incoming)
            3 -> ThreadsRelations.mergeRecord(existing, incoming)
            5 -> {
                // The Weibo merge runs only when both records are weibo; any other pair is left
                // unchanged.
                if (existing.platform == "weibo" && incoming.platform == "weibo") {
                    val existingExtra = WeiboExtra.parse(existing.extraMetadata)
                    val incomingExtra = WeiboExtra.parse(incoming.extraMetadata)
                    val existingHasFullText = WeiboExtra.hasFullText(existingExtra)
                    val incomingHasFullText = WeiboExtra.hasFullText(incomingExtra)
                    // Keep the existing content when the incoming one is blank or less complete.
                    val updateContent =
                        existing.content.isNotBlank() &&
                            (
                                incoming.content.isBlank() ||
                                    (existingHasFullText && !incomingHasFullText) ||
                                    (existingHasFullText == incomingHasFullText && existing.content.length > incoming.content.length)
                            )
                    // updateContent is true when the existing content is non-blank and the
                    // incoming content is blank, less complete (existing has full text, incoming
                    // does not), or equally complete but shorter; for example, with neither having
                    // full text, an existing 80 characters and an incoming 50 keep the existing
                    // content.
                    if (updateContent) {
                        incoming.content = existing.content
                        incoming.contentFormat = existing.contentFormat
                    }
                    // Incoming extra keys overwrite existing ones unless the value is null, a
                    // blank string, an empty array or object, or the key is full_text; existing
                    // keys that incoming lacks are kept.
                    incomingExtra.entrySet().forEach { (k, v) ->
                        if (!v.isJsonNull) {
                            val skip =
                                (v.isJsonPrimitive && v.asJsonPrimitive.isString && v.asString.isBlank()) ||
                                    (v.isJsonArray && v.asJsonArray.size() == 0) ||
                                    (v.isJsonObject && v.asJsonObject.size() == 0) ||
                                    k == "full_text"
                            if (!skip) {
                                existingExtra.add(k, v)
                            }
                        }
                    }
                    existingExtra.remove("full_text")
                    // full_text is set again from whichever side's content was kept, so the flag
                    // always matches the final content.
                    if (if (updateContent) existingHasFullText else incomingHasFullText) {
                        existingExtra.addProperty("full_text", true)
                    }
                    // The merged extra is written to incoming, not to existing.
                    incoming.extraMetadata = existingExtra.toString()
                }
            }
        }
    }

    override fun mergeExtra(
        existing: UniversalRecord,
        incoming: UniversalRecord,
    ) {
        when (kind) {
            4 -> incoming.extraMetadata = XRelations.mergeTweetExtra(existing.extraMetadata, incoming.extraMetadata)
            6 -> {
                // If either extra fails to parse or parses to null, incoming is left untouched.
                val oldExtra = runCatching { JsonRecords.parseExtra(existing) }.getOrNull() ?: return
                val newExtra = runCatching { JsonRecords.parseExtra(incoming) }.getOrNull() ?: return
                // Keys that are missing or null in incoming are filled from existing; otherwise
                // incoming's values win.
                oldExtra.entrySet().forEach { (k, v) ->
                    if (!newExtra.has(k) || newExtra.get(k).isJsonNull) {
                        newExtra.add(k, v)
                    }
                }
                incoming.extraMetadata = newExtra.toString()
            }
            7 -> {
                // Under ZHIHU, only questions have their extra merged.
                if (incoming.recordType == "question") {
                    incoming.extraMetadata = ZhihuRelations.mergeQuestionExtra(existing.extraMetadata, incoming.extraMetadata)
                }
            }
        }
    }

    override fun linkRelations(
        record: UniversalRecord,
        repository: RecordRepositoryImpl,
    ) {
        when (kind) {
            4 -> {
                if (record.recordType == "comment") {
                    val parentId = record.parentId
                    if (!parentId.isNullOrBlank() && repository.findByPlatformId(parentId) == null) {
                        // A missing parent may be stored under the other id form of the same tweet.
                        val targetId =
                            if (parentId.startsWith("twitter_comment_")) {
                                // The prefix is swapped and the suffix kept: a missing
                                // "twitter_comment_123" parent is looked up as
                                // "twitter_tweet_123", and the reverse; the record is saved only
                                // if that target exists.
                                parentId.removePrefix("twitter_comment_").takeIf { it.isNotBlank() }?.let { "twitter_tweet_$it" }
                            } else if (parentId.startsWith("twitter_tweet_")) {
                                parentId.removePrefix("twitter_tweet_").takeIf { it.isNotBlank() }?.let { "twitter_comment_$it" }
                            } else {
                                null
                            }
                        if (targetId != null) {
                            repository.findByPlatformId(targetId)?.let { target ->
                                record.parentId = target.platformId
                                repository.save(record)
                            }
                        }
                    }
                } else if (record.recordType == "tweet") {
                    // removePrefix leaves an id without the prefix whole, so the whole id is then
                    // used as the suffix.
                    val tweetSuffix = record.platformId.removePrefix("twitter_tweet_")
                    if (tweetSuffix.isNotBlank()) {
                        // Comments that point at this tweet's comment-form id are repointed to the
                        // tweet and saved one at a time.
                        repository.findByParentId("twitter_comment_$tweetSuffix").forEach { comment ->
                            if (comment.platform == "twitter" && comment.recordType == "comment") {
                                comment.parentId = record.platformId
                                repository.save(comment)
                            }
                        }
                    }
                }
            }
            7 -> {
                if (record.recordType == "question") {
                    val questionId =
                        runCatching { JsonRecords.parseExtra(record).get("question_id")?.asString ?: "" }.getOrDefault("")
                    // A missing, non-string or unparsable question_id yields an empty string,
                    // which skips the orphan scan.
                    if (questionId.isNotBlank()) {
                        // Attach orphaned answers that name this question.
                        val answers =
                            repository.box
                                .query()
                                .equal(UniversalRecord_.platform, "zhihu", QueryBuilder.StringOrder.CASE_SENSITIVE)
                                .equal(UniversalRecord_.recordType, "answer", QueryBuilder.StringOrder.CASE_SENSITIVE)
                                .equal(UniversalRecord_.parentId, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
                                .build()
                                .use { query -> query.find() }
                        // The query matches only zhihu answers whose parentId equals the empty
                        // string, and each one is linked only if its own question_id equals this
                        // question's.
                        answers.forEach { answer ->
                            val answerQuestionId =
                                runCatching { JsonRecords.parseExtra(answer).get("question_id")?.asString ?: "" }.getOrDefault("")
                            if (answerQuestionId == questionId) {
                                answer.parentId = record.platformId
                                repository.save(answer)
                            }
                        }
                    }
                    // Ids listed in the question's extra become platform ids such as
                    // "zhihu_answer_42"; a parse failure yields an empty list.
                    val answerPlatformIds =
                        runCatching { ZhihuRelations.extractAnswerIdsFromQuestionExtra(record.extraMetadata) }
                            .getOrDefault(emptyList())
                            .map { "zhihu_answer_$it" }
                    // Each answer found is saved even when it already had a parent, and that
                    // parent is kept unchanged.
                    repository.findByPlatformIds(answerPlatformIds).forEach { answer ->
                        if (answer.parentId.isNullOrBlank()) {
                            answer.parentId = record.platformId
                        }
                        repository.save(answer)
                    }
                }
            }
        }
    }

    override fun resolveParent(
        record: UniversalRecord,
        repository: RecordRepositoryImpl,
    ) {
        // Kinds 0 to 6, NONE included, all share handleRecord; only ZHIHU reaches the branch
        // below.
        if (kind <= 6) {
            handleRecord(record, repository)
        } else if (record.recordType == "answer" && record.parentId.isNullOrBlank()) {
            val questionId =
                runCatching { JsonRecords.parseExtra(record).get("question_id")?.asString ?: "" }.getOrDefault("")
            if (questionId.isNotBlank()) {
                // For example, question_id "99" links to "zhihu_question_99", but only if that
                // question is already stored; the record itself is not saved here.
                val questionPlatformId = "zhihu_question_$questionId"
                if (repository.findByPlatformId(questionPlatformId) != null) {
                    record.parentId = questionPlatformId
                }
            }
        }
    }

    override fun postProcess(
        records: List<UniversalRecord>,
        repository: RecordRepositoryImpl,
    ) {
        processRecords(this, records, repository)
    }

    /**
     * Errors are ignored for every kind.
     */
    override fun onError(
        e: Exception,
        repository: RecordRepositoryImpl,
    ) = Unit

    /**
     * Merger lookups fall back to NONE (kind 1), which has no branch in the when-based hooks but
     * still goes through handleRecord in resolveParent.
     */
    companion object {
        val NONE = RecordMergeStrategy(1)
        val BLUESKY = RecordMergeStrategy(0)
        val REDDIT = RecordMergeStrategy(2)
        val THREADS = RecordMergeStrategy(3)
        val X = RecordMergeStrategy(4)
        val WEIBO = RecordMergeStrategy(5)
        val OTHER = RecordMergeStrategy(6)
        val ZHIHU = RecordMergeStrategy(7)
    }
}
