/*
 * Fills the scope passed as p1 with the filter row's entries by calling B.j_2.r once per entry,
 * each under its own string key and wrapped through n0.d_2. The order is fixed: clear_filters,
 * start_time, end_time, platform, type, source. The two date entries are DateFilterItem instances
 * with kinds 0 and 1, platform and type are ListSectionItem instances with kinds 0 and 1, and
 * source is a ToggleSectionItem that also receives hasSource.
 */
package app.download.ui

import androidx.compose.runtime.a0_2
import app.detail.FlowContentLambda
import app.search.SearchFilter

/**
 * Apart from the filters.hasCriteria() check, every constructor value is only forwarded into the
 * child content objects.
 */
class FilterRowContent(
    val filters: SearchFilter,
    val onClearFilters: () -> Unit,
    val onStartTimeClick: () -> Unit,
    val onEndTimeClick: () -> Unit,
    val platformState: a0_2,
    val selectedPlatform: String,
    val platformOptions: List<String>,
    val onPlatformSelect: (String) -> Unit,
    val typeState: a0_2,
    val selectedType: String,
    val typeOptions: List<String>,
    val onTypeSelect: (String) -> Unit,
    val hasSource: Boolean,
    val sourceState: a0_2,
    val selectedSource: String,
    val onSourceSelect: (String) -> Unit,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val scope = p1 as B.j_2
        // The clear_filters entry is added only while filters.hasCriteria() is true, so without
        // criteria start_time becomes the first entry.
        if (filters.hasCriteria()) {
            B.j_2.r(
                scope,
                "clear_filters",
                n0.d_2(
                    1294289940,
                    FlowContentLambda(
                        5,
                        onClearFilters
                    ),
                    true,
                ),
                2
            )
        }
        B.j_2.r(
            scope,
            "start_time",
            n0.d_2(
                -1354883079,
                DateFilterItem(
                    filters,
                    onStartTimeClick,
                    0
                ),
                true
            ),
            2
        )
        B.j_2.r(
            scope,
            "end_time",
            n0.d_2(
                -426321680,
                DateFilterItem(
                    filters,
                    onEndTimeClick,
                    1
                ),
                true
            ),
            2
        )
        // ListSectionItem kind 0 receives the platform state, selection, options and handler, and
        // the type entry below reuses the class with kind 1.
        B.j_2.r(
            scope,
            "platform",
            n0.d_2(
                1045956913,
                ListSectionItem(
                    filters,
                    platformState,
                    selectedPlatform,
                    platformOptions,
                    onPlatformSelect,
                    0
                ),
                true
            ),
            2
        )
        B.j_2.r(
            scope,
            "type",
            n0.d_2(
                -1776731790,
                ListSectionItem(
                    filters,
                    typeState,
                    selectedType,
                    typeOptions,
                    onTypeSelect,
                    1
                ),
                true
            ),
            2
        )
        B.j_2.r(
            scope,
            "source",
            n0.d_2(
                -304453197,
                ToggleSectionItem(
                    hasSource,
                    sourceState,
                    selectedSource,
                    filters,
                    onSourceSelect,
                ),
                true
            ),
            2
        )
        return Unit
    }

}
