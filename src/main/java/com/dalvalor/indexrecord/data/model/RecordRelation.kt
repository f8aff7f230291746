package com.dalvalor.indexrecord.data.model

/** Typed domain relation carried by a content record, not by a platform-specific model. */
sealed interface RecordRelation {
  /**
   * Built from the source record's platform and its parentId.
   */
  val target: RecordIdentity

  /** Immediate reply; it may be another comment or the parent being replied to. */
  data class ReplyTo(override val target: RecordIdentity) : RecordRelation

  /** Floor within a thread; kept separate from direct reply semantics. */
  data class FloorInThread(override val target: RecordIdentity) : RecordRelation

  data class AnswerToQuestion(override val target: RecordIdentity) : RecordRelation

  data class BelongsToSubject(override val target: RecordIdentity) : RecordRelation

  /**
   * Used for Weibo, Threads and Bluesky parents that are not comments.
   */
  data class ReferencesContent(override val target: RecordIdentity) : RecordRelation
}
