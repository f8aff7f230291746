package searchactions

import app.metadata.RecordSources
import app.search.SearchFilter

/**
 * A change of the search filter by one [value]; kind 3 toggles the platform [value]. Types of
 * platforms no longer selected are dropped, as the saved filter is read back; with no platform
 * left, every type stays.
 */
class FilterUpdate(val value: String, val kind: Int) : (Any?) -> Any? {
    override fun invoke(filter: Any?): Any? {
        val current = filter as SearchFilter
        val platforms = if (value in current.platforms) current.platforms - value else current.platforms + value
        val types = if (platforms.isEmpty()) current.types else
            current.types.filterTo(mutableSetOf()) { RecordSources.platformOf(it) in platforms }
        return current.copy(platforms = platforms, types = types)
    }
}
