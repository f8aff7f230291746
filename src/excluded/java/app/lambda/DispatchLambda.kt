/*
 * Turns one captured pair of values into many unrelated one-argument callbacks, each selected by
 * an integer kind. The callbacks cover list measurement and paging, layout placement, drawing and
 * clipping, semantics, action-mode menus, haptics and simple state writes. Every call goes through
 * invoke, which switches on kind and casts primary, secondary and the argument to the types that
 * branch expects. A mismatch between kind and the stored values therefore fails only when the
 * callback runs, with a ClassCastException. Kind 22 builds further instances of kind 21, so kinds
 * can chain at run time.
 */
package app.lambda

import actions.ActionMenuIds
import actions.ActionModeSession
import actions.ProgressState
import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.lazy.layout.j0_2
import androidx.compose.runtime.L0_2
import androidx.compose.runtime.MutableState
import bindings.BindValue
import callbacks.ValueCallback
import canvas.DrawScope
import colors.ColorPair
import colors.ColorSource
import composables.ComposableLambda
import content.ActionWrapper
import app.ui.ListContentRenderer
import dimens.Breakpoints
import drawing.drawWithParams
import errors.ErrorCallback
import errors.ErrorHandler
import frames.DiagnosticFrameTask
import geometry.SizeUtils
import graphics.DrawDelegate
import graphics.GraphicsLayerScope
import handlers.HandlerHolder
import haptics.AppTheme
import app.ui.meta.ContextHolder
import input.SelectionState
import app.detail.LambdaMapper
import app.detail.ListItemGetter
import items.ListItemMapper
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import layout.LayoutBox
import layout.LayoutScope
import lists.LazyListBuilder
import material.CalendarState
import app.compose.material.ScaffoldCompat
import material.TextFormatter
import menus.ActionModeHost
import platform.BindingSource
import platform.EventBus
import indexrecord.compose.RecordVisitor
import selection.BindArgs
import selection.DownloadStatus
import selection.OptionalBooleanProvider
import selection.OptionalCondition
import selection.SearchViewModel
import selection.SelectionEntry
import semantics.PropertyKeys
import semantics.SemanticsAction
import semantics.SemanticsActionKeys
import semantics.SemanticsKeys
import semantics.SemanticsSetter
import textfield.AnnotationState
import textfield.DrawCommand
import textfield.PlacementHelper
import textfield.PlacementOwner
import textfield.StateChangeListener
import textfield.ToolbarState
import app.indexrecord.dispatch.AnnotatedText
import app.indexrecord.dispatch.TextLayoutResult
import app.indexrecord.dispatch.TreeState
import units.Constraints
import units.PackedValue
import app.update.AppUpdateInfo
import app.update.LocaleViewModel
import updates.UpdateInfoAction

/**
 * Holds two untyped captures and a branch selector. What primary and secondary must hold depends
 * entirely on kind, and instances are never re-keyed after construction.
 */
