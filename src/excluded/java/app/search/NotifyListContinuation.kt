package app.search

/**
 * Awaits any pending engine start, then hands records to the listener, if one is set.
 */
internal suspend fun SearchRuntime.notifyList(records: List<Any?>) {
    SearchRuntime.resolveRuntime()
    SearchRuntime.listener?.indexRecords(records)
}
