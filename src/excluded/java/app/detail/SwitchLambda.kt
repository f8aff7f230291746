/*
 * Packs many unrelated two-argument functions into one class and chooses the body by the index set
 * at construction. Several bodies turn a list, grid, pager, text, selection, date or modal state
 * into plain values or lists. Others are fold steps that count, collect, join or merge context
 * elements. Some take a composer and changed flags, and a few return constants. The class holds no
 * state apart from index, so each result depends only on the arguments. Callers must pass the
 * types the chosen branch casts to, or the cast throws ClassCastException.
 */
package app.detail

import androidx.compose.runtime.H_2
import androidx.compose.runtime.P0_2
import androidx.compose.runtime.b1_2
import androidx.compose.runtime.p_2
import app.calendar.CalendarMonthInfo
import app.coroutines.CombinedExecutionContext
import app.coroutines.ContextElement
import app.coroutines.EmptyExecutionContext
import app.coroutines.ExecutionContext
import app.coroutines.Interceptor
import app.coroutines.InterceptorKey
import app.gestures.ScrollOrientation
import app.grid.GridSpan
import app.grid.LazyGridState
import app.lambda.ComposableLambda
import app.lambdas.LazyListState
import app.layout.InsetsHolder
import app.layout.InsetsHolderAccess
import app.layout.SidedInsets
import app.material.DateSelectionState
import app.material.ModalState
import app.material.SheetDefaults
import app.pager.PagerState
import app.selection.SelectableTextState
import app.selection.SelectionRegistry
import app.selection.SelectionSource
import app.selection.TextSelection
import app.text.AnnotatedRange
import app.textinput.TextScrollPosition
import app.threading.ThreadContextState
import app.ui.StatelessScreen
import app.ui.StatelessSection

/**
 * 按 index 分派的双参数回调（状态保存、重组重启与上下文折叠等）
 */
class SwitchLambda : ComposableLambda {
    @JvmField val index: Int

    constructor(index: Int) {
        this.index = index
    }

    /**
     * The first argument is ignored; both constructors only set index.
     */
    constructor(ignored: Int, index: Int) {
        this.index = index
    }

