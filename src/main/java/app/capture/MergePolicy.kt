package app.capture

import app.core.processRecords
import com.dalvalor.indexrecord.data.model.UniversalRecord

/** A platform's merge rules: how a parsed record is folded into the stored one, and what is linked after. */
interface MergePolicy {
    /** False for a platform whose stored body never stands in for a blank incoming one. */
    val isActive: Boolean get() = true

    fun beforeParse(evidence: DoubanInterestsEvidence, repository: RecordRepositoryImpl) = Unit

    fun canMerge(existing: UniversalRecord, incoming: UniversalRecord): Boolean = true

    fun mergeRecord(existing: UniversalRecord, incoming: UniversalRecord) = Unit

    fun mergeExtra(existing: UniversalRecord, incoming: UniversalRecord) = Unit

    fun linkRelations(record: UniversalRecord, repository: RecordRepositoryImpl) = Unit

    fun resolveParent(record: UniversalRecord, repository: RecordRepositoryImpl) = Unit

    /** Runs on a parsed capture's records of this platform before they are stored. */
    fun postProcess(records: List<UniversalRecord>, repository: RecordRepositoryImpl) = processRecords(this, records, repository)

    fun onError(e: Exception, repository: RecordRepositoryImpl) = Unit
}
