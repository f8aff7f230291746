package app.ui2

import app.metadata.RecordSources
import app.search.SearchFilter

/**
 * The target's required type depends on actionType, and a wrong type throws ClassCastException.
 * The kind the app uses (3, the search filter's platform toggle); the others are in
 * src/excluded/java/app/ui2/SemanticsAction.kt.
 */
class SemanticsAction(
    val argument: String,
    val actionType: Int,
) : (Any?) -> Any? {
    override fun invoke(target: Any?): Any? =
        when (actionType) {
            // Toggles argument in platforms and returns a copy. current itself is not modified.
            3 -> {
                val current = target as SearchFilter
                val platforms = current.platforms
                val newPlatforms =
                    if (platforms.contains(argument)) {
                        platforms - argument
                    } else {
                        platforms + argument
                    }
                var newTypes = current.types
                // Keep only the types whose platform is still selected
                if (!newPlatforms.isEmpty()) {
                    // This is skipped when newPlatforms is empty, so deselecting the last platform
                    // keeps every type.
                    newTypes = newTypes.filter { newPlatforms.contains(RecordSources.platformOf(it)) }.toSet()
                }
                current.copy(platforms = newPlatforms, types = newTypes)
            }

            else -> throw IllegalArgumentException("SemanticsAction kind $actionType")
        }
}
