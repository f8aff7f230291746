/*
 * Waits for any pending engine creation, then asks the registered listener, if any, to prepare its
 * model.
 */
package app.search

internal suspend fun SearchRuntime.cleanup() {
    SearchRuntime.resolveRuntime()
    SearchRuntime.listener?.ensureModelReady()
}
