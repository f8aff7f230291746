/*
 * Immutable data row: a RecordContent plus its depth, missing parent id and invalid-chain flag.
 */
package app.ui.content

import com.dalvalor.indexrecord.data.model.RecordContent

data class RecordDetailCommentRow(
    val record: RecordContent,
    val depth: Int,
    val missingParentId: String?,
    val hasInvalidParentChain: Boolean
)
