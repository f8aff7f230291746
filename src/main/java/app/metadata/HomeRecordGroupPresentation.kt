/*
 * Pairs a record identity and kind with title and comment text.
 */
package app.metadata

import com.dalvalor.indexrecord.data.model.RecordIdentity

data class HomeRecordGroupPresentation(
    val ownership: RecordIdentity,
    val kind: RecordKind,
    val title: String,
    val comment: String
)
