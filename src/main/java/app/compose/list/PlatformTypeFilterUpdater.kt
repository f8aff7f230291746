package app.compose.list

import androidx.compose.runtime.MutableState
import app.backup.HomeFilter
import app.backup.HomeViewModel
import app.metadata.RecordSources

class PlatformTypeFilterUpdater(
    private val repository: HomeViewModel,
    private val loading: MutableState<Boolean>,
) : (Long?, Long?, Set<String>, Set<String>) -> Unit {
    override fun invoke(
        minEpochMs: Long?,
        maxEpochMs: Long?,
        platforms: Set<String>,
        types: Set<String>,
    ) {
        // Reversed bounds are swapped, so 500 and 100 become 100..500. If either bound is null,
        // both are kept as given.
        val (normalizedMin, normalizedMax) =
            if ((minEpochMs == null || maxEpochMs == null) || (minEpochMs <= maxEpochMs)) {
                minEpochMs to maxEpochMs
            } else {
                maxEpochMs to minEpochMs
            }
        val statusState = repository.statusState
        // Each write rereads the current value, so fields set by earlier writes are kept.
        statusState.value =
            (statusState.value as HomeFilter).copy(startMillis = normalizedMin, endMillis = normalizedMax)
        // Keeps the given types whose platform is selected. With no platforms selected, types
        // become empty.
        val compatibleTypes =
            if (platforms.isNotEmpty()) {
                val platformTypes = types
                platformTypes
                    .filter { type ->
                        RecordSources.platformOf(type) in platforms
                    }
                    .toSet()
            } else {
                emptySet()
            }
        statusState.value =
            (statusState.value as HomeFilter).copy(platforms = platforms, types = compatibleTypes)
        statusState.value =
            (statusState.value as HomeFilter).copy(types = compatibleTypes)
        // Cleared only after all three writes have been made.
        loading.value = false
    }
}
