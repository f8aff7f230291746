package app.settings2

/** A saved search filter, stored as JSON. */
data class SavedSearchFilter(
    val platforms: Set<String>,
    val types: Set<String>,
    val sources: Set<String>,
)
