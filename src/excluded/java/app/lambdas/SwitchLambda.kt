/*
 * Dispatches a single-argument callback by caseId, so one class serves many unrelated small
 * behaviours: list and grid drag scrolling, pager page changes, copying style values onto a
 * graphics layer, saving a document, selection semantics, menu building, descriptor and collection
 * formatting, and showing a dialog. Each branch casts target and p1 to the types that branch
 * expects, so a SwitchLambda built with a mismatched target or argument fails with a
 * ClassCastException only when invoked. Branches share no state beyond the fields of target; most
 * return Unit, while the scrolling and offset branches return the amount actually consumed.
 */
package app.lambdas

import android.app.Application
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewModelScope
import callbacks.ClickCallback
import checks.Checks
import choice.Choice
import com.dalvalor.indexrecord.data.model.getIdentity
import comments.CommentEntry
import contextmenu.MenuComponentsNode
import contextmenu.MenuDataNode
import descriptors.BuiltDescriptor
import descriptors.DescriptorBuilder
import drawing.DrawArea
import effects.DisposableTarget
import graphics.CanvasInterop
import graphics.Graphics
import graphics.LayerScope
import graphics.Origin
import java.util.LinkedHashSet
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import lazygrid.GridScrollState
import lazygrid.LineMeasurer
import lookup.IndexedValues
import menu.MenuBuilderScope
import nodes.LocalValues
import nodes.TraversableNode
import pager.PagerScroller
import pointer.PointerChange
import selection.CursorHandle
import selection.HandleAnchor
import selection.HandleArea
import selection.HandleInfo
import selection.SelectableText
import selection.SelectionSemantics
import semantics.SemanticsReceiver
import semantics.SemanticsText
import serialization.GeneratedDescriptor
import serialization.SingletonSerializer
import style.StyleNode
import text.DisposeCallback
import text.Handle
import text.ScrollerPosition
import textfield.ActionRunner
import textinput.ImeActionValue
import viewmodel.ChoiceViewModel
import viewmodel.DocumentViewModel
import viewmodel.EntryAction
import viewmodel.EntryListViewModel
import viewmodel.ListEntry
import window.ContentDialog

