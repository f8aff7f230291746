/*
 * Pairs a DetailRecord with a string key and a legacy flag.
 */
package app.observe

import com.dalvalor.indexrecord.data.model.DetailRecord

data class HistoricalRecord(
    val key: String,
    val record: DetailRecord,
    val legacy: Boolean,
)
