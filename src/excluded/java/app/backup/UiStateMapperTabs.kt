package app.backup

import app.capture.TabSelection

// The tab-state mapper that stood beside mapUiState in UiStateMapper.kt; StateCache and
// TabSelection are not in the build.

internal fun StateCache.mapUiStateWithFlow(selectedTabs: TabSelection): StateCache {
    return copy(selectedTabs = selectedTabs)
}
