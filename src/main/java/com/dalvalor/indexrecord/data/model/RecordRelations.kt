package com.dalvalor.indexrecord.data.model

/** Maps the record's declared parentId to a typed relation; it does not infer `@` mention replies. */
fun RecordContent.directRelation(): RecordRelation? {
  if (parentId.isBlank()) return null
  val target = RecordIdentity.of(platform, parentId)
  // Order matters: platform rules run before the generic comment case, so a Douban comment skips
  // subject membership and becomes a reply.
  return when {
    platform == "zhihu" && recordType == "answer" && parentId.startsWith("zhihu_question_") ->
      RecordRelation.AnswerToQuestion(target)
    platform == "coolapk" && recordType == "answer" && parentId.startsWith("coolapk_question_") ->
      RecordRelation.AnswerToQuestion(target)
    platform == "douban" && recordType != "comment" && parentId.startsWith("douban_") ->
      RecordRelation.BelongsToSubject(target)
    platform == "tieba" && recordType == "floor" -> RecordRelation.FloorInThread(target)
    // A comment replies only to its topic root or another comment of the same topic, never to itself.
    platform == "bilibili" && recordType == "comment" ->
      BilibiliTopic.fromCommentId(platformId)
        ?.takeUnless { parentId == platformId || parentId != it.parentId && !it.ownsCommentId(parentId) }
        ?.let { RecordRelation.ReplyTo(target) }
    // Same rule as Bilibili. An unparseable comment id gives no relation, not a generic reply.
    platform == "netease" && recordType == "comment" ->
      NeteaseThread.fromCommentId(platformId)
        ?.takeUnless { parentId == platformId || parentId != it.parentId && !it.ownsCommentId(parentId) }
        ?.let { RecordRelation.ReplyTo(target) }
    recordType == "comment" -> RecordRelation.ReplyTo(target)
    // Reached only by records that are not comments.
    platform in setOf("weibo", "threads", "bluesky") -> RecordRelation.ReferencesContent(target)
    else -> null
  }
}

/** True only for a direct comment reply; thread-floor and subject membership are not replies. */
fun RecordContent.replyTarget(): RecordIdentity? = (directRelation() as? RecordRelation.ReplyTo)?.target
