/*
 * Turns one single-argument callback into one of many behaviours, picked by stateIndex: text-field
 * drawing, key commands and edit routing, context and toolbar menu building, link styling, scroll
 * placement and fling handling, border drawing, backup restore, saved-state key registration and a
 * settings list. The three untyped slots first, second and third hold whatever that branch needs
 * and are cast inside it, so a caller must fill them to match the index or the casts throw
 * ClassCastException. Indices 0 to 12 run inline in invoke, 13 to 21 go to private helpers, and
 * any other index builds the settings list. Most branches return Unit; index 3 returns a
 * StyleRange and indices 16 and 21 return a DisposeHandle. Index 6 builds a second handler with
 * index 3 and passes it on as a style mapper, so those two branches work as a pair.
 */
package app.settings

import actions.ActionRunners
import alignment.HorizontalAligner
import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.compose.runtime.P0_2
import androidx.compose.runtime.Z_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.x_2
import callbacks.MenuCallbacks
import callbacks.MenuLabels
import app.capture.RecordBackup
import app.capture.RecordStoreImpl
import collections.OpenHashSet
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RawData_
import composables.TrackedComposable
import contextmenu.MenuBuilder
import contextmenu.MenuSeparators
import draggable.DraggableNode
import draggable.FocusCoroutine
import draggable.InvalidOffsetException
import draggable.LabelSizeSource
import drawscope.DrawScope
import drawscope.DrawStyle
import drawscope.Fill
import drawscope.Stroke
import editing.EditProcessor
import effects.DisposeHandle
import errors.MissingBranchException
import focus.FocusChange
import geometry.Offsets
import geometry.PackedSize
import geometry.Rect
import geometry.RoundedRect
import graphics.Brush
import graphics.CanvasTransform
import graphics.Color
import graphics.GraphicsCanvas
import graphics.Shadow
import handlers.ClickHandlers
import holders.ValueBox
import borders.BorderSpec
import icons.DrawableIcons
import input.CommitTextCommand
import input.EditValue
import input.InputSession
import input.OffsetMapper
import io.objectbox.query.QueryBuilder
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import lambdas.ComposableBodies
import lambdas.EditCommands
import layout.MeasuringScope
import layout.PlacedItem
import layout.PlacingScope
import lists.ColumnListScope
import menu.ClassificationEntry
import menu.MenuAction
import menu.MenuDivider
import menu.MenuEntry
import menu.MenuItems
import menu.MenuKeys
import menu.MenuState
import navigation.EntryRegistry
import app.backup.HistoryEntry
import nodes.NodeDrawScope
import nodes.NodeUtils
import observation.ObservedScope
import outline.FieldAnimator
import outline.OutlineGaps
import outline.VelocitySink
import padding.PaddingSpec
import platform.AndroidTextClipboard
import platform.LinkOpener
import pointer.PointerChange
import saveable.RegistryEntry
import saveable.StateRegistryHolder
import scoped.ScopedCallbacks
import screen.ScreenState
import scrolling.CancellableTask
import scrolling.DragScrollNode
import scrolling.FlingVelocity
import scrolling.ScrollAxis
import scrolling.ScrollNode
import scrolling.ScrollOptions
import scrolling.ScrollSession
import sections.SettingsSections
import selection.CopyAction
import selection.CutAction
import selection.FieldSelectionManager
import selection.PasteAction
import selection.SelectionAdjustment
import selection.SelectionDragObserver
import selection.SelectionEditor
import selection.SelectionLambdas
import semantics.ActionKeys
import semantics.LabeledAction
import semantics.SemanticsConfig
import shapes.RectFactory
import stacks.StackNode
import style.Decoration
import style.UnspecifiedForeground
import tasks.TaskLauncher
import tasks.TaskScope
import textfield.EditorCommand
import textfield.KeyEventHandler
import textfield.LegacyFieldState
import textfield.LineCommandBuilder
import textfield.LinkStateHolder
import textfield.LinkStyleScope
import textfield.MenuItemSpec
import textfield.TextFieldController
import textlayout.SelectionRange
import textlayout.SpanAttributes
import textlayout.StyleRange
import textlayout.StyledText
import textlayout.TextLink
import toolbar.ToolbarMenuBuilder
import units.WritingDirection
import values.CornerRadii
import values.OverflowModes

/**
 * Dispatches to one of several callbacks; the branch taken depends on [stateIndex].
 */
