/*
 * Bundles a DetailRecord with its item records, exposed through an immutableList wrapper.
 */
package app.observe

import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.immutableList

class RecordWithItems(
    val record: DetailRecord,
    items: List<DetailRecord>,
) {
    val items: List<DetailRecord> = items.immutableList()
}
