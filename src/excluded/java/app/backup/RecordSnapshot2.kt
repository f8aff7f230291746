package app.backup

import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.immutableList
import com.dalvalor.indexrecord.data.model.immutableMap

/**
 * The defaults let a snapshot start from just the current record, as HistoryViewModel does.
 */
class RecordSnapshot2(
    val current: DetailRecord,
    val previous: DetailRecord? = null,
    val next: DetailRecord? = null,
    floors: List<DetailRecord> = emptyList(),
    repliesByParent: Map<String, List<DetailRecord>> = emptyMap(),
    replies: List<DetailRecord> = emptyList(),
    val loading: DownloadStatus = SettingsOption
) {
    /**
     * Every collection is wrapped at construction, including each reply list inside the map.
     */
    val floors = floors.immutableList()
    val repliesByParent = repliesByParent.mapValues { it.value.immutableList() }.immutableMap()
    val replies = replies.immutableList()
}
