package app.core

import app.capture.MergePolicy
import app.capture.RecordRepositoryImpl
import com.dalvalor.indexrecord.data.model.UniversalRecord

/**
 * Records are merged one at a time, in list order.
 */
fun processRecords(policy: MergePolicy, records: List<UniversalRecord>, repository: RecordRepositoryImpl) {
    for (record in records) policy.merge(record, repository)
}
fun handleRecord(record: UniversalRecord, repository: RecordRepositoryImpl) {
}
