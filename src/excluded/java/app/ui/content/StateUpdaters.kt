/*
 * Writes its single argument, or a value derived from it, into the shared MutableState chosen by
 * caseIndex. Two cases instead hand the argument to a ClickCallback held in that state. Returns
 * Unit, except the fallback case, which returns a Float.
 */
package app.ui.content

import androidx.compose.runtime.MutableState
import app.compose.callbacks.ClickCallback
import app.compose.coordinates.ColorValue
import app.compose.selection.ChoiceHolder
import app.compose.size.SizeBox
import app.compose.unit.PackedIntSize
import app.indexrecord.dispatch.TextLayoutResult
import app.semantics.SemanticsKey
import app.semantics.SemanticsKeys
import app.semantics.SemanticsSetter
import app.text.StringUtils
import app.ui.AppUiItem

class StateUpdaters(
    val caseIndex: Int,
    val state: MutableState<Any?>
) : ClickCallback {
    override fun invoke(p1: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val task = p1 as CaptureTask
                state.value = task
            }
            1 -> {
                val item = p1 as AppUiItem
                state.value = item
            }
            2 -> {
                // lower 32 bits of the packed size, at least 1
                val intValue = ((p1 as PackedIntSize).packed and 0xffffffffL).toInt()
                // A negative low word, as when bit 31 is set, also becomes 1; packed 0x300000000
                // has a low word of 0 and stores 1.
                state.value = if (intValue < 1) 1 else intValue
            }
            3 -> {
                val choice = p1 as ChoiceHolder
                state.value = if (choice.flag) choice.ifTrue else choice.ifFalse
            }
            4 -> {
                val list = p1 as List<*>?
                if (state != null) {
                    state.value = list
                }
            }
            5 -> {
                val size = p1 as SizeBox?
                (state.value as ClickCallback).invoke(size)
            }
            6 -> {
                state.value = p1 as Int?
            }
            7 -> {
                state.value = p1 as Int?
            }
            8 -> {
                state.value = p1 as ColorValue?
            }
            9 -> {
                state.value = p1 as ColorValue?
            }
            10 -> {
                state.value = p1 as ColorValue?
            }
            11 -> {
                val setter = p1 as SemanticsSetter
                // state must hold a String; the label is set only when that text is not blank.
                if (!StringUtils.isBlank(state.value as CharSequence)) {
                    val text = state.value as String
                    val keys = SemanticsKeys.properties
                    setter.set(SemanticsKey.label, text)
                }
            }
            12 -> {
                state.value = p1 as ColorValue?
            }
            13 -> {
                // The zero offset is converted to root coordinates and stored wrapped in a
                // SizeBox.
                val position = (p1 as ColorValue).localToRoot(0L)
                state.value = SizeBox(position)
            }
            14 -> {
                val layout = p1 as TextLayoutResult
                state.value = layout
            }
            else -> {
                // Reached for any caseIndex below 0 or above 14: the Float goes to the
                // ClickCallback in state, whose result must be a Number.
                val floatValue = p1 as Float
                return ((state.value as ClickCallback).invoke(floatValue) as Number).toFloat()
            }
        }
        return Unit
    }
}