// Runs one of several one-argument callbacks, picked by caseId.
class SwitchLambda(

    val caseId: Int,
    val target: Any
) : ClickCallback {

    /**
     * Takes target first and caseId second, swapping them into the primary constructor; the third
     * argument is ignored.
     */
    constructor(target: Any, action: Int, unused: Any?) : this(action, target)

    override fun invoke(p1: Any?): Any? {
        // Any caseId above 28 falls to the final branch, which treats target as a dialog.
        return when (caseId) {
            // Returns the captured target unchanged and ignores p1.
            0 -> target
            // Measures the item at index p1 using the constraints held by the same measurer.
            1 -> (target as ItemMeasurer).measure((p1 as Int), target.childConstraints)
            2 -> {
                // The incoming drag delta is negated into the state's scroll direction and negated
                // back on return, so the caller receives the consumed amount in its own sign
                // convention.
                var delta = -(p1 as Float)
                val state = target as ListScrollState
                // A drag toward an edge that can no longer scroll consumes nothing and returns 0.
                if (delta < 0.0f && !state.canScrollForward || delta > 0.0f && !state.canScrollBackward) {
                    delta = 0.0f
                } else {
                    // Each drag expects the sub-pixel remainder of the previous one to be at most
                    // half a pixel, which the hand-back step at the end keeps true by clearing
                    // larger remainders.
                    if (!(abs(state.pendingScroll) <= 0.5f)) {
                        Checks.fail("entered drag with non-zero pending scroll")
                    }
                    state.scrolled = true
                    state.pendingScroll += delta
                    // Remainders of half a pixel or less stay in pendingScroll and count as
                    // consumed, since rounding them would move nothing.
                    if (abs(state.pendingScroll) > 0.5f) {
                        val preScroll = state.pendingScroll
                        val intDelta = Math.round(preScroll)
                        // Shifts the existing layout by the rounded delta without a new measure
                        // pass; copyWithScrollDelta returns null when the shift cannot be applied
                        // that way.
                        var scrolledInfo = state.layoutInfoState.value.copyWithScrollDelta(intDelta, !state.hasLookaheadOccurred)
                        if (scrolledInfo != null) {
                            val approach = state.approachLayoutInfo
                            // When an approach layout exists it must shift too; if it cannot, the
                            // shifted layout is dropped so both layouts stay in step.
                            if (approach != null) {
                                val scrolledApproach = approach.copyWithScrollDelta(intDelta, true)
                                if (scrolledApproach != null) {
                                    state.approachLayoutInfo = scrolledApproach
                                } else {
                                    scrolledInfo = null
                                }
                            }
                        }
                        if (scrolledInfo != null) {
                            state.applyMeasureResult(scrolledInfo, state.hasLookaheadOccurred, true)
                            state.placementInvalidator.value = Unit
                            // preScroll minus the remaining pendingScroll is the part actually
                            // scrolled, and that is the amount reported to prefetching.
                            state.notifyPrefetch(preScroll - state.pendingScroll, scrolledInfo)
                        } else {
                            // Otherwise a full remeasure is requested when a remeasurement handle
                            // is attached, and prefetching is given the current layout info.
                            state.remeasurement?.forceRemeasure()
                            state.notifyPrefetch(preScroll - state.pendingScroll, state.layoutInfo)
                        }
                    }
                    // hand back whatever could not be consumed
                    if (!(abs(state.pendingScroll) <= 0.5f)) {
                        // For example, p1 = 10 gives delta = -10; if pendingScroll is still -3
                        // here, delta becomes -7, pendingScroll is cleared and 7 is returned as
                        // consumed.
                        delta -= state.pendingScroll
                        state.pendingScroll = 0.0f
                    }
                }
                -delta
            }
            // Builds a key for the comment at index p1; prefixing the platform with its length
            // keeps keys distinct even when the platform text contains a colon, so platform "ab"
            // with content id 7 gives comment:2:ab:7.
            3 -> (target as List<*>).let { items ->
                val identity = (items[p1 as Int] as CommentEntry).record.getIdentity()
                "comment:${identity.platform.length}:${identity.platform}:${identity.contentId}"
            }
            4 -> (target as LineMeasurer).measureLine(p1 as Int)
            5 -> {
                // Runs the same algorithm as branch 2 on a GridScrollState, rounding with
                // roundToInt and without setting a scrolled flag.
                var delta = -(p1 as Float)
                val state = target as GridScrollState
                if (delta < 0.0f && !state.canScrollForward || delta > 0.0f && !state.canScrollBackward) {
                    delta = 0.0f
                } else {
                    if (!(abs(state.pendingScroll) <= 0.5f)) {
                        Checks.fail("entered drag with non-zero pending scroll")
                    }
                    state.pendingScroll += delta
                    if (abs(state.pendingScroll) > 0.5f) {
                        val preScroll = state.pendingScroll
                        val intDelta = preScroll.roundToInt()
                        var scrolledInfo = state.layoutInfoState.value.copyWithScrollDelta(intDelta, !state.hasLookaheadOccurred)
                        if (scrolledInfo != null) {
                            val approach = state.approachLayoutInfo
                            if (approach != null) {
                                val scrolledApproach = approach.copyWithScrollDelta(intDelta, true)
                                if (scrolledApproach != null) {
                                    state.approachLayoutInfo = scrolledApproach
                                } else {
                                    scrolledInfo = null
                                }
                            }
                        }
                        if (scrolledInfo != null) {
                            state.applyMeasureResult(scrolledInfo, state.hasLookaheadOccurred, true)
                            state.placementInvalidator.value = Unit
                            state.notifyPrefetch(preScroll - state.pendingScroll, scrolledInfo)
                        } else {
                            state.remeasurement?.forceRemeasure()
                            state.notifyPrefetch(preScroll - state.pendingScroll, state.layoutInfo)
                        }
                    }
                    // hand back whatever could not be consumed
                    if (!(abs(state.pendingScroll) <= 0.5f)) {
                        delta -= state.pendingScroll
                        state.pendingScroll = 0.0f
                    }
                }
                -delta
            }
            // Returns the value stored at index p1.
            6 -> (target as IndexedValues).valueAt((p1 as Int))
            7 -> (target as PagerScroller).let {
                val totalHeight = it.state.pageSize
                val state = it.state
                // Converts a pixel delta into whole pages by rounding its ratio to the page size,
                // and a page size of 0 yields no change instead of a division by zero; with a page
                // size of 1000 and p1 = 1600, 1.6 rounds to 2 pages past the current one.
                val deltaFraction = if (totalHeight != 0) (p1 as Float) / state.pageSize else 0f
                val pageDelta = deltaFraction.roundToInt()
                // The target page passes through coercePage before it is stored.
                val page = state.coercePage(state.position.currentPage + pageDelta)
                state.targetPage.set(page)
                Unit
            }
            8 -> {
                val layer = p1 as LayerScope
                val node = target as StyleNode
                // Each layer property takes the style's value only when that property is set, and
                // otherwise its neutral default: 1 for scales and alpha, 0 for translations,
                // shadow and rotations.
                val style = StyleNode.resolve(node, 4)
                layer.scaleX = if (style.hasProperty(21)) style.scaleX else 1.0f
                layer.scaleY = if (style.hasProperty(22)) style.scaleY else 1.0f
                layer.alpha = if (style.hasProperty(23)) style.alpha else 1.0f
                layer.translationX = if (style.hasProperty(24)) style.translationX else 0.0f
                layer.translationY = if (style.hasProperty(25)) style.translationY else 0.0f
                layer.shadowElevation = if (style.hasProperty(26)) style.shadowElevation else 0.0f
                layer.rotationX = if (style.hasProperty(27)) style.rotationX else 0.0f
                layer.rotationY = if (style.hasProperty(28)) style.rotationY else 0.0f
                // When the render-effect flag is set the effect must be non-null, or the !!
                // throws.
                val effect = if (style.hasFlag(54)) style.renderEffect!! else null
                layer.renderEffect = effect
                var origin = Origin.CENTER
                // If only one pivot is given, the other falls back to the matching component of
                // the centre origin.
                if (style.hasProperty(29) || style.hasProperty(30)) {
                    val defaultX = Origin.pivotX(origin)
                    val pivotX = if (style.hasProperty(29)) style.pivotX else defaultX
                    val defaultY = Origin.pivotY(origin)
                    origin = Graphics.origin(pivotX, if (style.hasProperty(30)) style.pivotY else defaultY)
                }
                layer.transformOrigin = origin
                // Clipping defaults to off and the shape to a rectangle.
                layer.clip = if (style.hasProperty(31)) style.clip else false
                val defaultShape = Graphics.RECTANGLE
                layer.shape = if (style.hasFlag(53)) style.shape else defaultShape
                Unit
            }
            9 -> {
                // A null Uri or a missing document does nothing; otherwise the write runs as a
                // coroutine in viewModelScope, so it is cancelled with the view model, and it uses
                // the document and values read at this moment.
                val uri = p1 as Uri?
                if (uri != null) {
                    val viewModel = target as DocumentViewModel
                    val application = viewModel.getApplication<Application>()
                    val uiState = viewModel.uiState
                    val document = uiState.value.document
                    if (document != null) {
                        val values = uiState.value.values
                        viewModel.viewModelScope.launch(block = WriteDocumentTask(viewModel, application, uri, document, values, null))
                    }
                }
                Unit
            }
            // Publishes handle info for the cursor at its current position, anchored in the
            // middle, with the last flag set to true.
            10 -> ((p1) as SemanticsReceiver).let { receiver ->
                receiver.set(
                    SelectionSemantics.HANDLE_INFO_KEY,
                    HandleInfo(Handle.Cursor, (target as CursorHandle).position, HandleAnchor.Middle, true)
                )
                Unit
            }
            11 -> (target as ScrollerPosition).let { state ->
                val delta = p1 as Float
                val newOffset = state.offset + delta
                val maximum = state.maximumState
                // Clamps the offset to the range 0 to maximum and returns the delta actually
                // applied: at offset 90 with maximum 100, a delta of 20 yields 10 and leaves the
                // offset at 100, while a delta of -120 yields -90.
                val finalOffset = when {
                    newOffset > maximum.floatValue -> maximum.floatValue - state.offset
                    newOffset < 0f -> -state.offset
                    else -> delta
                }
                val updatedOffset = state.offset + finalOffset
                state.offsetState.floatValue = updatedOffset
                finalOffset
            }
            // Stores the chosen value; because it is an assignment, the branch returns Unit.
            12 -> ((p1) as Choice).let { selection ->
                (target as ChoiceViewModel).choice.value = selection
            }
            // Only constructs the action for entry p1; nothing runs until the caller uses it.
            13 -> EntryAction(target as EntryListViewModel, p1 as ListEntry)
            14 -> ((p1) as DrawArea).let { args ->
                val canvas = args.drawContext.canvas
                // The size is packed as two float bit patterns, width in the high 32 bits and
                // height in the low 32, each truncated to whole pixels for the drawable's bounds.
                val width = Float.fromBits((args.size shr 32).toInt()).toInt()
                val height = Float.fromBits((args.size and 0xffffffffL).toInt()).toInt()
                (target as Drawable).also {
                    // Bounds are reset before every draw so the drawable fills the current area.
                    it.setBounds(0, 0, width, height)
                    it.draw(CanvasInterop.nativeCanvas(canvas))
                }
                Unit
            }
            15 -> (target as MenuComponentsNode).let { node ->
                node.onAddComponents.invoke((p1 as MenuBuilderScope), LocalValues.current(node, LocalContext))
                Unit
            }
            16 -> {
                (p1 as ClickCallback).invoke((target as MenuBuilderScope))
                Unit
            }
            17 -> {
                val node = p1 as TraversableNode
                // Any other node type under this traverse key is rejected with an exception; a
                // matching node hands its provider to the wrapped SwitchLambda, and the branch
                // returns true.
                if (node !is MenuDataNode) {
                    throw IllegalStateException("TextContextMenuDataNode.TraverseKey key must only be attached to instances of TextContextMenuDataNode.")
                }
                (target as SwitchLambda).invoke(node.provider)
                true
            }
            // p1 must be a String even though the set's element type is not checked.
            18 -> (target as LinkedHashSet<*>).contains(p1 as String)
            19 -> DisposeCallback(2, target as DisposableTarget)
            // Describes element p1 as its name, a colon and a space, then its descriptor's serial
            // name.
            20 -> (target as BuiltDescriptor).let {
                it.elementNames[p1 as Int] + ": " + it.elementDescriptors[p1 as Int].serialName
            }
            21 -> {
                (target as ActionRunner).runAction(p1 as ImeActionValue)
                Unit
            }
            // Copies the serializer's annotations onto the descriptor being built.
            22 -> (p1 as DescriptorBuilder).let {
                it.annotations = (target as SingletonSerializer).annotations
            }
            // Uses the same format as branch 20, but reads the element descriptor through
            // elementDescriptor(index).
            23 -> (target as GeneratedDescriptor).let {
                it.elementNames[p1 as Int] + ": " + it.elementDescriptor(p1 as Int).serialName
            }
            24 -> (p1 as PointerChange).let {
                // Consumes the pointer change only when it falls inside the handle area, leaving
                // other changes to further handlers.
                if ((target as HandleArea).contains(it.position)) {
                    it.consume()
                }
                Unit
            }
            25 -> {
                // Clears the flag once any text with at least one character is seen; this branch
                // never sets it back to true.
                if ((p1 as SelectableText).layoutResult.layoutInput.text.text.length > 0) {
                    (target as Ref.BooleanRef).element = false
                }
                Unit
            }
            // A collection that contains itself prints a placeholder instead of recursing into its
            // own toString.
            26 -> if (p1 === target) "(this Collection)" else p1.toString()
            // Does the same for a map entry whose key or value is the map itself, giving
            // key=value.
            27 -> (p1 as Map.Entry<*, *>).let {
                val key = if (it.key === target) "(this Map)" else it.key.toString()
                val value = if (it.value === target) "(this Map)" else it.value.toString()
                "$key=$value"
            }
            28 -> {
                // Sets the semantics text to the first element of the captured pair.
                SemanticsText.setText(p1 as SemanticsReceiver, (target as Pair<*, *>).first as String)
                Unit
            }
            else -> {
                // Shows the dialog at once and returns a dispose callback that wraps it.
                val dialog: Dialog = target as ContentDialog
                dialog.show()
                DisposeCallback(5, dialog)
            }
        }
    }
}