class ActionHandler(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val stateIndex: Int,
) : (Any?) -> Any? {

    /**
     * Reorders its arguments into the slot layout that branch 7 reads: first holds the MenuItems,
     * second the MenuState that each action's click handler gets, and third the nullable Context
     * that classification entries need. Swapping second and third here would break the casts in
     * branch 7.
     */
    constructor(items: MenuItems, context: Context?, menuState: MenuState) : this(items, menuState, context, 7)

    /**
     * Fills the slots in the order cancelScrollAnimation reads them: first is the ScrollNode,
     * second the task to cancel, third the session whose logic dispatches the scroll. The options
     * argument is not stored in any slot.
     */
    constructor(
        scrollNode: ScrollNode,
        options: ScrollOptions,
        task: CancellableTask,
        session: ScrollSession,
    ) : this(scrollNode, task, session, 19)

    /**
     * Places the measured item along the node's axis at the anchored offset. During a lookahead
     * pass it uses the anchor position of the state's current value; otherwise it takes the live
     * offset from requireOffset. A NaN offset stops placement with InvalidOffsetException. For
     * example, a horizontal node in an Rtl layout at offset 120 is placed at dx -120, dy 0, and a
     * vertical node at offset 120 is placed at dx 0, dy 120.
     */
    private fun dispatchScroll(scope: Any?): Any? {
        val placementScope = scope as PlacingScope
        val measureScope = first as MeasuringScope
        val lookahead = measureScope.isLookahead()
        val node = second as DraggableNode
        val offset = if (lookahead) {
            // The lookahead position comes from the anchors, not the live offset, so the lookahead
            // layout sees where the node will settle rather than where it is mid-drag.
            node.anchorState.anchors().positionOf((node.anchorState.currentValueState as x_2<*>).value)
        } else {
            node.anchorState.requireOffset()
        }
        // Lookahead is read a second time only to report it in the exception along with the label,
        // anchors and current value, which together describe why no offset could be found.
        val lookaheadAgain = measureScope.isLookahead()
        if (offset.isNaN()) {
            throw InvalidOffsetException(
                lookaheadAgain,
                node.stateLabel,
                node.anchorState.anchors(),
                (node.anchorState.currentValueState as x_2<*>).value
            )
        }
        // Only a horizontal node in an Rtl layout gets its offset mirrored; vertical nodes and Ltr
        // layouts keep the sign as is.
        val sign = if (NodeUtils.requireOwnerNode(node).layoutDirection == WritingDirection.Rtl &&
            node.orientation == ScrollAxis.Horizontal
        ) -1.0f else 1.0f
        val orientation = node.orientation
        val dx = if (orientation == ScrollAxis.Horizontal) sign * offset else 0.0f
        // A node on neither axis gets 0 for both dx and dy, since each line tests for its own axis
        // only.
        val dy = if (orientation != ScrollAxis.Vertical) 0.0f else offset
        // The placing flag is true only while place runs, so code that reads it can tell this
        // placement apart from others in the same scope.
        placementScope.placing = true
        // Offsets are rounded to whole pixels; 12.5 becomes 13 and -0.4 becomes 0.
        PlacingScope.place(placementScope, third as PlacedItem, dx.roundToInt(), dy.roundToInt())
        placementScope.placing = false
        return Unit
    }

    /**
     * For a session id in the completed set, looks up its entry and appends every ObservedScope
     * under it to the list held in third, creating that list on first use. The entry is either one
     * ObservedScope or an OpenHashSet of them, and the set is walked through its packed metadata.
     * An id not in the set, or one with no entry, leaves the list as it was, possibly still null.
     */
    private fun collectMatches(sessionId: Any?): Any? {
        val completedIds = first as Set<*>
        // Ids outside the completed set are ignored before any lookup happens.
        if (completedIds.contains(sessionId)) {
            val found = (second as Z_2).m.g(sessionId)
            if (found != null) {
                val results = third as Ref.ObjectRef<Any?>
                // A key maps either to a single scope or to a hash set of scopes; both shapes end
                // in the same shared list.
                if (found is OpenHashSet) {
                    val elements = found.elements
                    val metadata = found.metadata
                    // Metadata holds one long per group of eight slots. The scan stops at size -
                    // 2, so the final long of the array is never read as a group.
                    val lastIndex = metadata.size - 2
                    if (lastIndex >= 0) {
                        var group = 0
                        while (true) {
                            var slots = metadata[group]
                            // Each group packs eight one-byte slots; a clear high bit marks a full slot.
                            if ((slots.inv() shl 7 and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                // For every group before lastIndex, (group - lastIndex) is
                                // negative, its inverse is non-negative and the shift gives 0, so
                                // 8 slots are read. When group equals lastIndex the difference is
                                // 0, its inverse is -1 and the shift gives 1, so only 7 slots are
                                // read.
                                val count = 8 - ((group - lastIndex).inv() ushr 31)
                                for (slot in 0 until count) {
                                    // The slot's low byte is under 128 only when its high bit is
                                    // clear, which marks a full slot; the element index is group *
                                    // 8 + slot.
                                    if ((slots and 0xffL) < 128L) {
                                        val scope = elements[(group shl 3) + slot] as ObservedScope
                                        // The list is created only when the first scope is found,
                                        // so a caller can tell "no matches" apart from an empty
                                        // result by the element still being null.
                                        if (results.element == null) {
                                            results.element = ArrayList<ObservedScope>()
                                        }
                                        (results.element as MutableList<ObservedScope>).add(scope)
                                    }
                                    // Shifting by 8 moves the next slot's metadata byte into the
                                    // low byte for the test above.
                                    slots = slots shr 8
                                }
                                // Only the last group reads fewer than 8 slots, so this ends the
                                // scan after it even when the group check below would not.
                                if (count != 8) {
                                    break
                                }
                            }
                            // Also ends the scan after the last group when that group had no full
                            // slots and the inner loop never ran.
                            if (group == lastIndex) {
                                break
                            }
                            group++
                        }
                    }
                } else {
                    // A non-set value is taken to be a single ObservedScope; any other type throws
                    // ClassCastException here.
                    val scope = found as ObservedScope
                    if (results.element == null) {
                        results.element = ArrayList<ObservedScope>()
                    }
                    (results.element as MutableList<ObservedScope>).add(scope)
                }
            }
        }
        return Unit
    }

    /**
     * Restores one backup line, a JSON object, into the record box, counting it as skipped when an
     * identical record already exists and as inserted otherwise. Lines in any version other than
     * 1, or with both url and json blank, are rejected with IllegalArgumentException and neither
     * counter changes. The counters live in the IntRefs in second and third, so a caller looping
     * over lines collects the totals there.
     */
    private fun restoreBackupLine(line: Any?): Any? {
        val line = line as String
        val backup = first as RecordBackup
        val skippedCount = second as Ref.IntRef
        val insertedCount = third as Ref.IntRef
        val rawJson = JsonParser.parseString(line).asJsonObject
        val version = rawJson.get("version")
        // A missing or non-1 version is rejected before any other field is read, so an unsupported
        // format never reaches the store.
        require(version != null && version.asInt == 1) { "Unsupported backup raw data version" }
        val url = rawJson.get("url").asString
        val jsonObject = rawJson.get("json").asString
        // One of url or json may be blank but not both; url "" with json "{}" passes, while ""
        // with "  " fails.
        require(url.isNotBlank() || jsonObject.isNotBlank()) { "RawData missing url and payload" }
        // Every field is read from the JSON object as given, so a line without hostApp, timestamp
        // or isParsed fails here, before the duplicate check.
        val item = RawData(
            url = url,
            json = jsonObject,
            hostApp = rawJson.get("hostApp").asString,
            timestamp = rawJson.get("timestamp").asLong,
            isParsed = rawJson.get("isParsed").asBoolean
        )
        val box = (backup.store as RecordStoreImpl).recordBox
        // The query narrows to records with the same timestamp and the exact same hostApp and url,
        // case included; the json payload is compared afterwards in memory.
        val query = box.query()
            .equal(RawData_.timestamp, item.timestamp)
            .equal(RawData_.hostApp, item.hostApp, QueryBuilder.StringOrder.CASE_SENSITIVE)
            .equal(RawData_.url, item.url, QueryBuilder.StringOrder.CASE_SENSITIVE)
            .build()
        // The query is closed in finally so that it is released even when find throws.
        val duplicate = try {
            // A record counts as a duplicate only if all four of timestamp, hostApp, url and json
            // match, so the same url with a different payload is inserted.
            query.find().any { it.json == item.json }
        } finally {
            query.close()
        }
        if (duplicate) {
            skippedCount.element++
        } else {
            // Putting a copy with id 0 makes the box assign a new id instead of overwriting
            // whatever record held the id from the backed-up store.
            box.put(item.copy(id = 0L))
            insertedCount.element++
        }
        return Unit
    }

    /**
     * Registers the RegistryEntry in third under the key in second, in the holder's live registry
     * map, and returns a handle built from holder, key and entry that the caller keeps for later
     * disposal. A key already in the live map throws IllegalArgumentException naming the key, so
     * each key may be live only once at a time.
     */
    private fun registerKey(
        identity: Any?
    ): Any? {
        val holder = first as StateRegistryHolder
        val key = second
        require(!holder.registries.containsKey(key)) {
            "Key $key was used multiple times "
        }
        // Any saved state still held for the key is dropped once a live entry takes its place, so
        // the same key is not read from both maps.
        holder.savedStates.remove(key)
        val registry = third as RegistryEntry
        holder.registries.set(key, registry)
        // The handle's last argument, 1, is the same kind of branch selector that onDispose passes
        // as 2.
        return DisposeHandle(holder, key, registry, 1)
    }

    /**
     * Draws a border of the boxed BorderSpec's width around a rounded rect with the brush in
     * third, in one of three ways. When the stroke is thicker than half the rect's smaller side it
     * fills the whole shape. When the corner radius is smaller than half the stroke it clips out
     * the inner rect and fills the shape. Otherwise it strokes a path inset by half the stroke,
     * with corners shrunk to match. The box must hold a BorderSpec; a negative width counts as 0.
     */
    private fun drawSelectionHandles(
        kotlinDrawScope: Any?
    ): Any? {
        val drawScope = kotlinDrawScope as DrawScope
        val border = (first as ValueBox).content as BorderSpec?
        val strokeWidth = border!!.width.coerceAtLeast(0.0f)
        val divisor = 2f
        val halfStroke = strokeWidth / divisor
        val rect = second as RoundedRect
        // For example, width 4 on a 100 x 6 rect gives 8 > 6, so the border would meet itself in
        // the middle and the shape is filled solid instead of stroked.
        val tooThick = divisor * strokeWidth > min(abs(rect.width()), abs(rect.height()))
        // This Stroke is used only in the last branch; the fill branches pass a null style.
        val stroke = Stroke(strokeWidth, 0.0f, 0, 0, 30)
        val brush = third as Brush
        val top = rect.top
        val left = rect.left
        // cornerRadius is a packed value; only its high 32 bits, the horizontal radius, decide the
        // branch below.
        val cornerRadius = rect.topLeftRadius
        // Offsets and sizes are packed as two float bit patterns: x/width high, y/height low.
        if (tooThick) {
            val topLeft = (left.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL)
            val width = rect.width()
            val height = rect.height()
            DrawScope.drawRoundRect(
                drawScope, brush, topLeft,
                (width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 0xffffffffL),
                cornerRadius, 0.0f, null, null, 0, 240
            )
        } else if (Float.fromBits((cornerRadius shr 32).toInt()) < halfStroke) {
            // Here the corners are tighter than half the stroke, so a centred stroke would bulge
            // past them. The inner rect, inset by the full stroke on each side, is clipped out
            // with op 0 (the same op the label cut-out uses) and the full rounded rect is filled,
            // which leaves only the ring.
            val insetLeft = left + strokeWidth
            val insetTop = top + strokeWidth
            val insetRight = rect.right - strokeWidth
            val insetBottom = rect.bottom - strokeWidth
            val context = drawScope.drawContext()
            val previousSize = context.size()
            // The canvas is saved before clipping; the finally block passes the saved size back
            // through I5_2.s whether or not drawing throws.
            context.canvas().save()
            try {
                (context.transform as CanvasTransform).clipRect(insetLeft, insetTop, insetRight, insetBottom, 0)
                val topLeft = (left.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL)
                val width = rect.width()
                val height = rect.height()
                DrawScope.drawRoundRect(
                    drawScope, brush, topLeft,
                    (width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 0xffffffffL),
                    cornerRadius, 0.0f, null, null, 0, 240
                )
            } finally {
                I5_2.s(context, previousSize)
            }
        } else {
            // A stroke is centred on its path, so the path is moved in by half the stroke and made
            // a full stroke smaller. Its outer edge then lines up with the rect: width 4 on a 100
            // x 50 rect strokes a 96 x 46 path at (left + 2, top + 2).
            val topLeft = ((left + halfStroke).toRawBits().toLong() shl 32) or
                ((top + halfStroke).toRawBits().toLong() and 0xffffffffL)
            val width = rect.width() - strokeWidth
            val height = rect.height() - strokeWidth
            DrawScope.drawRoundRect(
                drawScope, brush, topLeft,
                (width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 0xffffffffL),
                CornerRadii.shrink(halfStroke, cornerRadius), 0.0f, stroke, null, 0, 208
            )
        }
        return Unit
    }

    /**
     * Draws a plain rectangular border around the Rect in second with the brush in third, using
     * the boxed BorderSpec's width. A border thicker than half the rect's smaller side fills the
     * whole rect; any thinner one is stroked along a path inset by half its width so that its
     * outer edge matches the rect.
     */
    private fun drawCursor(
        kotlinDrawScope: Any?
    ): Any? {
        val positionDelta = kotlinDrawScope as DrawScope
        val border = (first as ValueBox).content as BorderSpec?
        val cursorWide = border!!.width.coerceAtLeast(0.0f)
        val divisor = 2f
        val rect = second as Rect
        val right = rect.right
        val left = rect.left
        val bottom = rect.bottom
        val top = rect.top
        // Despite its name this flag is true only when twice the width exceeds the rect's smaller
        // side: width 5 on a 40 x 8 rect gives 10 > 8, so the rect is filled.
        val isLeftToRight = cursorWide * divisor > min(abs(right - left), abs(bottom - top))
        val cursorTopLeft = if (isLeftToRight) {
            rect.topLeft()
        } else {
            // In the stroked case width 2 on a rect at (10, 20) sized 40 x 30 draws at (11, 21)
            // sized 38 x 28.
            val halfStroke = cursorWide / divisor
            ((left + halfStroke).toRawBits().toLong() shl 32) or ((halfStroke + top).toRawBits().toLong() and 0xffffffffL)
        }
        val cursorSize = if (isLeftToRight) {
            rect.size()
        } else {
            ((right - left - cursorWide).toRawBits().toLong() shl 32) or
                ((bottom - top - cursorWide).toRawBits().toLong() and 0xffffffffL)
        }
        val cursorStyle: DrawStyle = if (isLeftToRight) {
            Fill
        } else {
            Stroke(cursorWide, 0.0f, 0, 0, 30)
        }
        DrawScope.drawRect(positionDelta, third as Brush, cursorTopLeft, cursorSize, 0.0f, cursorStyle, null, 0, 104)
        return Unit
    }

    /**
     * Passes a scroll delta through the session's scroll logic and cancels the running animation
     * task when less than the whole delta was taken. The delta is first signed for the node's
     * direction and converted to an offset on its axis, and the consumed amount is converted back
     * with the same sign so that the two can be compared. For example, delta 10 with only 4
     * consumed cancels the task with a CancellationException giving both numbers.
     */
    private fun cancelScrollAnimation(delta: Any?): Any? {
        val delta = delta as Float
        val animationController = first as ScrollNode
        val sign = if (animationController.positiveDirection) 1.0f else -1.0f
        val signedDelta = sign * delta
        val logic = animationController.scrollLogic
        // reverseIfNeeded is applied both before dispatch and to its result, so the session logic
        // works in its own direction while this method compares values in the caller's.
        val offset = logic.reverseIfNeeded(logic.toOffset(signedDelta))
        val sessionLogic = (third as ScrollSession).logic
        val consumed = logic.toFloat(
            logic.reverseIfNeeded(sessionLogic.dispatchScroll(sessionLogic.outerScope, offset, 1))
        ) * sign
        // Magnitudes are compared, so the check works for negative deltas too: -10 with -10
        // consumed keeps the animation going, and -10 with -3 cancels it.
        if (abs(consumed) < abs(delta)) {
            val t = "Scroll animation cancelled because scroll was not consumed ($consumed < $delta)"
            val task = second as CancellableTask
            val message = CancellationException(t)
            // The cause is set to null explicitly, so the exception carries only the message.
            message.initCause(null)
            task.cancel(message)
        }
        return Unit
    }

    /**
     * Feeds one axis of a fling velocity into the velocity tracker. The packed velocity is negated
     * for a reversed node, then the vertical component (the low 32 bits) or the horizontal one
     * (the high 32 bits) is chosen by the axis in third. For example, velocity (300, -800) on a
     * reversed vertical node adds 800.
     */
    private fun dispatchFlingVelocity(value: Any?): Any? {
        val velocity = (value as FlingVelocity).packed
        val multiplier = if ((second as DragScrollNode).reverseDirection) -1.0f else 1.0f
        val bits = Offsets.times(multiplier, velocity)
        val isVertical = (third as ScrollAxis) == ScrollAxis.Vertical
        val rawFloat = Float.fromBits((if (isVertical) bits and 0xffffffffL else bits shr 32).toInt())
        (first as VelocitySink).tracker.add(rawFloat)
        return Unit
    }

    /**
     * Adds a reference to the history entry and returns a handle built from registry, entry and
     * holder, branch 2, which the caller keeps for later disposal. Each call raises refCount by
     * one.
     */
    private fun onDispose(value: Any?): Any? {
        val registry = first as EntryRegistry
        val entry = second as HistoryEntry
        entry.refCount++
        return DisposeHandle(registry, entry, third as StateRegistryHolder, 2)
    }

    /**
     * Dispatches on stateIndex; every case casts the slots and the argument to the types that case
     * expects, so a mismatch throws ClassCastException before any side effect.
     */
    override fun invoke(p1: Any?): Any? {
        when (stateIndex) {
            // Opens the given URL; when opening throws any Exception, the URL is copied to the
            // clipboard and a short toast with a string resource is shown instead, so a tap never
            // fails silently.
            0 -> {
                val handle = first as LinkOpener
                val url = p1 as String
                try {
                    handle.open(url)
                } catch (e: Exception) {
                    (second as AndroidTextClipboard).setText(StyledText(url))
                    val context = third as Context
                    val message = context.getString(2131623972)
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            }
            // Stores the new EditValue, then updates the text state to its plain text and calls
            // the listener in first only when that text differs from the previous one.
            1 -> {
                val chunk = p1 as EditValue
                (second as a0_2<Any?>).value = chunk
                val textState = third as a0_2<Any?>
                // The comparison is made before the text state is overwritten; changing only the
                // selection leaves the text equal, so the listener is not called.
                val isSame = (textState.value as String?) == chunk.annotatedText.text
                val styled = chunk.annotatedText
                textState.value = styled.text
                if (!isSame) {
                    (first as (Any?) -> Any?).invoke(styled.text)
                }
            }
            // Draws a legacy text field: first a highlight for the selection, or for the highlight
            // range, or for the EditValue's selection, then the text itself, clipped to the layout
            // when it overflows. Nothing is drawn until a layout result exists. Selection offsets
            // go through the OffsetMapper in third before a path is built, and a range whose
            // mapped ends meet draws nothing.
            2 -> {
                val drawScope = p1 as DrawScope
                val state = first as LegacyFieldState
                val result = state.layoutResult()
                if (result != null) {
                    val canvas = drawScope.drawContext().canvas()
                    val selection = ((state.selectionState as P0_2<*>).value as SelectionRange).packed
                    val highlight = ((state.highlightState as P0_2<*>).value as SelectionRange).packed
                    val selectionColor = state.selectionColor
                    // Order of precedence: a non-collapsed selection state wins, then a
                    // non-collapsed highlight state, then the selection stored in the EditValue in
                    // second.
                    val collapsed = SelectionRange.isCollapsed(selection)
                    val layout = result.layout
                    val paint = state.highlightPaint
                    val inputCaret = third as OffsetMapper
                    val input = layout.input
                    if (!collapsed) {
                        paint.setColor(selectionColor)
                        val start = inputCaret.map(SelectionRange.min(selection))
                        val end = inputCaret.map(SelectionRange.max(selection))
                        if (start != end) {
                            canvas.drawPath(layout.pathForRange(start, end), paint)
                        }
                    } else if (!SelectionRange.isCollapsed(highlight)) {
                        // The highlight is drawn in the text colour at 20% of its own alpha, so a
                        // fully opaque colour gives a highlight with alpha 0.2.
                        val textColor = input.style.color()
                        var color: Color? = Color(textColor)
                        // A text colour of 16L is treated as no colour, and Color.Default is used
                        // instead.
                        if (textColor == 16L) {
                            color = null
                        }
                        val baseColor = color?.value ?: Color.Default
                        paint.setColor(Color.withAlpha(Color.alpha(baseColor) * 0.2f, baseColor))
                        val start = inputCaret.map(SelectionRange.min(highlight))
                        val end = inputCaret.map(SelectionRange.max(highlight))
                        if (start != end) {
                            canvas.drawPath(layout.pathForRange(start, end), paint)
                        }
                    } else {
                        val editValue = second as EditValue
                        if (!SelectionRange.isCollapsed(editValue.selection)) {
                            paint.setColor(selectionColor)
                            val range = editValue.selection
                            val start = inputCaret.map(SelectionRange.min(range))
                            val end = inputCaret.map(SelectionRange.max(range))
                            if (start != end) {
                                canvas.drawPath(layout.pathForRange(start, end), paint)
                            }
                        }
                    }
                    // Clipping applies only when the layout reports visual overflow and the
                    // overflow mode does not match 3; otherwise glyphs may draw outside the layout
                    // box.
                    val clipToBounds = layout.hasVisualOverflow() && !OverflowModes.matches(input.overflow, 3)
                    if (clipToBounds) {
                        val size = layout.size
                        // The layout size packs integer width in the high 32 bits and height in
                        // the low bits, unlike the float-packed offsets used elsewhere in this
                        // class.
                        val width = (size shr 32).toInt().toFloat()
                        val height = (size and 0xffffffffL).toInt().toFloat()
                        val bounds = RectFactory.create(
                            0L,
                            (width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 0xffffffffL)
                        )
                        // The canvas is saved only when clipping, and the finally block below
                        // restores it only under the same flag, so save and restore always pair
                        // up.
                        canvas.save()
                        GraphicsCanvas.clipRect(canvas, bounds)
                    }
                    val spanStyle = input.style.spanStyle
                    val foreground = spanStyle.foreground
                    val decoration = spanStyle.decoration ?: Decoration.None
                    val shadow = spanStyle.shadow ?: Shadow.None
                    val drawStyle = spanStyle.drawStyle ?: Fill
                    try {
                        val brush = foreground.brush()
                        val unspecified = UnspecifiedForeground
                        val paragraphs = layout.paragraphs
                        // A foreground with a brush paints through the brush at the foreground's
                        // alpha; otherwise the plain colour is used. An UnspecifiedForeground
                        // falls back to alpha 1 or Color.Default.
                        if (brush != null) {
                            paragraphs.paintWithBrush(
                                canvas, brush,
                                if (foreground !== unspecified) foreground.alpha() else 1.0f,
                                shadow, decoration, drawStyle
                            )
                        } else {
                            paragraphs.paint(
                                canvas,
                                if (foreground !== unspecified) foreground.color() else Color.Default,
                                shadow, decoration, drawStyle
                            )
                        }
                    } finally {
                        if (clipToBounds) {
                            canvas.restore()
                        }
                    }
                }
            }
            // Style mapper paired with branch 6: for each StyleRange it gets, it replaces the
            // attributes of a span that covers exactly the same start and end as the link range in
            // second with the combined style in third, or with a default SpanAttributes when third
            // is null. The BooleanRef in first carries state between calls, so this handler must
            // see the ranges in order.
            3 -> {
                val range = p1 as StyleRange
                val matched = first as Ref.BooleanRef
                val previous = second as StyleRange
                // Replacement needs matched to be true from the call before, so it applies to a
                // span that follows the link range itself in the sequence. For example, given
                // [link 3..8, span 3..8], only the second entry is replaced.
                val result = if (matched.element && range.item is SpanAttributes &&
                    range.start == previous.start && range.end == previous.end
                ) {
                    StyleRange(
                        range.start, range.end,
                        (third as SpanAttributes?) ?: SpanAttributes(
                            0L, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, 65535
                        )
                    )
                } else {
                    range
                }
                // Set after the result is chosen, so it records whether this range was the link
                // range, and that answer is used on the next call.
                matched.element = previous == range
                return result
            }
            // Applies the edit commands to the processor, pushes the new state to the input
            // session when one is open, and only then passes it to the controller, so the
            // keyboard's view and the field's value move together.
            4 -> {
                val commands = p1 as List<*>
                val session = (third as Ref.ObjectRef<*>).element as InputSession?
                val newEditState = (first as EditProcessor).applyCommands(commands)
                if (session != null) {
                    session.updateState(null, newEditState)
                }
                (second as TextFieldController).invoke(newEditState)
            }
            // Runs one key command against the selection editor, chosen by the EditorCommand's
            // ordinal in first. Movement commands reset the preferred x used for vertical moves
            // and do nothing on empty text. Commands numbered 27 and up that move the cursor call
            // extendSelection afterwards, so they grow the selection instead of moving the caret.
            // handled in third is cleared only for newline and tab cases in a single-line field.
            5 -> {
                val editor = p1 as SelectionEditor
                val ordinal = (first as EditorCommand).ordinal
                val handled = third as Ref.BooleanRef
                val handler = second as KeyEventHandler
                // Ordinals 12 and 48 are accepted and do nothing; any ordinal not listed here
                // throws MissingBranchException.
                when (ordinal) {
                    // Left: a caret moves one step, while a selection collapses to its start in
                    // Ltr text or to its end in Rtl text, so left always collapses toward the
                    // visual left.
                    0 -> {
                        editor.cursorMemory.preferredX = null
                        if (editor.annotatedText.text.length > 0) {
                            if (SelectionRange.isCollapsed(editor.selection)) {
                                editor.moveCursorLeft()
                            } else if (editor.isLtr()) {
                                val start = SelectionRange.min(editor.selection)
                                editor.setSelection(start, start)
                            } else {
                                val end = SelectionRange.max(editor.selection)
                                editor.setSelection(end, end)
                            }
                        }
                    }
                    // Right mirrors left: a selection collapses to its end in Ltr text and its
                    // start in Rtl text.
                    1 -> {
                        editor.cursorMemory.preferredX = null
                        if (editor.annotatedText.text.length > 0) {
                            if (SelectionRange.isCollapsed(editor.selection)) {
                                editor.moveCursorRight()
                            } else if (editor.isLtr()) {
                                val end = SelectionRange.max(editor.selection)
                                editor.setSelection(end, end)
                            } else {
                                val start = SelectionRange.min(editor.selection)
                                editor.setSelection(start, start)
                            }
                        }
                    }
                    // Word right: in Ltr text this is the next word boundary and in Rtl the
                    // previous one; a null offset means there is no boundary and the caret stays
                    // where it is.
                    2 -> {
                        val memory = editor.cursorMemory
                        memory.preferredX = null
                        if (editor.annotatedText.text.length > 0) {
                            if (editor.isLtr()) {
                                memory.preferredX = null
                                if (editor.annotatedText.text.length > 0) {
                                    val offset = editor.nextWordOffset()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        editor.setSelection(position, position)
                                    }
                                }
                            } else {
                                memory.preferredX = null
                                if (editor.annotatedText.text.length > 0) {
                                    val offset = editor.previousWordOffset()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        editor.setSelection(position, position)
                                    }
                                }
                            }
                        }
                    }
                    // Word left, the mirror of word right.
                    3 -> {
                        val memory = editor.cursorMemory
                        memory.preferredX = null
                        if (editor.annotatedText.text.length > 0) {
                            if (editor.isLtr()) {
                                memory.preferredX = null
                                if (editor.annotatedText.text.length > 0) {
                                    val offset = editor.previousWordOffset()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        editor.setSelection(position, position)
                                    }
                                }
                            } else {
                                memory.preferredX = null
                                if (editor.annotatedText.text.length > 0) {
                                    val offset = editor.nextWordOffset()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        editor.setSelection(position, position)
                                    }
                                }
                            }
                        }
                    }
                    // Paragraph and line moves go straight to the editor with no empty-text check
                    // or preferred x reset here.
                    4 -> editor.moveToNextParagraph()
                    5 -> editor.moveToPreviousParagraph()
                    6 -> editor.moveToLineStart()
                    7 -> editor.moveToLineEnd()
                    // Line left goes to line start in Ltr text and line end in Rtl text; 9 is its
                    // mirror.
                    8 -> {
                        editor.cursorMemory.preferredX = null
                        if (editor.annotatedText.text.length > 0) {
                            if (editor.isLtr()) {
                                editor.moveToLineStart()
                            } else {
                                editor.moveToLineEnd()
                            }
                        }
                    }
                    9 -> {
                        editor.cursorMemory.preferredX = null
                        if (editor.annotatedText.text.length > 0) {
                            if (editor.isLtr()) {
                                editor.moveToLineEnd()
                            } else {
                                editor.moveToLineStart()
                            }
                        }
                    }
                    // Up and down by one line keep preferredX, so repeated vertical moves stay in
                    // the same column; they need a layout and do nothing without one.
                    10 -> {
                        if (editor.annotatedText.text.length > 0) {
                            val layout = editor.layout
                            if (layout != null) {
                                val offset = editor.offsetByLines(layout, -1)
                                editor.setSelection(offset, offset)
                            }
                        }
                    }
                    11 -> {
                        if (editor.annotatedText.text.length > 0) {
                            val layout = editor.layout
                            if (layout != null) {
                                val offset = editor.offsetByLines(layout, 1)
                                editor.setSelection(offset, offset)
                            }
                        }
                    }
                    12, 48 -> {
                    }
                    // Page up and down work like line moves but step by page through the layout
                    // holder.
                    13 -> {
                        if (editor.annotatedText.text.length > 0) {
                            val holder = editor.layoutHolder
                            if (holder != null) {
                                val offset = editor.offsetByPages(holder, -1)
                                editor.setSelection(offset, offset)
                            }
                        }
                    }
                    14 -> {
                        if (editor.annotatedText.text.length > 0) {
                            val holder = editor.layoutHolder
                            if (holder != null) {
                                val offset = editor.offsetByPages(holder, 1)
                                editor.setSelection(offset, offset)
                            }
                        }
                    }
                    // Document start and end place a collapsed caret at 0 or at the text length.
                    15 -> {
                        editor.cursorMemory.preferredX = null
                        if (editor.annotatedText.text.length > 0) {
                            editor.setSelection(0, 0)
                        }
                    }
                    16 -> {
                        editor.cursorMemory.preferredX = null
                        val text = editor.annotatedText
                        if (text.text.length > 0) {
                            val length = text.text.length
                            editor.setSelection(length, length)
                        }
                    }
                    // Copy, paste and cut go to the selection manager; false passed to copy is the
                    // only argument it gets here.
                    17 -> handler.selectionManager.copySelection(false)
                    18 -> handler.selectionManager.pasteClipboard()
                    19 -> handler.selectionManager.cutSelection()
                    // Deletion commands build their edit from the given command builder; a null
                    // result means there is nothing to delete and no commands are applied.
                    20 -> {
                        val commands = editor.buildDeletion(EditCommands(25))
                        if (commands != null) {
                            handler.applyCommands(commands)
                        }
                    }
                    21 -> {
                        val commands = editor.buildDeletion(EditCommands(26))
                        if (commands != null) {
                            handler.applyCommands(commands)
                        }
                    }
                    22 -> {
                        val commands = editor.buildDeletion(EditCommands(27))
                        if (commands != null) {
                            handler.applyCommands(commands)
                        }
                    }
                    23 -> {
                        val commands = editor.buildDeletion(EditCommands(28))
                        if (commands != null) {
                            handler.applyCommands(commands)
                        }
                    }
                    24 -> {
                        val commands = editor.buildDeletion(EditCommands(29))
                        if (commands != null) {
                            handler.applyCommands(commands)
                        }
                    }
                    25 -> {
                        val commands = editor.buildDeletion(LineCommandBuilder(0))
                        if (commands != null) {
                            handler.applyCommands(commands)
                        }
                    }
                    // Select all spans 0 to the text length; empty text keeps the current
                    // selection.
                    26 -> {
                        editor.cursorMemory.preferredX = null
                        val text = editor.annotatedText
                        if (text.text.length > 0) {
                            editor.setSelection(0, text.text.length)
                        }
                    }
                    // From here on each movement repeats an earlier case and then calls
                    // extendSelection, so the anchor stays put and the selection grows to the new
                    // caret.
                    27 -> {
                        editor.moveCursorLeft()
                        editor.extendSelection()
                    }
                    28 -> {
                        editor.moveCursorRight()
                        editor.extendSelection()
                    }
                    29 -> {
                        if (editor.annotatedText.text.length > 0) {
                            val layout = editor.layout
                            if (layout != null) {
                                val offset = editor.offsetByLines(layout, -1)
                                editor.setSelection(offset, offset)
                            }
                        }
                        editor.extendSelection()
                    }
                    30 -> {
                        if (editor.annotatedText.text.length > 0) {
                            val layout = editor.layout
                            if (layout != null) {
                                val offset = editor.offsetByLines(layout, 1)
                                editor.setSelection(offset, offset)
                            }
                        }
                        editor.extendSelection()
                    }
                    31 -> {
                        if (editor.annotatedText.text.length > 0) {
                            val holder = editor.layoutHolder
                            if (holder != null) {
                                val offset = editor.offsetByPages(holder, -1)
                                editor.setSelection(offset, offset)
                            }
                        }
                        editor.extendSelection()
                    }
                    32 -> {
                        if (editor.annotatedText.text.length > 0) {
                            val holder = editor.layoutHolder
                            if (holder != null) {
                                val offset = editor.offsetByPages(holder, 1)
                                editor.setSelection(offset, offset)
                            }
                        }
                        editor.extendSelection()
                    }
                    33 -> {
                        editor.cursorMemory.preferredX = null
                        if (editor.annotatedText.text.length > 0) {
                            editor.setSelection(0, 0)
                        }
                        editor.extendSelection()
                    }
                    34 -> {
                        editor.cursorMemory.preferredX = null
                        val text = editor.annotatedText
                        if (text.text.length > 0) {
                            val length = text.text.length
                            editor.setSelection(length, length)
                        }
                        editor.extendSelection()
                    }
                    35 -> {
                        val memory = editor.cursorMemory
                        memory.preferredX = null
                        if (editor.annotatedText.text.length > 0) {
                            if (editor.isLtr()) {
                                memory.preferredX = null
                                if (editor.annotatedText.text.length > 0) {
                                    val offset = editor.previousWordOffset()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        editor.setSelection(position, position)
                                    }
                                }
                            } else {
                                memory.preferredX = null
                                if (editor.annotatedText.text.length > 0) {
                                    val offset = editor.nextWordOffset()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        editor.setSelection(position, position)
                                    }
                                }
                            }
                        }
                        editor.extendSelection()
                    }
                    36 -> {
                        val memory = editor.cursorMemory
                        memory.preferredX = null
                        if (editor.annotatedText.text.length > 0) {
                            if (editor.isLtr()) {
                                memory.preferredX = null
                                if (editor.annotatedText.text.length > 0) {
                                    val offset = editor.nextWordOffset()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        editor.setSelection(position, position)
                                    }
                                }
                            } else {
                                memory.preferredX = null
                                if (editor.annotatedText.text.length > 0) {
                                    val offset = editor.previousWordOffset()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        editor.setSelection(position, position)
                                    }
                                }
                            }
                        }
                        editor.extendSelection()
                    }
                    37 -> {
                        editor.moveToNextParagraph()
                        editor.extendSelection()
                    }
                    38 -> {
                        editor.moveToPreviousParagraph()
                        editor.extendSelection()
                    }
                    39 -> {
                        editor.moveToLineStart()
                        editor.extendSelection()
                    }
                    40 -> {
                        editor.moveToLineEnd()
                        editor.extendSelection()
                    }
                    41 -> {
                        editor.cursorMemory.preferredX = null
                        if (editor.annotatedText.text.length > 0) {
                            if (editor.isLtr()) {
                                editor.moveToLineStart()
                            } else {
                                editor.moveToLineEnd()
                            }
                        }
                        editor.extendSelection()
                    }
                    42 -> {
                        editor.cursorMemory.preferredX = null
                        if (editor.annotatedText.text.length > 0) {
                            if (editor.isLtr()) {
                                editor.moveToLineEnd()
                            } else {
                                editor.moveToLineStart()
                            }
                        }
                        editor.extendSelection()
                    }
                    // Collapses to the end held in the low 32 bits of the packed selection, which
                    // may lie before its start for a backward selection.
                    43 -> {
                        editor.cursorMemory.preferredX = null
                        if (editor.annotatedText.text.length > 0) {
                            val end = (editor.selection and 0xffffffffL).toInt()
                            editor.setSelection(end, end)
                        }
                    }
                    // Enter inserts a newline in a multi-line field; in a single-line field it
                    // runs the IME action and reports through handled whether the keyboard action
                    // took it.
                    44 -> {
                        if (!handler.singleLine) {
                            handler.applyCommands(listOf(CommitTextCommand("\n", 1)))
                        } else {
                            val controller = handler.state.controller
                            handled.element = controller.owner.keyboardActions.perform(handler.imeAction)
                        }
                    }
                    // Tab inserts a tab in a multi-line field; in a single-line field it reports
                    // the key as not handled so focus traversal can take it.
                    45 -> {
                        if (!handler.singleLine) {
                            handler.applyCommands(listOf(CommitTextCommand("\t", 1)))
                        } else {
                            handled.element = false
                        }
                    }
                    // Undo first records the current value, so an unsaved edit becomes the top
                    // entry, then pops back to the entry below it. For example, with history [A,
                    // B] and current text C, recording gives [A, B, C] and undo restores B with C
                    // on the redo stack. Undo needs at least two entries; with one it restores
                    // nothing.
                    46 -> {
                        val history = handler.undoHistory
                        if (history != null) {
                            history.record(EditValue.copy(editor.value, editor.annotatedText, editor.selection, 4))
                        }
                        val undoHistory = handler.undoHistory
                        if (undoHistory != null) {
                            val top = undoHistory.undoStack
                            val previous = top?.next as StackNode?
                            val restored: EditValue? = if (top != null && previous != null) {
                                undoHistory.undoStack = previous
                                // storedLength tracks the total text length of the entries on the
                                // undo stack and drops by the popped entry's length.
                                undoHistory.storedLength -= (top.value as EditValue).annotatedText.text.length
                                val undone = top.value as EditValue
                                // The popped value goes onto the redo stack so that ordinal 47 can
                                // bring it back.
                                undoHistory.redoStack = StackNode(undoHistory.redoStack, 9, undone)
                                previous.value as EditValue
                            } else {
                                null
                            }
                            if (restored != null) {
                                handler.onValueChange.invoke(restored)
                            }
                        }
                    }
                    // Redo pops the top redo entry, pushes it back onto the undo stack with its
                    // length added to storedLength, and passes it to onValueChange; an empty redo
                    // stack does nothing.
                    47 -> {
                        val history = handler.undoHistory
                        if (history != null) {
                            val redoTop = history.redoStack
                            val restored: EditValue? = if (redoTop != null) {
                                history.redoStack = redoTop.next as StackNode?
                                val redone = redoTop.value as EditValue
                                history.undoStack = StackNode(history.undoStack, 9, redone)
                                history.storedLength = redone.annotatedText.text.length + history.storedLength
                                redoTop.value as EditValue
                            } else {
                                null
                            }
                            if (restored != null) {
                                handler.onValueChange.invoke(restored)
                            }
                        }
                    }
                    else -> throw MissingBranchException(0)
                }
            }
            // Builds the style for a link span from its interaction state. Interaction flag bits
            // 1, 2 and 4 select the focused, hovered and pressed styles, which are layered over
            // the normal style in that order so that later states win. The result is applied by a
            // chained handler with index 3, which swaps it in for the span that covers exactly
            // this link's range.
            6 -> {
                val scope = p1 as LinkStyleScope
                val range = second as StyleRange
                val link = range.item as TextLink
                val normal = link.styles()?.normal
                val flags = (third as LinkStateHolder).interactionFlags
                // With both present, normal.merge(focused) gives the base; with no normal style
                // the focused style is used alone.
                var merged: SpanAttributes? = if ((flags.f() and 1) != 0) link.styles()?.focused else null
                if (normal != null) {
                    merged = normal.merge(merged)
                }
                // Hovered is merged onto whatever base exists; with no base it stays as is, and is
                // null when the hover bit is clear.
                var hovered: SpanAttributes? = if ((flags.f() and 2) != 0) link.styles()?.hovered else null
                if (merged != null) {
                    hovered = merged.merge(hovered)
                }
                val pressed: SpanAttributes? = if ((flags.f() and 4) != 0) link.styles()?.pressed else null
                // Pressed lands last, so a pressed link shows its pressed attributes over hovered,
                // focused and normal ones.
                val combined = if (hovered != null) hovered.merge(pressed) else pressed
                scope.result = scope.source.mapStyles(ActionHandler(Ref.BooleanRef(), range, combined, 3))
            }
            // Fills a context menu from the item list in first: actions become items with an
            // optional icon, classification entries become items only on API 28 and up with a
            // non-null context, and dividers become separators. Other entry types are skipped.
            // Items are added in list order.
            7 -> {
                val menuBuilder = p1 as MenuBuilder
                val items = (first as MenuItems).items
                val size = (items as Collection<*>).size
                for (i in 0 until size) {
                    val entry = (items as List<*>)[i] as MenuEntry
                    if (entry is MenuAction) {
                        val label = MenuLabels(14, entry)
                        // An iconRes of 0 means no icon, so no icon composable is created.
                        val icon = if (entry.iconRes == 0) {
                            null
                        } else {
                            TrackedComposable(-1930700965, ComposableBodies(10, entry), true)
                        }
                        MenuBuilder.addItem(menuBuilder, label, icon, ClickHandlers(entry, 22, second as MenuState), 6)
                    } else if (entry is ClassificationEntry) {
                        // Below API 28 or without a context, a classification entry adds nothing
                        // to the menu.
                        if (Build.VERSION.SDK_INT >= 28) {
                            val context = third as Context?
                            if (context != null) {
                                val actionIndex = entry.actionIndex
                                val classification = entry.classification
                                val icon = entry.icon
                                // A negative actionIndex uses the classification as a whole, with
                                // the context for its click; otherwise the action at that index
                                // supplies label and click.
                                if (actionIndex < 0) {
                                    val label = MenuLabels(15, classification)
                                    val iconContent = if (icon != null) {
                                        TrackedComposable(-1123224187, DrawableIcons(icon, 0), true)
                                    } else {
                                        null
                                    }
                                    MenuBuilder.addItem(
                                        menuBuilder, label, iconContent, ClickHandlers(context, 23, classification), 6
                                    )
                                } else {
                                    val action = classification.actions[actionIndex]
                                    val label = MenuLabels(16, action)
                                    val iconContent = if (icon != null) {
                                        TrackedComposable(1106162332, DrawableIcons(icon, 1), true)
                                    } else {
                                        null
                                    }
                                    MenuBuilder.addItem(menuBuilder, label, iconContent, ActionRunners(15, action), 6)
                                }
                            }
                        }
                    } else if (entry is MenuDivider) {
                        // Dividers append the shared divider entry directly instead of going
                        // through addItem.
                        menuBuilder.entries.add(MenuSeparators.divider)
                    }
                }
            }
            // Forwards a pointer drag to the selection observer with the adjustment in second;
            // when the observer handles it, the event is consumed and the flag in third is set so
            // the caller knows a drag took place.
            8 -> {
                val event = p1 as PointerChange
                val position = event.position
                if ((first as SelectionDragObserver).onDrag(position, second as SelectionAdjustment)) {
                    event.consume()
                    (third as Ref.BooleanRef).element = true
                }
            }
            // Builds the text toolbar for the field's selection manager, wrapped in separators:
            // cut, copy, paste, select all and autofill, each added only when its condition holds.
            // Each click runs through the task scope in second, and labels come from Android's
            // standard strings.
            9 -> {
                val menu = p1 as ToolbarMenuBuilder
                menu.addSeparator()
                val manager = first as FieldSelectionManager
                // Cut needs a non-empty selection, an editable field and a clipboard; copy drops
                // the editable requirement.
                val canCut = !SelectionRange.isCollapsed(manager.currentValue().selection) &&
                    manager.isEditable() && manager.clipboard != null
                val cutAction = CutAction(manager, null)
                val scope = second as TaskScope
                val onCut = ClickHandlers(scope, cutAction)
                val context = third as Context
                val cutResources = context.resources
                val cutClick = MenuCallbacks(onCut, 23, null)
                val items = menu.items
                if (canCut) {
                    items.add(
                        MenuAction(
                            MenuKeys.cut, cutResources.getString(android.R.string.cut),
                            android.R.attr.actionModeCutDrawable, cutClick
                        )
                    )
                }
                val canCopy = !SelectionRange.isCollapsed(manager.currentValue().selection) && manager.clipboard != null
                val copyAction = CopyAction(manager, null)
                val onCopy = ClickHandlers(scope, copyAction)
                val copyResources = context.resources
                val copyClick = MenuCallbacks(onCopy, 23, null)
                if (canCopy) {
                    items.add(
                        MenuAction(
                            MenuKeys.copy, copyResources.getString(android.R.string.copy),
                            android.R.attr.actionModeCopyDrawable, copyClick
                        )
                    )
                }
                // Paste also needs the clipboard-has-text state to be true, so an empty clipboard
                // hides the item.
                val canPaste = manager.isEditable() &&
                    ((manager.clipboardHasText as P0_2<*>).value as Boolean) && manager.clipboard != null
                val pasteAction = PasteAction(manager, null)
                val onPaste = ClickHandlers(scope, pasteAction)
                val pasteResources = context.resources
                val pasteClick = MenuCallbacks(onPaste, 23, null)
                if (canPaste) {
                    items.add(
                        MenuAction(
                            MenuKeys.paste, pasteResources.getString(android.R.string.paste),
                            android.R.attr.actionModePasteDrawable, pasteClick
                        )
                    )
                }
                // Select all is offered unless the selection already covers the whole text: length
                // 3 of 10 shows it, 10 of 10 hides it, and empty text hides it too.
                val canSelectAll = SelectionRange.length(manager.currentValue().selection) !=
                    manager.currentValue().annotatedText.text.length
                val afterSelectAll = SelectionLambdas(manager, 0)
                val onSelectAll = SelectionLambdas(manager, 1)
                val selectAllResources = context.resources
                val selectAllClick = MenuCallbacks(onSelectAll, 23, afterSelectAll)
                if (canSelectAll) {
                    items.add(
                        MenuAction(
                            MenuKeys.selectAll, selectAllResources.getString(android.R.string.selectAll),
                            android.R.attr.actionModeSelectAllDrawable, selectAllClick
                        )
                    )
                }
                val autofillItem = MenuItemSpec.Autofill
                // Autofill shows only in an editable field with a collapsed caret.
                val canAutofill = manager.isEditable() && SelectionRange.isCollapsed(manager.currentValue().selection)
                val onAutofill = SelectionLambdas(manager, 2)
                val autofillResources = context.resources
                val autofillClick = MenuCallbacks(onAutofill, 23, null)
                if (canAutofill) {
                    items.add(
                        MenuAction(
                            autofillItem.key, autofillResources.getString(autofillItem.titleRes),
                            autofillItem.iconAttr, autofillClick
                        )
                    )
                }
                menu.addSeparator()
            }
            // Draws an outlined field's border with a gap where the floating label sits. The
            // label's packed float size gives its width and height; when width is 0 or less, the
            // content is drawn with no gap. The gap runs from the label's start, placed by the
            // aligner inside the padded width, widened by the label padding on each side and kept
            // within the canvas.
            10 -> {
                val drawScope = p1 as NodeDrawScope
                val labelSize = ((first as LabelSizeSource).get() as PackedSize).packed
                val labelWidth = Float.fromBits((labelSize shr 32).toInt())
                if (labelWidth > 0.0f) {
                    val gap = drawScope.toPx(OutlineGaps.labelPadding)
                    val layoutDirection = drawScope.layoutDirection
                    val padding = second as PaddingSpec
                    val startPadding = drawScope.toPx(padding.startPadding(layoutDirection))
                    val endPadding = drawScope.toPx(padding.endPadding(drawScope.layoutDirection))
                    val roundedWidth = labelWidth.roundToInt()
                    val canvasScope = drawScope.canvasScope
                    // available is the canvas width minus both paddings, rounded: a 200 wide
                    // canvas with 16 on each side gives 168.
                    val available = (Float.fromBits((canvasScope.size() shr 32).toInt()) - startPadding - endPadding).roundToInt()
                    val alignDirection = drawScope.layoutDirection
                    // With that 168, a label 40 wide aligned at 0 starts at 16, centres at 36, and
                    // with a gap of 4 the cut runs from x 12 to x 60.
                    val labelStart = (third as HorizontalAligner).align(roundedWidth, available, alignDirection) + startPadding
                    val divisor = 2f
                    val halfWidth = labelWidth / divisor
                    val center = labelStart + halfWidth
                    // Clamping keeps the cut inside the canvas so that a wide label or padding
                    // cannot push it past either edge.
                    val left = (center - halfWidth - gap).coerceAtLeast(0.0f)
                    val right = (center + halfWidth + gap).coerceAtMost(Float.fromBits((canvasScope.size() shr 32).toInt()))
                    val labelHeight = Float.fromBits((labelSize and 0xffffffffL).toInt())
                    // The cut is centred on y 0, the outline's top edge, and reaches half the
                    // label height above and below it.
                    val top = -labelHeight / divisor
                    val bottom = labelHeight / divisor
                    val context = canvasScope.context
                    val previousSize = context.size()
                    context.canvas().save()
                    try {
                        // Cut the label's area out of the outline before drawing.
                        (context.transform as CanvasTransform).clipRect(left, top, right, bottom, 0)
                        drawScope.drawContent()
                    } finally {
                        I5_2.s(context, previousSize)
                    }
                } else {
                    // No label width means no gap; the outline is drawn as is.
                    drawScope.drawContent()
                }
            }
            // Each focus change launches a coroutine in the task scope from first, with the focus
            // change, the state in second and the animator in third, so field animations follow
            // focus without blocking the callback.
            11 -> {
                val focusChange = p1 as FocusChange
                val task = FocusCoroutine(focusChange, second as a0_2<*>, third as FieldAnimator, null)
                TaskLauncher.launch(first as TaskScope, null, task, 3)
            }
            // Sets the primary semantics action with the label in first; its callbacks run in the
            // task scope in second and use the animator in third.
            12 -> {
                val config = p1 as SemanticsConfig
                val callbacks = ScopedCallbacks(second as TaskScope, 3, third as FieldAnimator)
                config.set(ActionKeys.primaryAction, LabeledAction(first as String?, callbacks))
            }
            // Indices 13 to 21 hand the argument to the matching private helper and return that
            // helper's result.
            13 -> {
                return dispatchScroll(p1)
            }
            14 -> {
                return collectMatches(p1)
            }
            15 -> {
                return restoreBackupLine(p1)
            }
            16 -> {
                return registerKey(p1)
            }
            17 -> {
                return drawSelectionHandles(p1)
            }
            18 -> {
                return drawCursor(p1)
            }
            19 -> {
                return cancelScrollAnimation(p1)
            }
            20 -> {
                return dispatchFlingVelocity(p1)
            }
            21 -> {
                return onDispose(p1)
            }
            else -> {
                // Any index not listed above adds three items to the settings list: a header built
                // from the screen state, then two sections that also get the two states in second
                // and third, told apart by their last argument.
                val listScope = p1 as ColumnListScope
                val screenState = first as ScreenState
                ColumnListScope.item(
                    listScope, null, TrackedComposable(936176671, ComposableBodies(12, screenState), true), 3
                )
                val firstState = second as a0_2<*>
                val secondState = third as a0_2<*>
                ColumnListScope.item(
                    listScope, null,
                    TrackedComposable(-1373026168, SettingsSections(screenState, firstState, secondState, 0), true), 3
                )
                ColumnListScope.item(
                    listScope, null,
                    TrackedComposable(8134119, SettingsSections(screenState, firstState, secondState, 1), true), 3
                )
            }
        }
        // Every inline case except 3 falls through to here, so callers get Unit.
        return Unit
    }
}
