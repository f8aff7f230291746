/*
 * An immutable value whose every field has a default, so DiagnosticsUiState() gives an empty,
 * enabled, idle state.
 */
package app.backup

import app.diagnostics.FunnelSnapshot

data class DiagnosticsUiState(
    val snapshot: FunnelSnapshot? = null,
    val health: Map<String, Any?> = emptyMap(),
    val journalBytes: Long = 0,
    val enabled: Boolean = true,
    /** 是否正在加载。 */
    val loading: Boolean = false,
    val exportMessage: Policy? = null,
)
