/*
 * Packs a receiver, an integer selector and a payload into one zero-argument function, so that
 * many unrelated small actions can share a single callable class. Calling it casts the receiver
 * and payload to the types the chosen branch expects and runs that branch at once. No state is
 * kept between calls beyond the three constructor values. The branches launch sheet and animation
 * tasks, iterate a hash set, tear down queries and subscriptions, copy text, rebuild outlines,
 * look up composition slots and check name aliases. Every selector not handled here goes unchanged
 * to RecordTask.
 */
package app.sync2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.layout.f0_2
import androidx.compose.runtime.A0_2
import androidx.compose.runtime.L0_2
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.o_2
import androidx.compose.runtime.p0_2
import app.animation.AnimationStep
import app.atomic.AtomicCounter
import app.backup.HistoryDiffState
import app.backup.RecordCompareViewModel
import app.capture.ActivityStats
import app.capture.ComputedStatsBundle
import app.capture.ImportErrorType
import app.capture.InvalidRecordException
import app.capture.RecordBackup
import app.capture.ImportResult
import app.capture.RecordMergerImpl
import app.capture.RecordStoreImpl
import app.capture.countCharacters
import app.channels.EventChannel
import app.code.CodeItem
import app.code.CodeSnippet
import app.collection.SlotHashSet
import app.core.SourceLinkActions
import app.descriptors.DescriptorKinds
import app.descriptors.FieldDescriptor
import app.download.ui.RecordListLambda
import app.drawing.NodeDrawScope
import app.drawing.currentLocalValue
import app.errors.FormatException
import app.ui.content.RecordComparator
import app.capture.RecordSource
import app.geometry.PackedOffset
import app.settings.ActionHandler
import app.inspection.CompositionOwner
import app.inspection.CompositionSnapshot
import app.inspection.SlotLocation
import app.lambda.MultiCaseLambda
import app.layout.IntervalContent
import app.layout.ItemScope
import app.locals.LocalKeys
import app.material.BottomSheetState
import app.material.BottomSheetValue
import app.material.RecordLoaderLambda
import app.material.SheetConstants
import app.material.SheetHideTask
import app.material.SlotState
import app.metadata.DoubanMetadata
import app.metadata.LinkType
import app.metadata.RedditMetadata
import app.metadata.ResolvedSourceLink
import app.modifiers.LocalAwareNode
import app.modifiers.ShapedBackgroundNode
import app.observe.ActionCallable
import app.observe.BatchMergeCoroutine
import app.observe.DefaultStoreHolder
import app.observe.DetailRecordBundle
import app.observe.GlobalStoreHolder
import app.observe.HistoricalRecord
import app.observe.PlatformStore
import app.observe.RecordFlowSource
import app.observe.RecordListBinding
import app.observe.RecordLookup
import app.sync2.RecordTask
import app.observe.RelatedContentResult
import app.observe.SnapshotStatsAggregator
import app.observe.copyRecord
import app.observe.copyRecords
import app.observe.relatedContent
import app.selectors.SortKeySelector
import app.serialization.AlternativeNames
import app.serialization.JsonFormat
import app.sheet.SheetDimensions
import app.slots.slotAnchor
import app.tasks.PendingTasks
import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.RecordRelation
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import com.dalvalor.indexrecord.data.model.RecordSnapshot_
import com.dalvalor.indexrecord.data.model.TiebaMetadata
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord_
import com.dalvalor.indexrecord.data.model.bilibiliTopic
import com.dalvalor.indexrecord.data.model.directRelation
import com.dalvalor.indexrecord.data.model.identity
import com.dalvalor.indexrecord.data.model.immutableList
import com.dalvalor.indexrecord.data.model.inCaptureRole
import com.dalvalor.indexrecord.data.model.legacySnapshotKey
import com.dalvalor.indexrecord.data.model.neteaseThread
import com.dalvalor.indexrecord.data.model.toDetailRecord
import com.dalvalor.indexrecord.data.model.toEntity
import com.dalvalor.indexrecord.data.model.toRecord
import com.dalvalor.indexrecord.parser.zhihu.ZhihuQuestionParser
import io.objectbox.query.Query
import io.objectbox.query.QueryBuilder
import io.objectbox.reactive.DataSubscription
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.time.ZoneId
import java.util.zip.ZipInputStream
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.stats.parseJsonObject
import app.stats.readCount
import app.stats.readDouble
import app.stats.readLong
import app.stats.readString
import app.stats.slotPath

/**
 * Runs one of several bodies, selected by [index], on [owner] and [payload].
 */
