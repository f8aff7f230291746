/*
 * Groups a detail record with optional related content and parent; relations is built from the
 * children argument once, at construction.
 */
package app.observe

import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.immutableList

class RecordBundle(
    val record: DetailRecord,
    children: List<DetailRecord> = emptyList(),
    val extras: RelatedContent? = null,
    val parentRecord: DetailRecord? = null,
) {
    val relations: List<DetailRecord> = immutableList(children)
}
