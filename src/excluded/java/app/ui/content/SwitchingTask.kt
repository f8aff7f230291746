/*
 * Wraps many small deferred actions in one invokable object and picks the action by an integer
 * tag. Each branch casts the untyped target and payload to the types it expects, so a mismatched
 * pairing fails with ClassCastException only when the task runs. The action-only branches return
 * Unit. The others return a built value: a lazy item provider, a parsed result, an input stream, a
 * serial descriptor, a packed offset, or a magnifier center. Any tag without its own branch,
 * including the one chosen by the secondary constructor, launches a suspend block in a coroutine
 * scope.
 */
package app.ui.content

import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.view.textclassifier.TextClassification
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.lazy.layout.LazyLayoutNearestRangeState
import androidx.compose.foundation.lazy.layout.NearestRangeKeyIndexMap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.viewModelScope
import app.backup.Cancelable
import app.backup.ResetRunning
import app.backup.DetailViewModel
import app.backup.ExportViewModel
import app.backup.HistoryViewModel
import app.backup.HomeFilter
import app.backup.LoadDataSuspend
import app.backup.ReadyToSave
import app.backup.RecordCompareViewModel
import app.backup.RecordViewModel
import app.backup.SearchViewModel
import app.compositionlocal.LocalReads
import app.descriptor.ContextualKind
import app.descriptor.Descriptor
import app.descriptor.SealedKind
import app.entries.EntryItem
import app.geometry.SizeBox
import app.indexrecord.dispatch.ProgressState
import app.indexrecord.dispatch.RecordInput
import app.input.SelectionState
import app.lambdas.SwitchLambda
import app.layout.LayoutCoords
import app.layout.LayoutLocals
import app.lazygrid.GridIntervalContent
import app.lazygrid.GridItemProvider
import app.lazygrid.GridState
import app.lazylist.ListIntervalContent
import app.lazylist.ListItemProvider
import app.lazylist.ListState
import app.modifier.ModifierNode
import app.observe.DefaultStoreHolder
import app.observe.GlobalStoreHolder
import app.observe.RecordFlowSource
import app.observe.UniversalRecordRepository
import app.parse.StringParser
import app.position.PositionSource
import app.selection.Handle
import app.selection.LaunchedBlock
import app.selection.SelectionManager
import app.selection.TextFieldSelectionManager
import app.selection.magnifierCenter
import app.serialization.SerializerSource
import app.serializers.ClassSerializer
import app.serializers.SerializerLambda
import app.settings.OpenSourceLibrary
import app.settings.SettingsItem
import app.support.DatabaseCalls
import app.support.Descriptors
import app.sync2.RecordTask
import app.text.AnnotatedTextBuilder
import app.text.AnnotatedTextHolder
import app.textclassifier.PendingIntentHandler
import app.indexrecord.dispatch.AnnotatedText
import app.unit.PackedIntOffset
import app.unit.PackedIntSize
import com.dalvalor.indexrecord.data.model.DoubanSubjectMetadata
import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.identity
import com.dalvalor.indexrecord.data.model.toEntity
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import app.stats.OffsetRounding

/**
 * Deferred action selected by [tag]; each tag runs a different callback on [target] and [payload].
 */
