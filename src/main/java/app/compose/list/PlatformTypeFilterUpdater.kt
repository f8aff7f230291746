/*
 * Writes a chosen date range, platforms and types into viewModel.filterState, then sets
 * dialogShown to false. Bounds are put in order, and types are cut to those whose platform is
 * selected.
 */
package app.compose.list

import androidx.compose.runtime.MutableState
import app.backup.HomeViewModel
import app.metadata.RecordSources

class PlatformTypeFilterUpdater(
    private val viewModel: HomeViewModel,
    private val dialogShown: MutableState<Boolean>,
) : (Long?, Long?, Set<String>, Set<String>) -> Unit {
    override fun invoke(
        minEpochMs: Long?,
        maxEpochMs: Long?,
        platforms: Set<String>,
        types: Set<String>,
    ) {
        // A reversed pair is swapped, so 500 and 200 become 200 and 500. If either bound is null,
        // both pass through as given.
        val (normalizedMin, normalizedMax) =
            if ((minEpochMs == null || maxEpochMs == null) || (minEpochMs <= maxEpochMs)) {
                minEpochMs to maxEpochMs
            } else {
                maxEpochMs to minEpochMs
            }
        val filterState = viewModel.filterState
        filterState.value =
            filterState.value.copy(startMillis = normalizedMin, endMillis = normalizedMax)
        // Keeps the given types whose platform is selected. With no platforms selected, types
        // become empty.
        val compatibleTypes =
            if (platforms.isNotEmpty()) {
                types
                    .filter { type ->
                        RecordSources.platformOf(type) in platforms
                    }
                    .toSet()
            } else {
                emptySet()
            }
        // This copy reads filterState.value again, so it keeps the start and end written just
        // above.
        filterState.value =
            filterState.value.copy(platforms = platforms, types = compatibleTypes)
        // Cleared only after both writes have been made.
        dialogShown.value = false
    }
}
