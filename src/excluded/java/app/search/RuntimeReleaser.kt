/*
 * Waits for runtime readiness, then releases the published session, if any.
 */
package app.search

import kotlinx.coroutines.CoroutineScope

internal class RuntimeReleaser : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SearchRuntime.awaitReady()
        SearchRuntime.session?.release()
    }
}
