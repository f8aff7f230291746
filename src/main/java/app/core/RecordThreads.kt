/*
 * Selects the replies beneath a record from a flat list of records. Two filters narrow the
 * candidates to one topic or thread and, unless the record is that parent, hand them to
 * collectDescendants, which walks replies level by level through replyTarget. The third filter
 * builds its own parent-to-children map and breadth-first queue, and for a post it also pulls in
 * the ancestors of comments that name the same post id.
 */
package app.core

import app.metadata.PostSummary
import com.dalvalor.indexrecord.data.model.BilibiliTopic
import com.dalvalor.indexrecord.data.model.NeteaseThread
import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.bilibiliTopic
import com.dalvalor.indexrecord.data.model.distinctRecordIdentities
import com.dalvalor.indexrecord.data.model.identity
import app.stats.JsonFieldReader.parseObject as parseJsonObject
import com.dalvalor.indexrecord.data.model.neteaseThread
import com.dalvalor.indexrecord.data.model.replyTarget

fun collectDescendants(record: UniversalRecord, children: (Set<RecordIdentity>) -> Iterable<UniversalRecord>): ArrayList<UniversalRecord> {
    // Because seen starts with the root, the root is never returned, and a reply cycle or
    // duplicate cannot be added twice.
    val seen = HashSet<RecordIdentity>()
    seen.add(record.identity)
    var frontier: Set<RecordIdentity> = HashSet<RecordIdentity>().apply { add(record.identity) }
    val descendants = ArrayList<UniversalRecord>()

    while (frontier.isNotEmpty()) {
        // Only comments on the root's platform that have a non-blank id and reply into the current
        // level are kept. For example, with root A, B replying to A and C replying to B, the
        // levels are [B] and then [C], so the result is [B, C].
        val batch = distinctRecordIdentities(children.invoke(frontier)
            .filter { it.platform == record.platform && it.recordType == "comment" && it.platformId.isNotBlank() && it.replyTarget() in frontier })
            .filter { seen.add(it.identity) }
        descendants.addAll(batch)
        frontier = batch.map { it.identity }.toSet()
    }

    return descendants
}

internal fun filterBilibiliTopicReplies(record: UniversalRecord, topic: BilibiliTopic, records: List<UniversalRecord>): ArrayList<UniversalRecord> {
    val topicReplies = records.filter { it.recordType == "comment" && it.bilibiliTopic() == topic && it.replyTarget() != null }
    // When the record is the topic's parent, every reply in the topic counts, and no tree walk is
    // done.
    if (record.platformId == topic.parentId) return ArrayList(topicReplies)
    val repliesByTarget = topicReplies.groupBy { it.replyTarget() }
    return collectDescendants(record) { identities ->
        identities.flatMap { identity -> repliesByTarget[identity].orEmpty() }
    }
}

fun filterNeteaseThreadReplies(record: UniversalRecord, thread: NeteaseThread, records: List<UniversalRecord>): ArrayList<UniversalRecord> {
    val threadReplies = records.filter { it.recordType == "comment" && it.neteaseThread() == thread && it.replyTarget() != null }
    if (record.platformId == thread.parentId) return ArrayList(threadReplies)
    val repliesByTarget = threadReplies.groupBy { it.replyTarget() }
    return collectDescendants(record) { identities ->
        identities.flatMap { identity -> repliesByTarget[identity].orEmpty() }
    }
}

fun filterRedditThreadReplies(record: UniversalRecord, records: List<UniversalRecord>): ArrayList<UniversalRecord> {
    // The record itself is dropped here, so it seeds the walk but never appears in the result.
    val redditRecords = records
        .filter { it.platform == "reddit" && it.recordType == "comment" && it.platformId.isNotBlank() && it.identity != record.identity }
        .distinctBy { it.identity }
    val byIdentity = redditRecords.associateBy { it.identity }
    val childrenByParent = redditRecords.groupBy { it.replyTarget() }
    val included = HashSet<RecordIdentity>().apply { add(record.identity) }
    val queue = ArrayDeque<RecordIdentity>().apply { add(record.identity) }

    if (record.recordType == "post") {
        // A comment whose metadata postId equals this post's platformId belongs to the post even
        // if its reply chain never links to it.
        val sameUrlRoots = redditRecords.filter { PostSummary(parseJsonObject(it.extraMetadata)).postId == record.platformId }
        val rootIdentities = HashSet<RecordIdentity>().apply { add(record.identity) }
        // Walks up the reply chain, including every ancestor not visited yet
        fun addAncestors(start: UniversalRecord?) {
            var current = start
            // rootIdentities holds the post, so the climb stops at the post, at a missing parent,
            // or at any chain already climbed.
            while (current != null && rootIdentities.add(current.identity)) {
                included.add(current.identity)
                queue.addLast(current.identity)
                current = byIdentity[current.replyTarget()]
            }
        }
        sameUrlRoots.forEach { addAncestors(it) }
    }

    while (queue.isNotEmpty()) {
        childrenByParent[queue.removeFirst()].orEmpty().forEach { reply ->
            if (included.add(reply.identity)) queue.addLast(reply.identity)
        }
    }

    // Filtering redditRecords keeps the input order rather than the traversal order.
    return ArrayList(redditRecords.filter { it.identity in included })
}
