/*
 * Converts a pending snapshot into a RecordSnapshot that is always tagged reddit, with its
 * identity normalised from platformId.
 */
package com.dalvalor.indexrecord.data.model

fun PendingRecordSnapshot.toSnapshot() = RecordSnapshot(
    key = key,
    platform = "reddit",
    identityId = RecordIdentity.of("reddit", platformId).contentId,
    captureTime = captureTime,
    recordJson = recordJson
)
