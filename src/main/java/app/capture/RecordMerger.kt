/*
 * Saves incoming records after folding in any stored record with the same platform id, so that
 * blank incoming fields don't wipe stored data. The record's platform picks the merge policy. That
 * policy drives the record-level merge, content carry-over, extra data and relation linking around
 * the save.
 */
package app.capture

import app.merge.MergeContext
import com.dalvalor.indexrecord.data.model.UniversalRecord

class RecordMerger(
    val repository: RecordRepositoryImpl,
    context: MergeContext = MergeContext(),
    val platforms: Map<String, MergePolicy> = context.platforms,
) {

    /**
     * Each configured policy is given the error together with the repository.
     */
    fun onError(error: Exception) {
        platforms.values.forEach { policy ->
            policy.onError(error, repository)
        }
    }

    fun save(record: UniversalRecord, snapshotKey: String? = null) {
        // Platforms with no configured policy fall back to RecordMergeStrategy.NONE.
        val strategy = platforms[record.platform] ?: RecordMergeStrategy.NONE
        val existing = repository.findByPlatformId(record.platformId)
        if (existing != null) {
            // The incoming record takes the stored id before merging and saving, so it keeps one
            // identity per platform id.
            record.id = existing.id
            mergeInto(strategy, existing, record)
        }
        repository.save(record, snapshotKey)
        // Relations are linked only after the save, for both new and merged records.
        strategy.linkRelations(record, repository)
    }

    companion object {
        fun mergeInto(strategy: MergePolicy, existing: UniversalRecord, incoming: UniversalRecord) {
            // The policy's own merge runs first, so the blank checks below see any fields it has
            // already set.
            strategy.mergeRecord(existing, incoming)
            if (incoming.parentId.isBlank()) incoming.parentId = existing.parentId
            if (incoming.title.isBlank()) incoming.title = existing.title
            // A "subject" whose body only repeats its title counts as having no body.
            val incomingIsPlaceholder = incoming.content.isBlank() ||
                incoming.recordType == "subject" &&
                incoming.content == incoming.title
            // Example: an incoming subject has title and content both "Hi", and the stored post's
            // content is "Long text". With an active policy, the stored text and its format are
            // kept.
            if (strategy.isActive && incomingIsPlaceholder && !existing.content.isBlank() &&
                (existing.recordType != "subject" || existing.content != existing.title)
            ) {
                incoming.content = existing.content
                incoming.contentFormat = existing.contentFormat
            }
            if (incoming.authorId.isBlank()) incoming.authorId = existing.authorId
            if (incoming.authorName.isBlank()) incoming.authorName = existing.authorName
            if (incoming.authorAvatar.isBlank()) incoming.authorAvatar = existing.authorAvatar
            if (incoming.sourceUrl.isBlank()) incoming.sourceUrl = existing.sourceUrl
            if (incoming.sourceApp.isNullOrBlank() && !existing.sourceApp.isNullOrBlank()) incoming.sourceApp = existing.sourceApp
            // Times never move backwards; each keeps the later of the two values.
            incoming.publishTime = maxOf(incoming.publishTime, existing.publishTime)
            incoming.captureTime = maxOf(incoming.captureTime, existing.captureTime)
            strategy.mergeExtra(existing, incoming)
        }
    }
}