class BeforeSyncHook(
    val owner: Any?,
    val index: Int,
    val payload: Any?,
) : () -> Any? {

    /**
     * The index selects the body, and owner and payload must have the types that body casts to, or
     * the cast throws. Any other index runs in [RecordTask], where the bodies of 8-11, 14, 15, 22
     * and 23 stand, and an index outside 0 to 23 runs its compare branch.
     */
    override fun invoke(): Any? = when (index) {
        0 -> run {
            // The LinkedHashMap maps each alternative name to the index of the field that declares
            // it, and keeps the names in field order.
            val aliases: MutableMap<String, Int> = LinkedHashMap()
            val json = payload as JsonFormat
            val descriptor = owner as FieldDescriptor
            validateNaming(descriptor, json)
            for (fieldIndex in 0 until descriptor.fieldCount()) {
                // singleOrNull gives null when a field has no AlternativeNames annotation or has
                // more than one, so such a field adds no aliases.
                val annotation = descriptor.fieldAnnotations(fieldIndex)
                    .filterIsInstance<AlternativeNames>()
                    .singleOrNull()
                annotation?.names?.forEach { name ->
                    val kind = if (descriptor.kind() == DescriptorKinds.ENUM) "enum value" else "property"
                    // A name that is already present throws, even when the same field lists it
                    // twice. For example, if field 0 and field 2 both name "id", the check fails
                    // at field 2 and quotes both field names.
                    if (name in aliases) {
                        throw FormatException(
                            "The suggested name '$name' for $kind ${descriptor.fieldName(fieldIndex)} is already " +
                                "one of the names for $kind ${descriptor.fieldName(aliases.getValue(name))} " +
                                "in $descriptor",
                        )
                    }
                    aliases[name] = fieldIndex
                }
            }
            // When no field declares aliases, the shared empty map is returned instead of the
            // empty LinkedHashMap.
            if (aliases.isNotEmpty()) aliases else emptyMap<String, Int>()
        }
        1 -> run {
            val sheetState = owner as BottomSheetState
            // The hide task is launched only if the state accepts a change to PartiallyExpanded,
            // and the branch returns true either way.
            if (sheetState.confirmValueChange(BottomSheetValue.PartiallyExpanded)) {
                (payload as CoroutineScope).launch(block = SheetHideTask(sheetState, null))
            }
            true
        }
        2 -> run {
            val handleWidth = SheetDimensions.handleWidth
            val density = owner as ScreenDensity
            val handlePx = density.roundToPixels(handleWidth)
            // Centres the handle: the value from f(), less the handle's width in whole pixels, is
            // halved. For example, 1080 and 96 give x = 492.
            val x = ((payload as L0_2).f() - handlePx).toFloat() / 2
            val y = density.toPixels(SheetConstants.topOffset)
            // Both coordinates are packed into one long: x in the high bits, y in the low bits.
            val packed = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
            PackedOffset(packed)
        }
        3 -> run {
            val slotState = payload as SlotState
            (owner as CoroutineScope).launch(block = AnimationStep(slotState, null))
            // Returns true right after launching, without waiting for the animation step.
            true
        }
        4 -> run {
            val content = owner as IntervalContent
            val scope = payload as ItemScope
            // Passes the interval content, an empty map and the item scope on, and returns that
            // call's result.
            f0_2(content, emptyMap(), scope)
        }
        5 -> run {
            // The payload runs only when the pending-task counter reads zero, that is, when no
            // tasks remain counted.
            if (((owner as PendingTasks).counter as AtomicCounter).get() == 0) {
                (payload as p0_2).invoke()
            }
            Unit
        }
        6 -> run {
            val set = owner as SlotHashSet
            val elements = set.elements
            val metadata = set.metadata
            // The last metadata long is left out of lastIndex, so three longs give a lastIndex of
            // 1.
            val lastIndex = metadata.size - 2
            // Each metadata long describes 8 slots; a byte below 0x80 marks an occupied slot.
            if (lastIndex >= 0) {
                var group = 0
                while (true) {
                    var slots = metadata[group]
                    // Skips a whole group when all eight of its slots are empty or deleted,
                    // testing every byte at once through the high bit of each byte.
                    if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                        // Gives 8 for each group before lastIndex and 7 for lastIndex itself,
                        // because (group - lastIndex).inv() is negative only when the two are
                        // equal. The final group therefore reads seven slots.
                        val count = 8 - ((group - lastIndex).inv() ushr 31)
                        for (slot in 0 until count) {
                            // The element index is group * 8 + slot, so group 1 slot 2 reads
                            // elements[10], and the metadata shifts by one byte per slot.
                            if ((slots and 0xffL) < 128L) {
                                (payload as o_2).A(elements[(group shl 3) + slot])
                            }
                            slots = slots shr 8
                        }
                        // A group with fewer than eight slots can only be the last one, so
                        // iteration stops there.
                        if (count != 8) break
                    }
                    if (group == lastIndex) break
                    group++
                }
            }
            Unit
        }
        // Cancels the subscription before closing the query it observes, then returns Unit.
        7 -> run {
            (owner as DataSubscription).cancel()
            (payload as Query<*>).close()
            Unit
        }
        // Runs the action inside a store read transaction through ActionCallable and returns
        // whatever callInReadTx returns.
        12 -> run {
            @Suppress("UNCHECKED_CAST")
            val action = payload as () -> Any?
            (owner as RecordFlowSource).store.callInReadTx(ActionCallable(0, action))
        }
        // Cancels both subscriptions, the owner's first.
        13 -> run {
            (owner as DataSubscription).cancel()
            (payload as DataSubscription).cancel()
            Unit
        }
        16 -> run {
            // Forwards the item's code string to the owner callback and discards the callback's
            // result.
            val code = (payload as CodeItem).code
            @Suppress("UNCHECKED_CAST")
            (owner as (String) -> Any?)(code)
            Unit
        }
        17 -> run {
            val context = owner as Context
            (context.getSystemService("clipboard") as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("Code", (payload as CodeSnippet).text))
            // After the clip labelled "Code" is set, a short toast confirms the copy.
            Toast.makeText(context, "代码已复制", Toast.LENGTH_SHORT).show()
            Unit
        }
        // Hands the payload to the event channel unchanged.
        18 -> run {
            (owner as EventChannel).deliver(payload)
            Unit
        }
        19 -> run {
            val node = owner as ShapedBackgroundNode
            val shape = node.shape
            val drawScope = payload as NodeDrawScope
            // Rebuilds the node's outline from its shape, using the canvas's current size, the
            // layout direction and the draw scope. The outline is stored on the node, not
            // returned.
            node.outline = shape.outlineFor(
                drawScope.canvasScope.currentSize(),
                drawScope.layoutDirection,
                drawScope,
            )
            Unit
        }
        20 -> run {
            val localKey = LocalKeys.key
            // The resolved local value is written into the ObjectRef, so the caller can read it
            // after this branch returns.
            val value = currentLocalValue(payload as LocalAwareNode, localKey)
            @Suppress("UNCHECKED_CAST")
            (owner as Ref.ObjectRef<Any?>).element = value
            Unit
        }
        21 -> run {
            val composer = (owner as CompositionOwner).composer
            val table = composer.c
            // This first reader is closed in the finally block whether the search breaks, finishes
            // or throws.
            val reader = table.openReader()
            var location: SlotLocation? = null
            // Find the group (and slot, if any) that holds the payload, directly or wrapped.
            try {
                var group = 0
                search@ while (group < table.groupCount) {
                    // A node group is tested before its slots are scanned, and a match there
                    // records a null slot.
                    if (reader.isNode(group)) {
                        val node = reader.node(group)
                        // Matches either the payload itself or an A0_2 whose a() gives back the
                        // identical object; both comparisons are by identity.
                        if (node === payload || (node as? A0_2)?.a() === payload) {
                            location = SlotLocation(group, null)
                            break
                        }
                    }
                    val groups = reader.groups
                    val start = slotAnchor(groups, group)
                    val next = group + 1
                    // Each group takes five ints in groups, and index 4 holds where its slots
                    // start. A group's slots therefore end where the next group's begin, or at
                    // slotsSize for the last group; for example, a start of 10 and a next start of
                    // 14 give four slots.
                    val slotCount = (if (next < reader.groupsSize) groups[next * 5 + 4] else reader.slotsSize) - start
                    for (slot in 0 until slotCount) {
                        val value = reader.slot(group, slot)
                        if (value === payload || (value as? A0_2)?.a() === payload) {
                            location = SlotLocation(group, slot)
                            // The labelled break leaves both loops at the first match in a slot.
                            break@search
                        }
                    }
                    group = next
                }
            } finally {
                reader.close()
            }
            val found = location
            val path = if (found != null) {
                // A fresh reader is opened because the search reader is already closed, and this
                // one is also closed in finally.
                val pathReader = table.openReader()
                val slots = try {
                    slotPath(pathReader, found.group, found.slot)
                } finally {
                    pathReader.close()
                }
                // The slot path is extended with the result of composer.E().
                slots + composer.E()
            } else {
                // With no match the path is empty, but a snapshot is still built with composer.C.
                emptyList()
            }
            CompositionSnapshot(path, composer.C)
        }
        else -> RecordTask(owner, index, payload)()
    }
}
