package com.dalvalor.indexrecord.data.model

fun distinctRecordIdentities(records: List<UniversalRecord>): List<UniversalRecord> =
  records.groupBy { it.identity }.values.mapNotNull { resolveRecordIdentity(it) }

val RecordContent.identity: RecordIdentity get() = RecordIdentity.of(platform, platformId)

fun UniversalRecord.inCaptureRole(role: UniversalRecord): UniversalRecord =
  copy(id = role.id, recordType = role.recordType, platformId = role.platformId)

fun refreshCaptureRoles(members: List<UniversalRecord>, captures: List<UniversalRecord>): List<UniversalRecord> {
  // Members join the pool, so a member older than every capture keeps its own content.
  val capturesByIdentity = (members + captures).groupBy { it.identity }
  return members.map { member ->
    val capture = resolveRecordIdentity(capturesByIdentity[member.identity].orEmpty()) ?: member
    // Keeps the member's id, type and platformId. Only the content comes from the capture.
    capture.inCaptureRole(member)
  }
}

private val captureOrder = compareBy<UniversalRecord> { it.captureTime }
  .thenBy { it.publishTime }
  .thenBy { it.platformId }

fun resolveRecordIdentity(records: List<UniversalRecord>): UniversalRecord? {
  // Earliest capture wins, and publishTime then platformId break ties so the pick is stable. Empty
  // input gives null.
  val capture = records.minWithOrNull(captureOrder) ?: return null
  // A Twitter capture without a parent borrows it from the earliest capture that has one.
  val parentId = if (capture.platform == "twitter" && capture.parentId.isBlank()) {
    records.filter { it.parentId.isNotBlank() }.minWithOrNull(captureOrder)?.parentId.orEmpty()
  } else {
    capture.parentId
  }
  return capture.copy(parentId = parentId)
}
