/*
 * List entry for one record, keyed as record_ plus record.id.
 */
package app.compose.list

import com.dalvalor.indexrecord.data.model.UniversalRecord

data class RecordListItem(val record: UniversalRecord) : IndexItem {
    override val key = "record_${record.id}"
}