class DispatchLambda(
    val primary: Any?,
    val kind: Int,
    val secondary: Any?,
) : (Any?) -> Any? {

    /**
     * Builds a kind 1 instance, storing the repository as primary and the measurer as secondary,
     * the reverse of the parameter order.
     */
    constructor(measurer: SizeMeasurer, repository: SearchRepository) : this(repository, 1, measurer)

    /**
     * Runs the branch for kind, with an unknown kind falling to the size-scaling branch at the
     * end. Kinds 0, 1, 13, 18 and 26 return a value, and all others return Unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // Running sum of earlier entry counts, so each entry is measured starting where
                // the previous one ended.
                var totalVerticalOffset = 0
                val itemIndex = p1 as Int
                val pos = (primary as ZhihuMetadata).runInfoAt(itemIndex)
                val entries = pos.entries as List<*>
                val result = ArrayList<Pair<Int, Constraints>>(entries.size)
                var id = pos.startId
                for (i in 0 until entries.size) {
                    val count = (entries[i] as BlueskyRecordMode).count.toInt()
                    // Pairs consecutive ids with measured constraints. For example, startId 5 and
                    // counts [2, 3] give (5, measure(0, 2)) and (6, measure(2, 3)).
                    result.add(Pair(id, Constraints((secondary as SizeMeasurer).measure(totalVerticalOffset, count))))
                    id++
                    totalVerticalOffset += count
                }
                return result
            }

            1 -> {
                val itemIndex = p1 as Int
                val measurer = secondary as SizeMeasurer
                val childMetadata = measurer.metadata
                val depth = childMetadata.count
                // The start found for the index both sizes the constraints, via measure(0, start),
                // and is passed to the fetch as its offset, alongside the repository's own page
                // size.
                val start = childMetadata.findStart(itemIndex)
                val constraints = measurer.measure(0, start)
                val repository = primary as SearchRepository
                return repository.fetchPage(itemIndex, 0, constraints, start, repository.pageSize)
            }

            2 -> {
                // Replaces the first state with a one-element list holding the string and resets
                // the second state to 0 in the same call.
                val url = p1 as String
                (primary as MutableState<Any?>).value = listOf(url)
                (secondary as MutableState<Any?>).value = 0
            }

            3 -> {
                val index = (p1 as j0_2).a
                // Reads the holder's position at call time, so each invocation pairs the index
                // with whatever position is current then.
                val position = (secondary as ContextHolder).current().position
                (primary as (Any?, Any?) -> Any?).invoke(index, position)
            }

            4 -> {
                val scope = p1 as LayoutScope
                val visitor = RecordVisitor(0, secondary as ArrayList<*>)
                // The placing flag is raised only for the visitor's run and lowered right after,
                // so code outside the visitor sees it false.
                scope.isPlacing = true
                visitor.invoke(scope)
                scope.isPlacing = false
                (primary as MutableState<*>).value
            }

            5 -> {
                val scope = p1 as LazyListBuilder
                val list = primary as List<*>
                val size = list.size
                val callback = secondary as (Any?) -> Any?
                scope.items(
                    size,
                    ListItemGetter(LambdaMapper(15), 4, list),
                    ListItemMapper(2, list),
                    ComposableLambda(802480018, ListContentRenderer(list, 1, callback), true)
                )
            }

            // Cancels the pending diagnostic task on that handler, and ignores the argument.
            6 -> (primary as HandlerHolder).handler.removeCallbacks(secondary as DiagnosticFrameTask)

            7 -> {
                val url = p1 as String
                (primary as EventBus).post(AnnotatedText(url))
                val context = secondary as Context
                // The toast uses length 0, the short duration, and is shown after the event is
                // posted.
                Toast.makeText(context, context.getString(2131623972), 0).show()
            }

            8 -> {
                // Rounds the float to the nearest index and clamps it into the list. With three
                // items, 2.6 rounds to 3 and clamps to 2. The list must be non-empty, because
                // coerceIn rejects a maximum below the minimum.
                val index = (p1 as Float).roundToInt().coerceIn(0, (primary as List<*>).lastIndex)
                (secondary as L0_2).g(index)
            }

            9 -> {
                val isChecked = p1 as Boolean
                val haptics = primary as AppTheme
                // Haptic feedback is tied to the API level, but the callback below receives the
                // new checked value on every level.
                if (Build.VERSION.SDK_INT >= 34) {
                    // 21 and 22 are the toggle-on and toggle-off haptic feedback constants
                    haptics.view.performHapticFeedback(if (isChecked) 21 else 22, 1)
                }
                (secondary as (Any?) -> Any?).invoke(isChecked)
            }

            10 -> {
                // The callback fires only when the new state is unequal to the captured one, so
                // two nulls or equal states produce no call.
                val state = p1 as SelectionState?
                if ((primary as SelectionState?) != state) {
                    (secondary as (Any?) -> Any?).invoke(state)
                }
            }

            11 -> {
                val drawScope = p1 as DrawScope
                // Flushes before the optional draw, so the flush happens even when neither
                // highlight is active.
                drawScope.flush()
                val toolbar = primary as ToolbarState
                // Either highlight being true is enough to draw the delegate.
                if (toolbar.primaryHighlight.value as Boolean || toolbar.secondaryHighlight.value as Boolean) {
                    drawScope.drawWithParams(secondary as DrawDelegate)
                }
            }

            12 -> {
                val scope = p1 as LayoutScope
                val provider = (secondary as PlacementOwner).offsetProvider
                // A null result means nothing is placed.
                val placements = PlacementHelper.collectPlacements(primary as List<*>, provider)
                if (placements != null) {
                    for (i in 0 until placements.size) {
                        val pair = placements[i] as Pair<*, *>
                        val box = pair.first as LayoutBox
                        // Offsets are lambdas evaluated at placement time, and a missing lambda
                        // places the box at packed offset 0.
                        val offset = pair.second as (() -> Any?)?
                        LayoutScope.placeBox(scope, box, if (offset != null) (offset() as PackedValue).packedValue else 0L)
                    }
                }
            }

            13 -> return StateChangeListener(primary as MutableState<*>, 0, secondary as ValueCallback)

            14 -> {
                val layer = p1 as GraphicsLayerScope
                val annotation = primary as AnnotationState
                val text = annotation.text
                val layoutState = annotation.layoutResult
                val current = layoutState.value as TextLayoutResult?
                val layoutText = current?.layoutInput?.text
                // A path is built only when the stored layout was made from the annotation's
                // current text. A stale or missing layout yields no path, and then no clipping.
                val path = if (text == layoutText) {
                    val result = layoutState.value as TextLayoutResult?
                    if (result != null) {
                        val range = AnnotationState.findSelection(secondary as TreeState, result)
                        if (range == null) {
                            null
                        } else {
                            val start = range.start
                            val end = range.end
                            val shape = result.pathFor(start, end)
                            val startBox = result.boundsAt(start)
                            // The end is exclusive, so the last covered character is end minus 1.
                            val lastIndex = end - 1
                            val endBox = result.boundsAt(lastIndex)
                            val lineMetrics = result.lineMetrics
                            // When the range sits on one line, x is the smaller left edge of its
                            // first and last characters. A range spanning lines uses x = 0.
                            val x = if (lineMetrics.lineAt(start) == lineMetrics.lineAt(lastIndex)) {
                                minOf(endBox.left, startBox.left)
                            } else {
                                0.0f
                            }
                            // Packs (x, top) into one offset and flips both sign bits to negate it
                            shape.setPackedSize(
                                ((x.toRawBits().toLong() shl 32) or (0xffffffffL and startBox.top.toRawBits().toLong()))
                                    xor -0x7fffffff80000000L
                            )
                            // For instance, x = 10 and top = 20 are stored on the shape as (-10,
                            // -20).
                            shape
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
                val command = if (path != null) DrawCommand(path) else null
                if (command != null) {
                    // Shape and clipping are applied together, and only when a path exists.
                    layer.applyShape(command)
                    layer.setClipping(true)
                }
            }

            15 -> {
                val scope = p1 as LayoutScope
                // Fixed entries carry ready packed offsets and are placed before the deferred
                // ones. Either list may be null, which skips it.
                val fixed = primary as ArrayList<*>?
                if (fixed != null) {
                    for (i in 0 until fixed.size) {
                        val pair = fixed[i] as Pair<*, *>
                        LayoutScope.placeBox(scope, pair.first as LayoutBox, (pair.second as PackedValue).packedValue)
                    }
                }
                val deferred = secondary as ArrayList<*>?
                if (deferred != null) {
                    for (i in 0 until deferred.size) {
                        val pair = deferred[i] as Pair<*, *>
                        val box = pair.first as LayoutBox
                        // Deferred offsets are computed lazily per box, and a null lambda means
                        // offset 0.
                        val offset = pair.second as (() -> Any?)?
                        LayoutScope.placeBox(scope, box, if (offset != null) (offset() as PackedValue).packedValue else 0L)
                    }
                }
            }

            16 -> {
                val index = p1 as Int
                val viewModel = primary as LocaleViewModel
                // Each call publishes a fresh action pairing the captured update info with the
                // chosen index.
                val action = UpdateInfoAction(secondary as AppUpdateInfo, index)
                viewModel.state.value = action
            }

            17 -> {
                secondary as ErrorCallback
                (primary as ErrorHandler).onError(null)
            }

            18 -> {
                val match = p1 as MatchResult
                val firstStart = primary as Ref.IntRef
                // -1 marks that no match has been seen yet, so only the first match's start is
                // kept. Later matches only move the end, which is exclusive.
                if (firstStart.element == -1) {
                    firstStart.element = match.range.first
                }
                (secondary as Ref.IntRef).element = match.range.last + 1
                // Returning an empty string deletes each match when this serves as a regex replace
                // transform. For example, matches at 3..5 and 9..10 leave first = 3 and end = 11.
                return ""
            }

            // Starts a coroutine in the captured scope that carries the binding source and the
            // annotated text.
            19 -> (primary as CoroutineScope).launch(
                block = BindArgs(secondary as BindingSource?, p1 as AnnotatedText, null)
            )

            20 -> {
                // The view model is updated before the caller's callback sees the status.
                val status = p1 as DownloadStatus
                (primary as SearchViewModel).setAction(status)
                (secondary as (Any?) -> Any?).invoke(status)
            }

            21 -> {
                val session = p1 as ActionModeSession
                (primary as () -> Any?).invoke()
                // A null condition always closes the session after the action. Otherwise the
                // session closes only when the condition returns true. Kind 22 relies on both
                // cases.
                val condition = secondary as OptionalBooleanProvider?
                if (condition == null || condition.invoke() as Boolean) {
                    session.close()
                }
            }

            22 -> {
                val actionMode = p1 as ActionModeHost
                actionMode.prepare()
                val viewModel = primary as SearchViewModel
                val canCopy = viewModel.canCopy()
                // Copy gets no condition, so choosing it always closes the action mode.
                val copyAction = OptionalBooleanProvider(viewModel, 5)
                val context = secondary as Context
                val resources = context.resources
                val copyCallback = DispatchLambda(copyAction, 21, null)
                val menu = actionMode.items
                // Copy is listed only when the view model reports something copyable.
                if (canCopy) {
                    menu.add(
                        ProgressState(
                            ActionMenuIds.copy,
                            resources.getString(android.R.string.copy),
                            android.R.attr.actionModeCopyDrawable,
                            copyCallback
                        )
                    )
                }
                val selection = viewModel.currentSelection()
                val registry = viewModel.registry
                val entries = registry.entriesFor(selection)
                // "Select all" is offered only while some non-empty entry is not fully selected
                var allSelected = true
                // An entry with empty text never blocks the result. Any other entry counts as
                // fully selected only when its selection spans its whole length.
                for (i in 0 until entries.size) {
                    val entry = entries[i] as SelectionEntry
                    val text = entry.annotatedText()
                    if (text.text.length != 0) {
                        val status = registry.selections().lookup(entry.id) as DownloadStatus?
                        if (status == null || abs(status.start.offset - status.end.offset) != text.text.length) {
                            allSelected = false
                            break
                        }
                    }
                }
                val selectAllCondition = OptionalBooleanProvider(viewModel, 6)
                val selectAllAction = OptionalBooleanProvider(viewModel, 7)
                val resources1 = context.resources
                // Select all closes the session only when the condition provider returns true.
                val selectAllCallback = DispatchLambda(selectAllAction, 21, selectAllCondition)
                if (!allSelected) {
                    menu.add(
                        ProgressState(
                            ActionMenuIds.selectAll,
                            resources1.getString(android.R.string.selectAll),
                            android.R.attr.actionModeSelectAllDrawable,
                            selectAllCallback
                        )
                    )
                }
                // The host is prepared a second time after the items change.
                actionMode.prepare()
            }

            23 -> {
                val session = p1 as ActionModeSession
                (primary as () -> Any?).invoke()
                // Same close rule as kind 21, with an OptionalCondition as the check.
                val condition = secondary as OptionalCondition?
                if (condition == null || condition.invoke() as Boolean) {
                    session.close()
                }
            }

            24 -> {
                val scope = p1 as LayoutScope
                val content = primary as LayoutBox
                // The wider paddings apply once the content is wider than the breakpoint
                val isWide = content.width > scope.toPx(Breakpoints.narrow)
                // Narrow content uses the minimum size for both paddings.
                val horizontalPadding = if (isWide) ScaffoldCompat.expandedSize else ScaffoldCompat.minimumSize
                val verticalPadding = if (isWide) ScaffoldCompat.collapsedSize else ScaffoldCompat.minimumSize
                val anchor = secondary as LayoutBox
                // The anchor sits at the origin, and the content is placed relative to it.
                LayoutScope.placeBoxAt(scope, anchor, 0, 0)
                // x is the smaller of the anchor's width minus the padding and the resolved top
                // limit minus the content width. An infinite fallback converts to Int.MAX_VALUE
                // and so never wins the min.
                val x = minOf(
                    anchor.width - scope.toPx(horizontalPadding),
                    scope.resolve(ScaffoldCompat.maxOffsetTop, Float.POSITIVE_INFINITY).toInt() - content.width
                )
                // y is at least the padding minus the content height, which puts the content above
                // the origin. Content 40 tall with padding 16 gives -24. The negative-infinity
                // fallback converts to Int.MIN_VALUE and never wins the max.
                val y = maxOf(
                    scope.toPx(verticalPadding) + -content.height,
                    scope.resolve(ScaffoldCompat.maxOffsetBottom, Float.NEGATIVE_INFINITY).toInt()
                )
                LayoutScope.placeBoxAt(scope, content, x, y)
            }

            // Kotlin string concatenation turns a null part into the text "null" rather than
            // skipping it.
            25 -> SemanticsKeys.putString(p1 as SemanticsSetter, (primary as String?) + "" + (secondary as String?))

            26 -> {
                // Expects at least five elements: two nullable longs, two ints forming an
                // inclusive year range, and an int mode.
                val values = p1 as List<*>
                val from = values[0] as Long?
                val to = values[1] as Long?
                val yearRange = IntRange(values[2] as Int, values[3] as Int)
                val mode = values[4] as Int
                return CalendarState(from, to, yearRange, mode, primary as TextFormatter, secondary as Locale)
            }

            27 -> {
                val colorSource = p1 as ColorSource
                // The captured source goes first in the pair and the incoming source second.
                val pair = ColorPair(secondary as ColorSource, colorSource)
                (primary as BindValue).state.value = pair
            }

            28 -> {
                val receiver = p1 as SemanticsSetter
                // Progress is always set to 1.0, and the description is added only when present.
                receiver.set(PropertyKeys.progress, 1.0f)
                val description = primary as String?
                if (description != null) {
                    SemanticsKeys.putString(receiver, description)
                }
                // The click action wraps the captured no-argument function.
                val onClick = secondary as () -> Any?
                receiver.set(SemanticsActionKeys.click, SemanticsAction(null, ActionWrapper(6, onClick)))
            }

            else -> {
                val rect = p1 as SizeUtils
                // The factor is read fresh from the lambda on each call and applies to both
                // dimensions. A 100 by 50 size with factor 2 becomes 200 by 100.
                val invoke2 = ((primary as () -> Any?).invoke() as Number).toFloat()
                val width = Float.fromBits((rect.packedValue shr 32).toInt()) * invoke2
                val height = Float.fromBits((rect.packedValue and 0xffffffffL).toInt()) * invoke2
                val value = secondary as MutableState<Any?>
                // The state is written only when either scaled dimension differs from the stored
                // one, which avoids writing an equal value.
                if (Float.fromBits(((value.value as SizeUtils).packedValue shr 32).toInt()) != width ||
                    Float.fromBits(((value.value as SizeUtils).packedValue and 0xffffffffL).toInt()) != height
                ) {
                    val packed = (width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 0xffffffffL)
                    value.value = SizeUtils(packed)
                }
            }
        }
        // Every branch that does not return its own value ends here with Unit.
        return Unit
    }
}
