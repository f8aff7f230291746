/*
 * Collapses duplicate captures of the same platform content into one record, chosen as the
 * earliest by capture time, then publish time, then platform id. distinctRecordIdentities groups
 * records by identity and resolves each group. refreshCaptureRoles resolves each member against
 * the members plus the extra captures, then puts back that member's own id, record type and
 * platform id.
 */
@file:JvmName("RecordIdentityKt")

package com.dalvalor.indexrecord.data.model

// Earliest capture first, then earliest publish time, then platform id.
private val captureOrder = compareBy<UniversalRecord> { it.captureTime }
    .thenBy { it.publishTime }
    .thenBy { it.platformId }

fun distinctRecordIdentities(records: List<UniversalRecord>): List<UniversalRecord> {
    return records
        .groupBy { it.identity }
        .values
        .mapNotNull { resolveRecordIdentity(it) }
}

val RecordContent.identity: RecordIdentity
    get() = RecordIdentity.of(platform, platformId)

fun UniversalRecord.inCaptureRole(role: UniversalRecord): UniversalRecord {
    return copy(
        id = role.id,
        recordType = role.recordType,
        platformId = role.platformId
    )
}

fun refreshCaptureRoles(
    members: List<UniversalRecord>,
    captures: List<UniversalRecord>
): List<UniversalRecord> {
    val capturesById = (members + captures).groupBy { it.identity }
    return members.map { member ->
        val canonical = resolveRecordIdentity(capturesById[member.identity].orEmpty()) ?: member
        canonical.inCaptureRole(member)
    }
}

fun resolveRecordIdentity(records: List<UniversalRecord>): UniversalRecord? {
    val representative = records.minWithOrNull(captureOrder) ?: return null
    // For twitter, a blank parent id on the chosen record is filled from the earliest record in
    // the group that has one, and stays empty if none has.
    val parentId = if (representative.platform == "twitter" && representative.parentId.isBlank()) {
        records.filter { it.parentId.isNotBlank() }.minWithOrNull(captureOrder)?.parentId.orEmpty()
    } else {
        representative.parentId
    }
    return representative.copy(parentId = parentId)
}
