/*
 * Filter with nullable millisecond bounds plus platform and record-kind sets.
 */
package app.metadata

data class HomeQueryFilter(
    val startMillis: Long?,
    val endMillis: Long?,
    val platforms: Set<String>,
    val types: Set<RecordKind>
)
