/*
 * Implements a one-argument callback whose action is chosen by kind, and each public constructor
 * fixes one kind and maps its named inputs onto the seven shared fields. Kind 0 fills a list scope
 * with the page's fixed items, then one item per entry of items and a footer. Kind 1 marks
 * dragging and hands the pointer's y to DragScrollUtils.onDrag. Kind 2 filters a digits-only date
 * field and validates it once it reaches full length. Any other kind does nothing and returns
 * Unit.
 */
package app.ui.content

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import androidx.compose.runtime.a0_2
import app.metadata.RecordReplyState
import app.stats.DragScrollUtils
import app.ui.parts.DetailPageLambda2
import app.ui.parts.DetailPageLambda3
import app.ui.components.CardShadow
import com.dalvalor.indexrecord.data.model.DetailRecord
import java.util.Locale

/**
 * One-argument callbacks of the detail page, selected by [kind]. Kind 3, the shadow's nine-patch
 * drawing, is built in src/main/java/app/ui/components/ElevationShadow.kt.
 */
class DetailPageLambda private constructor(
    @JvmField val kind: Int,
    @JvmField val secondary: Any?,
    @JvmField val primary: Any?,
    @JvmField val extra4: Any?,
    @JvmField val extra: Any?,
    @JvmField val extra2: Any?,
    @JvmField val tertiary: Any?,
    @JvmField val extra3: Any?,
) : (Any?) -> Any {

    /**
     * Kind 2 inputs map as follows: errorState to secondary, dateFormat to primary, fieldState to
     * extra4, parser to extra, locale to extra2, onDateChange to tertiary and validator to extra3.
     * The argument order differs from the field order, so this mapping must stay in step with the
     * kind 2 branch.
     */
    constructor(
        dateFormat: Z.B_2,
        errorState: a0_2,
        onDateChange: (Any?) -> Any?,
        parser: Z.v_2,
        locale: Locale,
        validator: Y.H0_2,
        fieldState: a0_2,
    ) : this(2, errorState, dateFormat, fieldState, parser, locale, onDateChange, validator)

    /**
     * Kind 1 inputs map as follows: draggingState to secondary, items to primary, dragOffsetState
     * to extra4, scope to extra, dragIndexState to extra2, targetIndexState to tertiary and
     * listState to extra3.
     */
    constructor(
        draggingState: a0_2,
        items: List<*>,
        scope: F7.y_2,
        dragOffsetState: a0_2,
        dragIndexState: a0_2,
        targetIndexState: a0_2,
        listState: B.G_2,
    ) : this(1, draggingState, items, dragOffsetState, scope, dragIndexState, targetIndexState, listState)

    /**
     * Kind 0 inputs map as follows: expandedState to secondary, items to primary, selectionState
     * to extra4, record to extra, onAction to extra2, onSelect to tertiary and replyState to
     * extra3.
     */
    constructor(
        items: List<*>,
        record: DetailRecord,
        onAction: (Any?, Any?) -> Any?,
        expandedState: a0_2,
        onSelect: (Any?) -> Any?,
        replyState: RecordReplyState,
        selectionState: a0_2,
    ) : this(0, expandedState, items, selectionState, record, onAction, onSelect, replyState)

    override fun invoke(p1: Any?): Any {
        when (kind) {
            // Content is added in a fixed sequence: record card, record details, the
            // CardShadowState item on expanded, the SwitchingTask item, the DetailContentLambda2
            // item and the reply item. Then comes one DetailPageLambda3 body per entry of items,
            // and the footer comes last.
            0 -> {
                val scope = p1 as B.j_2
                val record = extra as DetailRecord
                val onAction = extra2 as (Any?, Any?) -> Any?
                B.j_2.r(scope, null, n0.d_2(132062719,
                    DetailItemLambda(record, onAction, 0), true), 3)
                B.j_2.r(scope, null, n0.d_2(1309283958,
                    DetailItemLambda(record, onAction, 1), true), 3)
                val expanded = secondary as a0_2
                B.j_2.r(scope, null, n0.d_2(1411760951,
                    CardShadowState(0, expanded), true), 3)
                val onSelect = tertiary as (Any?) -> Any?
                B.j_2.r(scope, null, n0.d_2(1514237944,
                    SwitchingTask(onSelect, 1, expanded), true), 3)
                val items = primary as List<*>
                val replyState = extra3 as RecordReplyState
                B.j_2.r(scope, null, n0.d_2(1616714937,
                    DetailContentLambda2(items, record, replyState, extra4 as a0_2, 0), true), 3)
                B.j_2.r(scope, null, n0.d_2(1719191930,
                    DetailPageLambda2(2, replyState), true), 3)
                // size is read once, so three entries pass the count 3 to B.j_2.t. Each of those
                // bodies is built with the same onSelect and onAction.
                val size = items.size
                B.j_2.t(scope, size,
                    B.h_2(3, items),
                    n0.d_2(358491400,
                        DetailPageLambda3(items, onSelect, onAction), true), 4)
                B.j_2.r(scope, null, ComposableLambda2.footerItem, 3)
            }
            1 -> {
                // The dragging state in secondary is set to true before the offset is unpacked.
                // For a packed value whose low 32 bits are 0x42C80000, y is 100.0f.
                val offset = p1 as z0.b_2
                (secondary as a0_2).value = true
                // The low 32 bits of the packed offset hold the y coordinate.
                val y = Float.fromBits((offset.a and 0xFFFFFFFFL).toInt())
                val dragOffsetState = extra4 as a0_2
                val targetIndexState = tertiary as a0_2
                val listState = extra3 as B.G_2
                DragScrollUtils.onDrag(
                    primary as List<*>, extra as F7.y_2,
                    dragOffsetState, extra2 as a0_2, targetIndexState,
                    listState, y)
            }
            2 -> {
                val fieldValue = p1 as k1.v_2
                val length = fieldValue.a.m.length
                val pattern = (primary as Z.B_2).c
                // Accept only digits, at most as many as the pattern has.
                if (length <= pattern.length) {
                    val annotated = fieldValue.a
                    val text = annotated.m
                    // A rejected value, either too long or containing a non-digit, leaves every
                    // state and the callback untouched, so the field keeps its previous text. With
                    // an 8-character pattern, 9 digits or "12a" are dropped, while "12345" is
                    // kept.
                    var i = 0
                    while (true) {
                        if (i >= text.length) {
                            (extra4 as a0_2).value = fieldValue
                            // Once every character is a digit, the value is stored in fieldState,
                            // and the query derived from the text then decides the outcome.
                            val query = C7.o_2.e0(annotated.m).toString()
                            val queryLength = query.length
                            val errorState = secondary as a0_2
                            val onDateChange = tertiary as (Any?) -> Any?
                            if (queryLength == 0 || query.length < pattern.length) {
                                errorState.value = ""
                                onDateChange.invoke(null)
                                break
                            }
                            val parser = extra as Z.v_2
                            val locale = extra2 as Locale
                            // For a full-length query the validator turns the parse result into
                            // the error text. onDateChange then receives parsed.o only when that
                            // text is empty and parsed is not null, and null otherwise.
                            val parsed = parser.c(query, pattern, locale)
                            errorState.value = (extra3 as Y.H0_2).a(parsed, locale)
                            onDateChange.invoke(if ((errorState.value as CharSequence).length == 0 && parsed != null) parsed.o else null)
                            break
                        }
                        if (!Character.isDigit(text[i])) {
                            break
                        }
                        i++
                    }
                }
            }
        }
        return Unit
    }
}
