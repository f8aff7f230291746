/*
 * Pairs a RecordRelation with its optional DetailRecord and a reference flag.
 */
package app.observe

import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.RecordRelation

data class RelatedContent(
    val relation: RecordRelation,
    val record: DetailRecord?,
    val isReference: Boolean,
)
