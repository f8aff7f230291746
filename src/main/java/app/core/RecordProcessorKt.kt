package app.core

import app.capture.MergePolicy
import app.capture.RecordRepositoryImpl
import com.dalvalor.indexrecord.data.model.UniversalRecord

/**
 * Parents are resolved one record at a time, in list order.
 */
fun processRecords(policy: MergePolicy, records: List<UniversalRecord>, repository: RecordRepositoryImpl) {
    for (record in records) policy.resolveParent(record, repository)
}
fun handleRecord(record: UniversalRecord, repository: RecordRepositoryImpl) {
}
