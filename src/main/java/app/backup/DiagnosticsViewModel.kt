package app.backup

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.capture.CaptureDiagnostics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The capture diagnostics page: the journal summed up per platform and per day with each
 * platform's health, the journal's size and switch, and the outcome of the last bundle export.
 */
class DiagnosticsViewModel(application: Application) : AndroidViewModel(application) {
    val state = MutableStateFlow(DiagnosticsUiState())

    init {
        refresh()
    }

    /** Reads the journal again; a failed read keeps what the page showed. */
    fun refresh() {
        state.value = state.value.copy(loading = true)
        viewModelScope.launch {
            @Suppress("UNCHECKED_CAST")
            val loaded = withContext(Dispatchers.IO, LoadState(getApplication(), null) as suspend CoroutineScope.() -> Result<LoadedState>)
            @Suppress("UNCHECKED_CAST")
            state.value = loaded.fold(
                { state.value.copy(snapshot = it.snapshot, health = it.platforms as Map<String, Any?>, journalBytes = it.journalBytes, enabled = it.enabled, loading = false) },
                { state.value.copy(loading = false) },
            )
        }
    }

    /** Turns the capture journal on or off, now and for the next start. */
    fun setEnabled(enabled: Boolean) {
        val context: Context = getApplication<Application>()
        CaptureDiagnostics.init(context)
        CaptureDiagnostics.enabled = enabled
        context.getSharedPreferences("capture_diagnostics", Context.MODE_PRIVATE).edit()
            .putBoolean("journal_enabled", enabled).apply()
        state.value = state.value.copy(enabled = enabled)
    }

    /** Deletes the journal under its lock, then shows the empty journal. */
    fun clearJournal() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                CaptureDiagnostics.init(getApplication())
                CaptureDiagnostics.journal?.let { journal -> synchronized(journal.lock) { journal.file.delete() } }
            }
            refresh()
        }
    }

    /** Writes the diagnostics ZIP of what the page shows to the picked document. */
    fun export(uri: Uri) {
        val shown = state.value
        val snapshot = shown.snapshot ?: return
        viewModelScope.launch {
            @Suppress("UNCHECKED_CAST")
            val written = withContext(
                Dispatchers.IO,
                ExportToUri(getApplication(), uri, snapshot, shown.health, null) as suspend CoroutineScope.() -> Result<Unit>,
            )
            state.value = state.value.copy(
                exportMessage = written.fold({ DefaultStrategy.INSTANCE }, { FailedState2(it.message ?: it.javaClass.simpleName) }),
            )
        }
    }

    fun dismissExportMessage() {
        state.value = state.value.copy(exportMessage = null)
    }
}
