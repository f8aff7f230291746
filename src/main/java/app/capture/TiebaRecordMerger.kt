/*
 * Merge policy that accepts every candidate and, when merging, writes combined content, content
 * format and extra metadata onto the incoming record through the relations helper; it reports
 * itself active.
 */
package app.capture

import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.tieba.TiebaRelations

object TiebaRecordMerger : MergePolicy {
    override fun canMerge(existing: UniversalRecord, candidate: UniversalRecord): Boolean = true

    /**
     * The merged values are assigned to incoming, so the incoming record ends up carrying the
     * result of combining both records.
     */
    override fun mergeRecord(record: UniversalRecord, incoming: UniversalRecord) {
        val mergedContent = TiebaRelations.mergeRecordContent(record, incoming)
        incoming.content = mergedContent.content
        incoming.contentFormat = mergedContent.contentFormat
        incoming.extraMetadata = TiebaRelations.mergeExtra(record.extraMetadata, incoming.extraMetadata)
    }

    /**
     * The relation, extra, error and before-parse hooks do nothing for this policy.
     */
    override fun linkRelations(record: UniversalRecord, repository: RecordRepositoryImpl) = Unit

    override fun mergeExtra(
        record: UniversalRecord,
        incoming: UniversalRecord,
    ) = Unit

    override fun onError(e: Exception, repository: RecordRepositoryImpl) = Unit

    override fun beforeParse(evidence: DoubanInterestsEvidence, repository: RecordRepositoryImpl) = Unit

    override val isActive: Boolean = true
}
