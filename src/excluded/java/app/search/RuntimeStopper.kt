/*
 * Waits for runtime readiness, then refreshes the published session, if any.
 */
package app.search

import kotlinx.coroutines.CoroutineScope

internal class RuntimeStopper : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SearchRuntime.awaitReady()
        SearchRuntime.session?.refresh()
    }
}
