/*
 * Works out how a record's content points at its parent from its platform, record type and parent
 * id, and returns null when the parent id is blank or no rule matches. replyTarget narrows that
 * result to reply relations only.
 */
@file:JvmName("RecordRelationsKt")

package com.dalvalor.indexrecord.data.model

fun RecordContent.directRelation(): RecordRelation? =
    relationOf(platform, recordType, parentId)

fun RecordContent.replyTarget(): RecordIdentity? =
    (directRelation() as? RecordRelation.ReplyTo)?.target

private fun relationOf(
    platform: String,
    recordType: String,
    parentId: String
): RecordRelation? {
    if (parentId.isBlank()) return null
    val parent = RecordIdentity.of(platform, parentId)
    // Branches are tried in order, so a zhihu or coolapk answer with a matching question prefix is
    // never treated as a reply. A douban comment skips the subject rule and becomes ReplyTo, and
    // so does a tieba comment, because the tieba rule needs "floor".
    return when {
        platform == "zhihu" &&
            recordType == "answer" &&
            parentId.startsWith("zhihu_question_") ->
                RecordRelation.AnswerToQuestion(parent)
        platform == "coolapk" &&
            recordType == "answer" &&
            parentId.startsWith("coolapk_question_") ->
                RecordRelation.AnswerToQuestion(parent)
        platform == "douban" &&
            recordType != "comment" &&
            parentId.startsWith("douban_") ->
                RecordRelation.BelongsToSubject(parent)
        platform == "tieba" &&
            recordType == "floor" ->
                RecordRelation.FloorInThread(parent)
        recordType == "comment" ->
            RecordRelation.ReplyTo(parent)
        platform in listOf("weibo", "threads", "bluesky") ->
            RecordRelation.ReferencesContent(parent)
        else -> null
    }
}
