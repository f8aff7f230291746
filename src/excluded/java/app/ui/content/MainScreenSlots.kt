/*
 * Draws one of four small slots chosen by caseIndex, each reading the shared MutableState. The
 * slots are a statistics row built from a StatisticsUiState, an icon button whose click action is
 * built from the state, and two texts picked by a Boolean state: one from a pair of string
 * resources, the other from a pair of literal labels. Every slot first runs the same skip test on
 * the changed bits.
 */
package app.ui.content

import androidx.compose.runtime.H_2
import androidx.compose.runtime.MutableState
import app.backup.StatisticsUiState
import app.compose.callbacks.ClickAction
import app.compose.callbacks.ComposableContent
import app.compose.material.AppThemeAccess
import app.compose.material.TextDisplay
import app.settings.StateSetterAction
import app.stats.ResourceText
import app.stats.StatisticsRow
import app.ui2.ComposableSlots

class MainScreenSlots(
    val caseIndex: Int,
    val state: MutableState<Any?>
) : ComposableContent {
    /**
     * p1 is never read; p2 must be the H_2 composer and p3 a Number, or the casts throw.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val composer = p2 as H_2
                val changed = (p3 as Number).toInt()
                // Mask 17 keeps bits 0 and 4, so the test holds only for results of 16, such as
                // changed 48, and only if composer.z() is also true; then composer.R() runs
                // instead of drawing, while 0 or 17 always draws.
                if ((changed and 17) == 16 && composer.z()) {
                    composer.R()
                } else {
                    StatisticsRow(
                        (state.value as StatisticsUiState).entities,
                        (state.value as StatisticsUiState).showExtra,
                        composer, 0
                    )
                }
            }
            1 -> {
                val composer = p2 as H_2
                val changed = (p3 as Number).toInt()
                if ((changed and 17) == 16 && composer.z()) {
                    composer.R()
                } else {
                    composer.X(-311201568)
                    var contentBlock = composer.L()
                    // A new StateSetterAction(12, state) is built and handed to composer.i0 only
                    // when composer.L() returns the j_2.a marker; any other value is reused as is.
                    if (contentBlock === androidx.compose.runtime.j_2.a) {
                        contentBlock = StateSetterAction(12, state)
                        composer.i0(contentBlock)
                    }
                    val block = contentBlock as ClickAction
                    composer.p(false)
                    AppThemeAccess.iconButton(block, null, false, null, null, ComposableSlots.bookSlot, composer, 1572870, 62)
                }
            }
            2 -> {
                val composer = p2 as H_2
                val changed = (p3 as Number).toInt()
                if ((changed and 17) == 16 && composer.z()) {
                    composer.R()
                } else {
                    val groupKey: Int
                    val text: Int
                    // true selects the first key and resource pair, false the second; both go to
                    // ResourceText.stringInGroup.
                    if (state.value as Boolean) {
                        groupKey = 2075288522
                        text = 2131624020
                    } else {
                        groupKey = 2075289997
                        text = 2131624448
                    }
                    TextDisplay.text(
                        ResourceText.stringInGroup(composer, groupKey, text, composer, false),
                        null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                        0, 0, 262142
                    )
                }
            }
            else -> {
                val composer = p2 as H_2
                val changed = (p3 as Number).toInt()
                if ((changed and 17) == 16 && composer.z()) {
                    composer.R()
                } else {
                    TextDisplay.text(
                        if (state.value as Boolean) "只看差异" else "显示全部",
                        null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142
                    )
                }
            }
        }
        return Unit
    }
}
