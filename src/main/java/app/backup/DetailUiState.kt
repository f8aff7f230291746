/*
 * Builds the record detail screen's state from a snapshot and a load status. At construction it
 * decides whether platform metadata has values to show and builds the entity list from the record,
 * its metadata and the DETAIL content type.
 */
package app.backup

import app.metadata.PlatformMetadata
import app.metadata.RecordContentType
import app.observe.RecordBundle as RecordSnapshot
import app.stats.RecordReactions
import com.dalvalor.indexrecord.data.model.immutableList
import com.dalvalor.indexrecord.data.model.toEntity

class DetailUiState(
    val snapshot: RecordSnapshot,
    val loadState: LoadStatus,
) {
    val showExtra: Boolean

    val entities: List<Any>

    init {
        val record = snapshot.record
        val metadata = PlatformMetadata(record.extraMetadata, record.platform)
        showExtra = metadata.hasValues
        entities = RecordReactions.buildReactions(
            record = record.toEntity(),
            type = RecordContentType.DETAIL,
            meta = metadata,
        ).immutableList()
    }
}
