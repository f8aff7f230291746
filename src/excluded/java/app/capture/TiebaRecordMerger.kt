package app.capture

import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.tieba.TiebaRelations

private object TiebaRecordMerger : MergePolicy {
    override fun canMerge(existing: UniversalRecord, candidate: UniversalRecord): Boolean = true

    /**
     * The merged result is written into incoming; record is only read. canMerge accepts every
     * pair, so every candidate reaches this merge.
     */
    override fun mergeInto(record: UniversalRecord, incoming: UniversalRecord) {
        val mergedContent = TiebaRelations.mergeRecordContent(record, incoming)
        incoming.content = mergedContent.content
        incoming.contentFormat = mergedContent.contentFormat
        incoming.extraMetadata = TiebaRelations.mergeExtra(record.extraMetadata, incoming.extraMetadata)
    }

    /**
     * Removal, replacement, error and start hooks do nothing for this policy.
     */
    override fun onRecordRemoved(record: UniversalRecord, repository: RecordRepositoryImpl) = Unit

    override fun onRecordReplaced(
        record: UniversalRecord,
        incoming: UniversalRecord,
    ) = Unit

    override fun onError(error: Exception?, repository: RecordRepositoryImpl) = Unit

    override fun onStart(evidence: DoubanInterestsEvidence, repository: RecordRepositoryImpl) = Unit

    override fun isEnabled(): Boolean = true
}
