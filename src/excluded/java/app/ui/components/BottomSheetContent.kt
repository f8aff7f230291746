/*
 * Draws the body of a bottom sheet as a composable lambda object. It lays out a column capped at
 * 85% of the height: a scrolling part with a heading, two option buttons, a preset chip area and a
 * custom chip area, then a fixed row of two action buttons. Everything shown comes from
 * constructor fields. The same MutableState objects are passed on to the chip contents and click
 * handlers built here, so they all work on one shared state.
 */
package app.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.actions.SubmitClick
import app.ui.options.LabelContent
import app.ui.options.PresetChips

/**
 * Holds every value the sheet reads as a field, so one instance can be passed wherever a
 * ColumnScope content lambda taking a Composer and change flags is expected.
 */
class BottomSheetContent(
    val scrollState: ScrollState,
    val items: List<Any?>,
    val extraItems: List<Any?>,
    val pendingState: MutableState<Any?>,
    val selectedState: MutableState<Any?>,
    val title: String,
    val subtitle: String,
    val expanded: Boolean,
    val selectionState: MutableState<Set<Any?>>,
    val listState: MutableState<Any?>,
    val onConfirm: () -> Unit,
    val onSubmit: g6.p_2,
    val dismissState: MutableState<Any?>,
    val inputState: MutableState<Any?>
) : (ColumnScope, Composer, Int) -> Unit {

    override fun invoke(scope: ColumnScope, composer: Composer, flags: Int) {
        // Redraws unless the flags report no change and the composer may skip. Flags 16 with
        // skipping on go to skipToGroupEnd, while flags 17, or any flags with skipping off, redraw
        // everything.
        if ((flags and 17) != 16 || !composer.skipping) {
            // Root: column limited to 85% of the height, with padding
            Column(
                z.c_2.H(Modifier.fillMaxWidth(1.0f).fillMaxHeight(0.85f), z.c_2.e)
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {

                // Scrollable section
                Column(Modifier.weight(1.0f).verticalScroll(scrollState)) {

                    Text(
                        stringResource(2131624170),
                        style = MaterialTheme.typography.titleMedium
                    )

                    Spacer(Modifier.height(12.dp))

                    Text(
                        stringResource(2131624166),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.labelLarge
                    )

                    Spacer(Modifier.height(8.dp))

                    // Two option buttons side by side
                    Row(Modifier.fillMaxWidth(1.0f), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The label string is read once and given to both option buttons, which
                        // differ only in the title or subtitle text and the number given to
                        // LabelContent.
                        val optionLabel = stringResource(2131624169)
                        // remember has no keys here, so the handler keeps the pendingState and
                        // selectedState objects from the first composition. The second button
                        // builds the same kind of handler with 2 instead of 1.
                        OutlinedButton(
                            onClick = remember { Y.b5_2(1, pendingState, selectedState) },
                            modifier = Modifier.weight(1.0f, true),
                            content = LabelContent(title, 5, optionLabel)
                        )
                        OutlinedButton(
                            onClick = remember { Y.b5_2(2, pendingState, selectedState) },
                            modifier = Modifier.weight(1.0f, true),
                            content = LabelContent(subtitle, 6, optionLabel)
                        )
                    }

                    Spacer(Modifier.height(12.dp))

                    Text(
                        stringResource(2131624160),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.labelLarge
                    )

                    Spacer(Modifier.height(8.dp))

                    // Preset options
                    if (items.isEmpty()) {
                        // With no presets, a muted message replaces the FlowRow. The custom
                        // section reuses the same string resource for its own empty case.
                        Text(
                            stringResource(2131624017),
                            color = MaterialTheme.colorScheme.outline
                        )
                    } else {
                        // PresetChips receives the same selectionState and listState objects that
                        // the custom section and the submit handler use.
                        FlowRow(
                            modifier = Modifier.fillMaxWidth(1.0f),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            content = PresetChips(items, expanded, selectionState, listState)
                        )
                    }

                    Spacer(Modifier.height(12.dp))

                    // Custom option section
                    Text(
                        stringResource(2131624171),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.labelLarge
                    )

                    Spacer(Modifier.height(8.dp))

                    // Reading selectionState.value here recomposes this section whenever the set
                    // changes. An empty set shows the prompt whatever extraItems holds. A
                    // non-empty set shows the extra chips, or the shared empty message if
                    // extraItems is empty.
                    if (selectionState.value.isEmpty()) {
                        Text(
                            stringResource(2131624163),
                            color = MaterialTheme.colorScheme.outline
                        )
                    } else if (extraItems.isNotEmpty()) {
                        FlowRow(
                            modifier = Modifier.fillMaxWidth(1.0f),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            content = CustomOptionChips(0, extraItems, listState, expanded)
                        )
                    } else {
                        Text(
                            stringResource(2131624017),
                            color = MaterialTheme.colorScheme.outline
                        )
                    }
                }

                // The scrolling column has weight 1, so it gets only the height left after this
                // spacer, the action row and the bottom spacer. This keeps the buttons visible
                // however long the lists grow.
                Spacer(Modifier.height(16.dp))

                // Action buttons row
                Row(Modifier.fillMaxWidth(1.0f), horizontalArrangement = Arrangement.spacedBy(12.dp)) {

                    OutlinedButton(
                        onClick = onConfirm,
                        modifier = Modifier.weight(1.0f, true),
                        content = SheetButtonLabels.cancel
                    )

                    Button(
                        onClick = remember(onSubmit) {
                            // A new SubmitClick is built only when onSubmit changes, and it keeps
                            // the four states from the composition that built it.
                            SubmitClick(onSubmit, dismissState, inputState, selectionState, listState)
                        },
                        modifier = Modifier.weight(1.0f, true),
                        content = SheetButtonLabels.submit
                    )
                }

                Spacer(Modifier.height(16.dp))
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
