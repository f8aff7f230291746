/*
 * Draws one of two chip-row bodies chosen by kind, with items and selectedState reinterpreted by
 * unchecked casts to match that kind. For kind 0, items is a list of platform keys and
 * selectedState holds the set of selected keys, and each key becomes a FilterToggleChip coloured
 * by its platform and theme. Any other kind treats selectedState as text and items as an optional
 * click callback, and wraps ScreenContent in a themed Surface.
 */
package app.ui.components

import Y.s2_2
import androidx.compose.foundation.clickable
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.metadata.RecordSources
import app.palette.ColorPicker
import app.stats.FilterToggleChip

class ChipRowContent(
    val kind: Int,
    val items: Any?,
    val selectedState: Any,
    val isDark: Boolean,
) {
    @Composable
    operator fun invoke() {
        val selectedState = selectedState
        val isDark = isDark
        val items = items
        when (kind) {
            0 -> {
                val selectedSet = (items as List<String>)
                for (platformKey in selectedSet) {
                    // The set is read inside the loop, so every chip tracks the current selection.
                    val selectedFilters = (selectedState as MutableState<Set<String>>).value
                    val isFilterSelected = selectedFilters.contains(platformKey)
                    val platform = RecordSources.platformOf(platformKey)
                    // Keyed on both selection and key, so a new action is built whenever either
                    // changes, rather than one made for the old selection being reused.
                    val onClick = remember(isFilterSelected, platformKey) {
                        ToggleSelectionAction(isFilterSelected, platformKey, selectedState)
                    }
                    FilterToggleChip(
                        selected = isFilterSelected,
                        onClick = onClick,
                        label = RecordSources.displayName(platformKey),
                        accent = ColorPicker.colorFor(platform, isDark),
                    )
                }
            }
            else -> { // 1
                // The roles are swapped compared with kind 0: selectedState carries the text and
                // items the optional click handler.
                val text = (selectedState as String)
                val onClick = (items as (() -> Unit)?)
                val surface = s2_2.a.current.a.h
                val onSurface = s2_2.a.current.a.i
                val shape = s2_2.a.current.c.d
                val next = (Modifier)
                Surface(
                    modifier = when {
                        // A null callback leaves the surface without a click handler.
                        onClick != null -> next.clickable(onClick = onClick)
                        else -> next
                    },
                    shape = shape,
                    color = surface,
                    contentColor = onSurface,
                    tonalElevation = 4.dp,
                    shadowElevation = 2.dp,
                    content = { ScreenContent(0, text, isDark)() },
                )
            }
        }
    }
}
