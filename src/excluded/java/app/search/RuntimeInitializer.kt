/*
 * Builds the search session and snippet builder from the shared store and settings flows,
 * publishes both on SearchRuntime, and completes the deferred with the builder. It then launches
 * RuntimeStarter on the session's scope, emits a refresh signal, refreshes, and suspends
 * collecting session status. Any failure is logged, shown as an error message in the UI state, and
 * completes the deferred with null.
 */
package app.search

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.settings2.AppSettings
import storage.StoreHolder

internal class RuntimeInitializer(
    private val context: Context,
    private val callback: CompletableDeferred<SnippetBuilder?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val boxStore = StoreHolder.store
            val session = SearchManagerFactory.create(
                context, boxStore, AppSettings.primary,
                SearchRuntime.primaryInput.asStateFlow(), AppSettings.secondary,
                SearchRuntime.secondaryInput.asStateFlow(), AppSettings.tertiary
            )
            val recordIndex = session.recordIndex
            val textIndex = session.textIndex
            val grepShadowIndex = session.grepShadowIndex
            val boxStore2 = StoreHolder.store
            val snippetBuilder = SnippetBuilder(recordIndex, textIndex, grepShadowIndex, boxStore2)
            // Both fields are set before the deferred completes, so code resumed by that
            // completion sees them assigned.
            SearchRuntime.session = session
            SearchRuntime.snippetBuilder = snippetBuilder
            callback.complete(snippetBuilder)
            session.scope.launch(block = RuntimeStarter(session))
            session.refreshSignal.tryEmit(Unit)
            session.refresh()
            session.status.collect(StatusCollector)
        } catch (error: Throwable) {
            Log.e("SearchRuntime", "Failed to initialize search runtime", error)
            val stateFlow = SearchRuntime.uiState
            val value = stateFlow.value
            // Falls back to the exception's simple class name when it has no message.
            stateFlow.value = value.copy(errorMessage = error.message ?: error.javaClass.simpleName)
            // If the builder was already delivered, this second completion has no effect.
            callback.complete(null)
        }
    }
}