    override fun invoke(first: Any?, second: Any?): Any? {
        return when (index) {
            // Returns Unit for any arguments; DetailHeaderItem uses this index as its link
            // handler.
            0 -> Unit

            // Reduces a list state to its first visible index and scroll offset, in that order.
            // Index 3 does the same for a grid state.
            1 -> {
                val state = second as LazyListState
                listOf(state.scrollPosition.index(), state.scrollPosition.scrollOffset())
            }

            // Yields a span of 1 whatever the arguments are.
            2 -> GridSpan(1)

            3 -> {
                val state = second as LazyGridState
                listOf(state.scrollPosition.index(), state.scrollPosition.scrollOffset())
            }

            4 -> {
                StatelessScreen.render(p_2.I(1), first as H_2)
                Unit
            }

            // The page offset fraction is clamped to [-0.5, 0.5], so 0.7 is stored as 0.5. The
            // page count goes last.
            5 -> {
                val state = second as PagerState
                listOf(
                    state.scrollPosition.currentPage(),
                    state.scrollPosition.currentPageOffsetFraction().coerceIn(-0.5f, 0.5f),
                    state.pageCount()
                )
            }

            6 -> {
                StatelessSection.render(p_2.I(1), first as H_2)
                Unit
            }

            // Returns the first argument after the Boolean cast and ignores the second.
            7 -> first as Boolean

            // Indices 8 and 9 share one body, which adds the element to the context with plus.
            8 -> (first as ExecutionContext).plus(second as ContextElement)

            9 -> (first as ExecutionContext).plus(second as ContextElement)

            10 -> {
                val position = second as TextScrollPosition
                // The second entry is true only when the orientation value is
                // ScrollOrientation.Vertical.
                listOf(
                    position.offset(),
                    ((position.orientationState as P0_2<*>).value as ScrollOrientation) == ScrollOrientation.Vertical
                )
            }

            // Adds one to an Int accumulator regardless of the second argument, so a fold that
            // starts from 0 counts its elements.
            11 -> (first as Int) + 1

            // Only b1_2 elements change the accumulator. Folding from 0 over three of them gives
            // the first element, then 2 (that element is not an Int, so count defaults to 1), then
            // 3. With exactly one such element the result is that element, and with none it stays
            // 0.
            12 -> {
                val element = second as ContextElement
                var result: Any? = first
                if (element is b1_2<*>) {
                    val count = (first as? Int) ?: 1
                    result = if (count == 0) element else count + 1
                }
                result
            }

            // Keeps the element only when it is a b1_2, and otherwise yields null.
            13 -> if (second is b1_2<*>) second else null

            14 -> {
                val state = first as ThreadContextState
                val element = second as ContextElement
                // For each b1_2 element, g is called with the state's context. Unit and the
                // element are then stored in the current slot and the index advances. Calls must
                // follow fold order, and index must stay within the sizes of values and elements.
                if (element is b1_2<*>) {
                    element.g(state.context)
                    val slot = state.index
                    state.values[slot] = Unit
                    state.index = 1 + slot
                    state.elements[slot] = element
                }
                state
            }

            15 -> {
                val source = first as SelectionSource
                val handlesCrossed = second as Boolean
                val selection = source.selection()
                var result: Any? = null
                if (selection != null) {
                    // When the handles are crossed, a new selection is built with start and end
                    // swapped and true as its third argument. A null selection yields null.
                    result = if (handlesCrossed) {
                        val start = selection.start
                        val end = selection.end
                        TextSelection(end, start, true)
                    } else {
                        selection
                    }
                }
                result
            }

            16 -> (second as SelectionRegistry).nextId.get()

            17 -> {
                val state = second as SelectableTextState
                val annotations = (state.annotationsState as P0_2<*>).value as List<*>
                val saved = ArrayList<Any?>(annotations.size)
                // Each annotation is saved through AnnotatedRange.SAVER.save, with the first
                // argument passed along unchanged. The selection entries that follow are each null
                // when selection() returns null.
                for (i in 0 until annotations.size) {
                    val range = annotations[i] as AnnotatedRange
                    saved.add((AnnotatedRange.SAVER.save as ComposableLambda).invoke(first, range))
                }
                val startOffset = state.selection()?.start?.offset
                val startId = state.selection()?.start?.selectableId
                val startDirection = state.selection()?.start?.direction?.name
                val endOffset = state.selection()?.end?.offset
                val endId = state.selection()?.end?.selectableId
                val endDirection = state.selection()?.end?.direction?.name
                listOf(
                    saved, startOffset, startId, startDirection, endOffset, endId, endDirection,
                    state.selection()?.handlesCrossed
                )
            }

            18 -> {
                // Joins element strings with a comma. Starting from an empty string, elements A
                // and B give "A" and then "A, B".
                val acc = first as String
                val element = second as ContextElement
                if (acc.length == 0) element.toString() else acc + ", " + element
            }

            19 -> {
                val acc = first as ExecutionContext
                val element = second as ContextElement
                var result: ExecutionContext = element
                // Removing the element's key first means the element replaces any existing entry
                // with that key. If nothing else remains, the element alone is the result.
                val removed = acc.minusKey(element.key)
                val empty = EmptyExecutionContext.INSTANCE
                // 拦截器始终放在合并上下文的最外层
                if (removed !== empty) {
                    val interceptorKey = InterceptorKey.INSTANCE
                    val interceptor = removed.get(interceptorKey) as Interceptor?
                    if (interceptor == null) {
                        result = CombinedExecutionContext(element, removed)
                    } else {
                        val left = removed.minusKey(interceptorKey)
                        // If only the interceptor remained besides the element, the result is the
                        // interceptor paired with the element. Otherwise the element is first
                        // combined with the rest, and the interceptor wraps that.
                        result = if (left === empty) {
                            CombinedExecutionContext(interceptor, result)
                        } else {
                            val combined = CombinedExecutionContext(element, left)
                            CombinedExecutionContext(interceptor, combined)
                        }
                    }
                }
                result
            }

            20 -> {
                val composer = first as H_2
                val changed = second as Int
                // For changed = 2 the call passes 0 and false; for changed = 3 it passes 1 and
                // true. R() runs only when O returns false, and nothing else is emitted.
                if (!composer.O(changed and 1, (changed and 3) != 2)) {
                    composer.R()
                }
                Unit
            }

            21 -> {
                val composer = first as H_2
                val changed = second as Int
                // Uses the same check as index 20, but emits the sheet drag handle when O returns
                // true.
                if (composer.O(changed and 1, (changed and 3) != 2)) {
                    SheetDefaults.INSTANCE.dragHandle(null, 0.0f, 0.0f, null, 0L, composer, 196608)
                } else {
                    composer.R()
                }
                Unit
            }

            // Indices 22 through 26 share the body of index 20.
            22, 23, 24, 25, 26 -> {
                val composer = first as H_2
                val changed = second as Int
                if (!composer.O(changed and 1, (changed and 3) != 2)) {
                    composer.R()
                }
                Unit
            }

            27 -> {
                val state = second as DateSelectionState
                val selected = state.selectedDateMillis()
                val monthStart = ((state.displayedMonthState as P0_2<*>).value as CalendarMonthInfo).startUtcTimeMillis
                val yearRange = state.yearRange
                // The list holds, in order, the selected date, the displayed month's UTC start in
                // milliseconds, the first and last years of the range, and the display mode.
                listOf(selected, monthStart, yearRange.first, yearRange.last, state.displayMode())
            }

            28 -> {
                val composer = first as H_2
                composer.X(-511854661)
                val sheetDefaults = SheetDefaults.INSTANCE
                val viewMap = InsetsHolder.viewMap
                val insets = InsetsHolderAccess.current(composer).systemInsets
                // The system insets read for this composer are wrapped in SidedInsets, with 48 as
                // the second argument.
                val limited = SidedInsets(insets, 48)
                composer.p(false)
                // Any index not matched above, including negative values and values above 28,
                // falls to the last branch, which reads currentValue from a ModalState second
                // argument.
                limited
            }

            else -> (second as ModalState).currentValue()
        }
    }
}
