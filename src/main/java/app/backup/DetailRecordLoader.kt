package app.backup

import app.observe.CachedStoreHolder
import app.observe.RecordWithItems
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord_
import com.dalvalor.indexrecord.data.model.toDetailRecord
import io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE

/**
 * Reads a Douban subject page from the store: the stored subject (or [record] when it is not
 * stored) with the records that belong to it (short reviews, reviews, topics), newest first.
 * [kind] 0 is the only kind.
 */
class DetailRecordLoader(
    private val holder: CachedStoreHolder,
    private val record: UniversalRecord,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = holder.store.callInReadTx {
        val box = holder.store.boxFor(UniversalRecord::class.java)
        val subject = box.query()
            .equal(UniversalRecord_.platform, record.platform, CASE_SENSITIVE)
            .equal(UniversalRecord_.platformId, record.platformId, CASE_SENSITIVE)
            .build().use { it.findFirst() } ?: record
        val items = box.query()
            .equal(UniversalRecord_.platform, record.platform, CASE_SENSITIVE)
            .equal(UniversalRecord_.parentId, record.platformId, CASE_SENSITIVE)
            .build().use { it.find() }
            .sortedByDescending { it.publishTime }
        RecordWithItems(subject.toDetailRecord(), items.map { it.toDetailRecord() })
    }
}