class SwitchingTask(
    val target: Any?,
    val tag: Int,
    val payload: Any?,
) : () -> Any? {
    /**
     * Tag 29 has no branch of its own, so invoking this task reaches the else branch, which
     * launches block in scope with default start.
     */
    constructor(scope: CoroutineScope, block: suspend () -> Unit) : this(scope, 29, block)

    /**
     * Both target and payload are typed Any?, so every cast to a function or state type is
     * unchecked and a wrong pairing surfaces only at invoke time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (tag) {
            // Converts the record content to its entity first, so the single-argument callback in
            // target receives the entity rather than the raw content.
            0 -> {
                val record = (payload as RecordContent).toEntity()
                (target as (Any?) -> Any?).invoke(record)
                return Unit
            }
            // Wraps the string in a one-element list and calls the two-argument callback with that
            // list and index 0.
            1 -> {
                val list = listOf(payload as String)
                (target as (Any?, Any?) -> Any?).invoke(list, 0)
                return Unit
            }
            // Reads the interval content from the State on every invoke, so the provider reflects
            // the latest content; the key-index map covers only the nearest range tracked by the
            // list's scroll position.
            2 -> {
                val content = (target as State<*>).value as ListIntervalContent
                val state = payload as ListState
                val keyIndexMap = NearestRangeKeyIndexMap(state.scrollPosition.nearestRange.value, content)
                return ListItemProvider(state, content, keyIndexMap)
            }
            3 -> {
                val coverUrl = (payload as DoubanSubjectMetadata).coverUrl
                (target as (Any?) -> Any?).invoke(coverUrl)
                return Unit
            }
            4 -> {
                return (target as StringParser).parse(payload as String)
            }
            // Same construction as tag 2 but for a grid; here nearestRange must be cast to
            // LazyLayoutNearestRangeState to reach its value.
            5 -> {
                val content = (target as State<*>).value as GridIntervalContent
                val state = payload as GridState
                val keyIndexMap = NearestRangeKeyIndexMap(
                    (state.scrollPosition.nearestRange as LazyLayoutNearestRangeState).value,
                    content,
                )
                return GridItemProvider(state, content, keyIndexMap)
            }
            // The flag absorbs one call. If it is true, it is cleared and the callback is skipped;
            // if it is already false, the callback in target runs instead.
            6 -> {
                val visible = payload as MutableState<Boolean>
                if (visible.value) {
                    visible.value = false
                } else {
                    (target as () -> Any?).invoke()
                }
                return Unit
            }
            // Resets the search filter to a default HomeFilter, then clears the flag held in
            // payload.
            7 -> {
                val viewModel = target as SearchViewModel
                viewModel.filter.value = HomeFilter()
                (payload as MutableState<Boolean>).value = false
                return Unit
            }
            8 -> {
                (target as (Any?) -> Any?).invoke(payload as EntryItem)
                return Unit
            }
            9 -> {
                val url = (payload as OpenSourceLibrary).url
                (target as (Any?) -> Any?).invoke(url)
                return Unit
            }
            // The staged file's name is passed to the launcher as its input.
            10 -> {
                val fileName = (payload as ReadyToSave).staged.fileName
                (target as ActivityResultLauncher<String>).launch(fileName)
                return Unit
            }
            // The flag is cleared before the check, so it ends up false even when no load starts;
            // an export state that isn't Cancelable makes the cast throw.
            11 -> {
                (payload as MutableState<Boolean>).value = false
                val viewModel = target as ExportViewModel
                val exportState = viewModel.exportState
                if (!(exportState.value as Cancelable).isRunning()) {
                    exportState.value = ResetRunning
                    // The state is set to ResetRunning before launching, so a second invoke
                    // during the load sees a running state.
                    viewModel.viewModelScope.launch(block = LoadDataSuspend(viewModel, null))
                }
                return Unit
            }
            12 -> {
                (payload as MutableState<Any?>).value = target as SettingsItem
                return Unit
            }
            13 -> {
                val updated = target as SelectionState
                val current = payload as MutableState<SelectionState>
                // Writes only when selection or composition differ, so an update with equal
                // selection and composition leaves the held state object untouched and its readers
                // see no write.
                if (updated.selection == current.value.selection &&
                    updated.composition == current.value.composition
                ) {
                    return Unit
                }
                current.value = updated
                return Unit
            }
            // With a holder, each transform runs in order on a builder seeded with the holder's
            // text, and the result is written back to holder.text; with no transforms the existing
            // text is kept. A null holder or a null result falls through to payload.
            14 -> {
                val holder = target as AnnotatedTextHolder?
                if (holder != null) {
                    val transforms = holder.transforms
                    val styled = if (transforms.isEmpty()) {
                        holder.text
                    } else {
                        val builder = AnnotatedTextBuilder(holder.text)
                        for (i in 0 until transforms.size) {
                            (transforms[i] as (Any?) -> Any?).invoke(builder)
                        }
                        builder.result
                    }
                    holder.text = styled
                    if (styled != null) {
                        return styled
                    }
                }
                return payload as AnnotatedText
            }
            15 -> {
                // A null stream from the resolver becomes an IOException, so this branch never
                // returns null.
                return (target as ContentResolver).openInputStream(payload as Uri)
                    ?: throw IOException("Unable to open selected file")
            }
            20 -> {
                // Stores the producer's result in the shared reference, so the caller can read it
                // after invoke returns.
                val result = (payload as () -> Any?).invoke()
                (target as Ref.ObjectRef<Any?>).element = result
                return Unit
            }
            21 -> {
                // Gets the current coordinates from the supplier, asks the position source for
                // their position, rounds it, and packs it into an integer offset.
                val coordinates = (payload as () -> Any?).invoke() as LayoutCoords
                val rounded = OffsetRounding.round((target as PositionSource).positionOf(coordinates))
                return PackedIntOffset(rounded)
            }
            22 -> {
                (target as ProgressState).callback.invoke(payload as RecordInput)
                return Unit
            }
            23 -> {
                val classification = payload as TextClassification
                val text = classification.text
                // The request code is the hash of the classified text, or 0 when there is none, so
                // texts with distinct hashes get distinct request codes for their pending intents.
                val requestCode = text?.hashCode() ?: 0
                val intent = classification.intent
                PendingIntentHandler.handle(
                    PendingIntent.getActivity(target as Context, requestCode, intent, 201326592)
                )
                return Unit
            }
            24 -> {
                // Builds a sealed-kind descriptor named by target with no type parameters, filling
                // it through a builder lambda over the class serializer.
                val builder = SerializerLambda(payload as ClassSerializer, 0)
                return Descriptors.build(target as String, SealedKind, arrayOf<Descriptor>(), builder)
            }
            25 -> {
                val local = LayoutLocals.local
                // Reads the current value of the layout local through the modifier node and stores
                // it in the shared reference.
                val value = LocalReads.currentValueOf(payload as ModifierNode, local)
                (target as Ref.ObjectRef<Any?>).element = value
                return Unit
            }
            26 -> {
                // Same as tag 24 but builds a contextual-kind descriptor, with the builder
                // wrapping the serializer source.
                val builder = SwitchLambda(22, payload as SerializerSource)
                return Descriptors.build(target as String, ContextualKind, arrayOf<Descriptor>(), builder)
            }
            // A center is computed only while a selection exists and one of its handles is being
            // dragged; otherwise the NaN pair is returned. A dragged cursor handle throws because
            // this manager has no cursor.
            27 -> {
                val magnifierSize = ((payload as MutableState<*>).value as PackedIntSize).packedValue
                val manager = target as SelectionManager
                // Packed pair of NaN coordinates, used when no center applies.
                var center = 9205357640488583168L
                val selection = manager.selection()
                if (selection != null) {
                    when (manager.draggingHandle()) {
                        null -> {}
                        Handle.SelectionStart -> center = magnifierCenter(manager, magnifierSize, selection.start)
                        Handle.SelectionEnd -> center = magnifierCenter(manager, magnifierSize, selection.end)
                        Handle.Cursor -> throw IllegalStateException("SelectionContainer does not support cursor")
                    }
                }
                return SizeBox(center)
            }
            // Text-field variant: every lookup along the way must be non-null and the text
            // non-empty, otherwise the NaN center is returned unchanged.
            28 -> {
                val magnifierSize = ((payload as MutableState<*>).value as PackedIntSize).packedValue
                val manager = target as TextFieldSelectionManager
                // Packed pair of NaN coordinates, used when no center applies.
                var center = 9205357640488583168L
                val dragPosition = manager.currentDragPosition()
                if (dragPosition != null) {
                    val transformed = manager.transformedText()
                    if (transformed != null && transformed.text.length != 0) {
                        val handle = manager.draggingHandle.value as Handle?
                        if (handle != null) {
                            val selection = manager.value().selection
                            // Start offset sits in the high 32 bits, end offset in the low 32 bits.
                            val rawOffset = when (handle) {
                                Handle.Cursor, Handle.SelectionStart -> selection shr 32
                                Handle.SelectionEnd -> selection and 0xffffffffL
                            }.toInt()
                            val fieldState = manager.state
                            if (fieldState != null) {
                                val layoutResult = fieldState.layoutResult()
                                if (layoutResult != null) {
                                    val currentState = manager.state
                                    if (currentState != null) {
                                        val innerText = currentState.delegate.text
                                        if (innerText != null) {
                                            // Maps the offset into transformed text and clamps it
                                            // to the inner text's length, so lineForOffset always
                                            // gets an in-range position.
                                            val offset = manager.offsetMapping.originalToTransformed(rawOffset)
                                                .coerceIn(0, innerText.text.length)
                                            // The high 32 bits of the packed inner coordinate hold
                                            // the raw bits of the x float.
                                            val dragX = Float.fromBits(
                                                (layoutResult.toInnerCoordinates(dragPosition.packedValue) shr 32).toInt()
                                            )
                                            val layout = layoutResult.layout
                                            val paragraphs = layout.paragraphs
                                            val line = paragraphs.lineForOffset(offset)
                                            val lineLeft = layout.lineLeft(line)
                                            val lineRight = layout.lineRight(line)
                                            // Clamps the drag x into the line's horizontal span;
                                            // min and max keep the range valid whichever of
                                            // lineLeft and lineRight is larger.
                                            val centerX = dragX.coerceIn(min(lineLeft, lineRight), max(lineLeft, lineRight))
                                            // A magnifier size of 0 applies no distance limit;
                                            // otherwise the drag must lie within half the
                                            // magnifier width (the high 32 bits) of the clamped x.
                                            // For example, with width 200 and a line ending at
                                            // 150, a drag at 260 is 110 away, which exceeds 100,
                                            // so the center stays NaN.
                                            if (magnifierSize == 0L ||
                                                !(abs(dragX - centerX) > (magnifierSize shr 32).toInt() / 2)
                                            ) {
                                                val top = paragraphs.lineTop(line)
                                                // Vertical center of the line: top plus half its
                                                // height, e.g. top 40 and bottom 60 give 50.
                                                val centerY = (paragraphs.lineBottom(line) - top) / 2 + top
                                                val xBits = centerX.toRawBits().toLong()
                                                // Puts the x bits in the high 32 and the y bits in
                                                // the low 32; masking y stops its sign extension
                                                // from overwriting x.
                                                center = (centerY.toRawBits().toLong() and 0xffffffffL) or (xBits shl 32)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return SizeBox(center)
            }
            else -> {
                (target as CoroutineScope).launch(
                    start = CoroutineStart.DEFAULT,
                    block = LaunchedBlock(payload as suspend () -> Unit, null),
                )
                // The launched job is not returned, so callers get Unit and cannot cancel the
                // coroutine through this task.
                return Unit
            }
        }
    }
}
