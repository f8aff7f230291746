/*
 * Implements one two-argument function object whose behaviour is chosen by the integer kind fixed
 * at construction; invoke switches on kind, casts both arguments and the captured value to the
 * types that branch expects, and returns either a computed value or Unit. The branches cover grid
 * cell sizing, character search, calls into screen functions with a captured state, a coroutine
 * context consistency check, a zip export of the database, reading labels and titles, comparing
 * two boxes for ordering, building sheet anchors with a target, emitting layout groups, and
 * sorting objects by runtime type. Nothing is shared between branches except the captured value
 * and two values read at the top of every call, so each kind is independent. A wrong argument type
 * for a kind surfaces as a ClassCastException at the first cast.
 */
package app.lambda

import F7.d0_2
import F7.l0_2

import I.R0_2
import I.a0_2
import I.q0_2

import T.E_2
import T.P0_2
import T.x0_2
import T.y0_2

import Y.B2_2
import Y.R3_2
import Y.X2_2
import Y.b4_2
import Y.c4_2
import Y.e4
import Y.y3_2

import Z.L_2

import android.app.RemoteAction
import android.content.Context
import android.view.textclassifier.TextClassification

import androidx.compose.runtime.A0_2
import androidx.compose.runtime.H_2
import androidx.compose.runtime.o0_2

import d0.J_2

import app.indexrecord.dispatch.Q_2

import java.io.BufferedOutputStream
import java.io.OutputStream
import java.util.concurrent.Executors
import java.util.zip.ZipOutputStream

import kotlin.jvm.internal.Ref

import n.N_2
import n.V

import q.X

import v.F_2

import app.stats.RecordComposables
import app.stats.HomeDetailScreen
import app.stats.StorageScreenKt

import z.t0_2
import z.w0_2

import app.concurrent.PoolThreadFactory
import app.database.Database
import app.database.ReadTxCallable
import app.export.ExportTask
import app.export.ExportTaskStats
import app.export.RecordExporter
import app.model.Item
import app.screens.ActionScreenKt
import app.screens.DetailScreenKt
import app.screens.ItemScreenKt
import app.store.DatabaseRef
import app.viewmodel.DetailState
import app.backup.ExportViewModel
import app.viewmodel.HomeDetailState
import app.viewmodel.RecordState
import app.viewmodel.StorageState
import app.viewmodel.SuccessResult

/**
 * Compose-style lambda with a kind tag; invoke dispatches on kind.
 */
class ComposeLambda(
    @JvmField val kind: Int,
    @JvmField val captured: Any?,
) : (Any?, Any?) -> Any? {

    /**
     * The first integer is dropped, so this builds the same object as the primary constructor with
     * the given kind and captured value.
     */
    constructor(ignored: Int, kind: Int, captured: Any?) : this(kind, captured)

    /**
     * Always selects kind 0 and captures the slot, so objects built this way run only the grid
     * cell sizing branch; the first argument is not stored.
     */
    constructor(language: C.a_2, slot: z.f_2) : this(0, slot)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        firstArg: Any?,
        secondArg: Any?,
    ): Any? {
        // Both values are read on every call whatever the kind, but only kinds 23 to 25 and 27 use
        // them: modifier in all four, rowScope only in 24 and 25.
        val rowScope = w0_2.a
        val modifier = t0.n_2.a
        when (kind) {
            0 -> {
                val density = firstArg as r1.c_2
                val constraints = secondArg as r1.a_2
                // The message names an unbounded width; if y.a_2.a returns normally, the sizing
                // below still goes on with Int.MAX_VALUE as the width.
                if (r1.a_2.h(constraints.a) == Int.MAX_VALUE) {
                    y.a_2.a("LazyVerticalGrid's width should be bound by parent.")
                }
                val gridMaxWidth = r1.a_2.h(constraints.a)
                val slot = captured as z.f_2
                // Twice the slot's converted value is taken off the width before splitting, so the
                // three cells share only the width left after that.
                val availableWidth = gridMaxWidth - density.U(slot.a()) * 2
                val baseCellWidth = availableWidth / 3
                // The remainder is spread one pixel at a time over the leading cells; for an
                // available width of 100 the base is 33, the remainder 1, and the widths come out
                // as 34, 33, 33, which add back up to exactly 100.
                val remainingSpace = availableWidth % 3
                val widths = ArrayList<Int>(3)
                for (index in 0 until 3) {
                    widths.add((if (index < remainingSpace) 1 else 0) + baseCellWidth)
                }
                val cellWidths = widths.toIntArray()
                val cellPositions = IntArray(cellWidths.size)
                // cellPositions starts as zeros and is handed to slot.b together with the widths
                // and left-to-right direction; C.t then receives the same two arrays.
                slot.b(
                    density,
                    gridMaxWidth,
                    cellWidths,
                    r1.m_2.Ltr,
                    cellPositions,
                )
                return C.t(cellWidths, cellPositions)
            }
            1 -> {
                // Searches the text from the start index for any of the captured characters,
                // case-sensitively; for text "a,b", the character ',' and start 0 the result is
                // Pair(1, 1), and no match gives null. The second component is always 1, one
                // character.
                val sb = firstArg as CharSequence
                val i = secondArg as Int
                val ch = captured as CharArray
                return sb.indexOfAny(
                    ch, i, false,
                ).let { index ->
                    if (index >= 0) Pair(index, 1) else null
                }
            }
            // Kinds 2 to 6, 8, 10, 11 and 26 share one form: the first argument is cast to H_2,
            // the result of p_2.I(1) is taken as the flags, and both go with the captured value to
            // a single call. Any second argument is ignored.
            2 -> {
                val jVar = firstArg as H_2
                val flags = androidx.compose.runtime.p_2.I(1)
                val chipsState = captured as HomeDetailState
                HomeDetailScreen.Content(chipsState, jVar, flags)
                return Unit
            }
            3 -> {
                val jVar = firstArg as H_2
                val flags = androidx.compose.runtime.p_2.I(1)
                val inputState = captured as StorageState
                StorageScreenKt.StorageScreen(inputState, jVar, flags)
                return Unit
            }
            4 -> {
                val jVar = firstArg as H_2
                val flags = androidx.compose.runtime.p_2.I(1)
                val detailState = captured as () -> Unit
                ActionScreenKt.ActionScreen(detailState, jVar, flags)
                return Unit
            }
            5 -> {
                val jVar = firstArg as H_2
                val flags = androidx.compose.runtime.p_2.I(1)
                val detailState = captured as Item
                ItemScreenKt.ItemScreen(detailState, jVar, flags)
                return Unit
            }
            6 -> {
                val jVar = firstArg as H_2
                val flags = androidx.compose.runtime.p_2.I(1)
                val detailState = captured as DetailState
                DetailScreenKt.DetailScreen(detailState, jVar, flags)
                return Unit
            }
            7 -> {
                // Only the captured value and the second argument decide the result: the Long
                // comes back unchanged when y0_2.a accepts it, otherwise null.
                val sizeArg = firstArg as q0.c_2
                val sizePre = secondArg as Long
                return if (y0_2.a(captured as x0_2, sizePre)) sizePre else null
            }
            8 -> {
                val jVar = firstArg as H_2
                val flags = androidx.compose.runtime.p_2.I(1)
                val zoomState = captured as P0_2
                a0_2.k(zoomState, jVar, flags)
                return Unit
            }
            9 -> {
                val inputScopeArg = firstArg as O0.x_2
                // Only field a of the second argument reaches the captured object's e; the first
                // argument is cast and nothing more.
                val firstValue = (secondArg as z0.b_2).a
                val gestureDetectorState = captured as q0_2
                gestureDetectorState.e(firstValue)
                return Unit
            }
            10 -> {
                val captureStateArg = firstArg as H_2
                val flagsMutable = androidx.compose.runtime.p_2.I(1)
                (captured as R0_2).a(flagsMutable, captureStateArg)
                return Unit
            }
            11 -> {
                val jVar = firstArg as H_2
                val flags = androidx.compose.runtime.p_2.I(1)
                val seekBarState = captured as RecordState
                RecordComposables.RecordContent(seekBarState, jVar, flags)
                return Unit
            }
            12 -> {
                // Has the shape of a fold step over context elements: the Int is a running count,
                // the element's key is looked up in captured.m, and the step returns the new
                // count.
                val prevJob = firstArg as Int
                val childJob = secondArg as W5.f_2
                val purified = childJob.key
                val parentChild = (captured as J7.z_2).m.f(purified)
                return when {
                    // For the element under the key F7.v_2.m, the element is treated as a d0_2 and
                    // compared with the one found under the same key in captured.m.
                    purified === F7.v_2.m -> {
                        var culpritJob: d0_2? = childJob as d0_2
                        val expectedParent = parentChild as d0_2?
                        // walk up through scope coroutines to the job that emitted
                        while (culpritJob != null) {
                            // The walk stops on reaching the expected parent or on any job that is
                            // not a K7.p_2; only K7.p_2 jobs are skipped by stepping to the parent
                            // read through l0_2.m. If childJob already is expectedParent, the loop
                            // stops at once.
                            if (culpritJob === expectedParent || culpritJob !is K7.p_2)
                                break
                            else {
                                culpritJob =
                                    (l0_2.m.get(culpritJob) as F7.o_2?)?.getParent()
                            }
                        }
                        // check throws IllegalStateException with this message when the walk ends
                        // anywhere other than the expected parent, including when it runs out of
                        // parents at null while the expected parent is not null.
                        check(culpritJob === expectedParent) {
                            "Flow invariant is violated:\n" +
                                "\t\tEmission from another coroutine is detected.\n" +
                                "\t\tChild of $culpritJob, expected child of $expectedParent.\n" +
                                "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                                "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                        }
                        // A null expected parent leaves the count unchanged; otherwise the count
                        // grows by one.
                        if (expectedParent != null) prevJob + 1 else prevJob
                    }
                    else -> if (childJob !== parentChild) Int.MIN_VALUE else prevJob + 1
                }
            }
            13 -> {
                val outStream = firstArg as OutputStream
                val progressCb = secondArg as Function2<*, *, *>
                val state: DatabaseRef = (captured as ExportViewModel).databaseRef
                val backend = RecordExporter(state.value as Database)
                val totalPages = Ref.IntRef()
                val mediaFiles = Ref.IntRef()
                val writtenPages = Ref.IntRef()
                val entries = HashSet<Any>()
                // The pool size is the processor count clamped into 2..6, so one core gives 2
                // threads and eight cores give 6; the same number is passed to ExportTask.
                val parallel = Runtime.getRuntime().availableProcessors().coerceIn(2, 6)
                val discipline = PoolThreadFactory(1)
                val ioPool = Executors.newFixedThreadPool(parallel, discipline)
                try {
                    // The buffer is 64 shl 10, that is 65536 bytes. Closing the zip stream at the
                    // end of use also closes the caller's output stream beneath it.
                    ZipOutputStream(
                        BufferedOutputStream(outStream, 64 shl 10),
                    ).use { zipStream ->
                        zipStream.setLevel(1)
                        val callable = ExportTask(
                            backend, progressCb, totalPages, ioPool,
                            parallel, writtenPages, entries,
                            zipStream, mediaFiles,
                        )
                        // The whole export runs inside one read transaction on the box store, so
                        // every record is read within that transaction; an exception from it
                        // escapes after the stream is closed and the pool shut down, and no result
                        // is built.
                        backend.database.boxStore.callInReadTx(ReadTxCallable(3, callable))
                    }
                } finally {
                    // Runs on success and on failure alike, so pool threads never outlive the
                    // export; shutdownNow also interrupts any task still running.
                    ioPool.shutdownNow()
                }
                // The three counters are read only after the zip has been closed and the pool shut
                // down. They go to ExportTaskStats in the order totalPages, mediaFiles,
                // writtenPages.
                val mediaCount = mediaFiles.element
                val ioBytes = writtenPages.element
                val backendBytes = totalPages.element
                return SuccessResult(
                    ExportTaskStats(backendBytes, mediaCount, ioBytes),
                )
            }
            14 -> {
                val jVar = firstArg as H_2
                // Kinds 14 to 16 share one form: X is called with a fixed key, a single value is
                // read from the captured object, p(false) is called, and the value read is
                // returned. X and p(false) always come as a pair around the read.
                jVar.X(666084174)
                val message =
                    (captured as L.d_2).b
                jVar.p(false)
                return message
            }
            15 -> {
                val jVar = firstArg as H_2
                jVar.X(950061013)
                val label =
                    (captured as TextClassification).label.toString()
                jVar.p(false)
                return label
            }
            16 -> {
                val jVar = firstArg as H_2
                jVar.X(-1376593684)
                val title =
                    (captured as RemoteAction).title.toString()
                jVar.p(false)
                return title
            }
            17 -> {
                val offsets = firstArg as E_2
                val reversed = (captured as T.H_2).c
                // Passes the pair 0 and the length of offsets.f.a.a.m to offsets.c, in reverse
                // order when the captured flag c is set; for a length of 5 the call is c(5, 0)
                // when reversed and c(0, 5) otherwise.
                return if (reversed) offsets.c(offsets.f.a.a.m.length, 0)
                else offsets.c(0, offsets.f.a.a.m.length)
            }
            18 -> {
                val scope: O0.x_2 = firstArg as O0.x_2
                val gesture: z0.b_2 = secondArg as z0.b_2
                // a is called on the scope before the value is stored, so its effect comes first;
                // the captured LongRef then keeps only the latest gesture value.
                scope.a()
                val move = gesture.a
                (captured as Ref.LongRef).element = move
                return Unit
            }
            19 -> {
                val textVMArg: K.a_2 = firstArg as K.a_2
                val ctx: Context = secondArg as Context
                (captured as T.s0_2).let { state ->
                    val ti: Pair<*, *>? = state.e()
                    val timeline: f1.h_2? = ti?.let { it.first as f1.h_2 }
                    val thinking: Q_2? = ti?.let { it.second as Q_2 }
                    T.D_2.a(
                        textVMArg, ctx, false,
                        timeline, thinking, state.F,
                        C.l_2(state, 22, ctx),
                    )
                }
                return Unit
            }
            20 -> {
                val painterArgs: T.s_2 = firstArg as T.s_2
                val placeholders: T.s_2 = secondArg as T.s_2
                // Returns a comparison of two boxes, -1, 0 or 1 from Float.compareTo; each box
                // comes from c() of an argument and is placed through sFR.g, while a null
                // coordinate gives an empty box at the origin.
                val pCoord = painterArgs.c()
                val tPainterCoord = placeholders.c()
                val sFR: S0.v_2 = captured as S0.v_2
                var tPainterPos = 0L
                val pPos: Long
                val pVisible: Long
                // bottom-right corner packed as (x shl 32) or y
                if (pCoord != null) {
                    pPos = sFR.g(pCoord, 0L)
                    val px = java.lang.Float.intBitsToFloat(
                        (pPos shr 32).toInt(),
                    ) + (pCoord.R() shr 32).toInt()
                    val py = java.lang.Float.intBitsToFloat(
                        (pPos and 0xFFFFFFFFL).toInt(),
                    )
                    // The corner is packed back into one Long with the same layout as the
                    // position: x bits shifted high, y bits masked into the low half.
                    pVisible = (java.lang.Float.floatToRawIntBits(px).toLong() shl 32) or
                        (java.lang.Float.floatToRawIntBits(
                            py + (pCoord.R() and 0xFFFFFFFFL).toInt(),
                        ).toLong() and 0xFFFFFFFFL)
                } else {
                    pVisible = 0L
                    pPos = 0L
                }
                val tPainterVisible: Long
                if (tPainterCoord != null) {
                    tPainterPos = sFR.g(tPainterCoord, 0L)
                    val px = java.lang.Float.intBitsToFloat(
                        (tPainterPos shr 32).toInt(),
                    ) + (tPainterCoord.R() shr 32).toInt()
                    val py = java.lang.Float.intBitsToFloat(
                        (tPainterPos and 0xFFFFFFFFL).toInt(),
                    ) + (tPainterCoord.R() and 0xFFFFFFFFL).toInt()
                    tPainterVisible = (java.lang.Float.floatToRawIntBits(px).toLong() shl 32) or
                        (java.lang.Float.floatToRawIntBits(py).toLong() and 0xFFFFFFFFL)
                } else {
                    tPainterVisible = 0L
                }
                val pBottom = java.lang.Float.intBitsToFloat((pVisible and 0xFFFFFFFFL).toInt())
                val pTop = java.lang.Float.intBitsToFloat((pPos and 0xFFFFFFFFL).toInt())
                val pHeight = pBottom - pTop
                val pRight = java.lang.Float.intBitsToFloat((pVisible shr 32).toInt())
                val pLeft = java.lang.Float.intBitsToFloat((pPos shr 32).toInt())
                val pWidth = pRight - pLeft
                val tBottom = java.lang.Float.intBitsToFloat((tPainterVisible and 0xFFFFFFFFL).toInt())
                val tTop = java.lang.Float.intBitsToFloat((tPainterPos and 0xFFFFFFFFL).toInt())
                val tHeight = tBottom - tTop
                val tRight = java.lang.Float.intBitsToFloat((tPainterVisible shr 32).toInt())
                val tLeft = java.lang.Float.intBitsToFloat((tPainterPos shr 32).toInt())
                val tWidth = tRight - tLeft
                // Despite the names, intersectTop is the vertical overlap of the two boxes and
                // intersectLeft the horizontal overlap, each clamped at zero.
                val intersectTop =
                    maxOf(0.0f, minOf(pBottom, tBottom) - maxOf(pTop, tTop))
                val intersectLeft =
                    maxOf(0.0f, minOf(pRight, tRight) - maxOf(pLeft, tLeft))
                // same row but not overlapping horizontally: order by x, otherwise by y
                val distPainter =
                    if ((intersectTop >= pHeight * 0.5f || intersectTop >= tHeight * 0.5f) &&
                        (intersectLeft < pWidth * 0.5f && intersectLeft < tWidth * 0.5f)
                    ) {
                        pLeft.compareTo(tLeft)
                    } else {
                        pTop.compareTo(tTop)
                    }
                return distPainter
            }
            21 -> {
                val layoutSize = firstArg as r1.l_2
                val maxHeight = r1.a_2.g((secondArg as r1.a_2).a).toFloat()
                // Only the low 32 bits of layoutSize.a are used as the sheet height.
                val sheetHeight = (layoutSize.a and 0xFFFFFFFFL).toInt().toFloat()
                val anchors = i3.e_2(20, 0.toByte())
                var target = c4_2.Hidden
                // The Hidden anchor is always present, at the full height g gives for the
                // constraints.
                anchors.E(target, maxHeight)
                val stripWidth = captured as b4_2
                val partial = c4_2.PartiallyExpanded
                val hasPartial = stripWidth.a.contains(partial)
                val skipHalf = stripWidth.d
                // Example with max 1000: a sheet of 800 without the flag d puts the partial anchor
                // at 500 and Expanded at 200; with d set and a sheet of 300 both partial and
                // Expanded land at 700.
                if (hasPartial && (skipHalf || sheetHeight > maxHeight / 2.0f)) {
                    anchors.E(
                        partial,
                        maxHeight - (if (skipHalf) minOf(maxHeight / 2.0f, sheetHeight) else maxHeight / 2.0f),
                    )
                }
                // A zero sheet height adds no Expanded anchor, leaving Hidden and perhaps the
                // partial anchor.
                if (sheetHeight != 0.0f) {
                    anchors.E(c4_2.Expanded, maxOf(0.0f, maxHeight - sheetHeight))
                }
                val keys = anchors.m as ArrayList<*>
                val positions = anchors.n as FloatArray
                val size = keys.size
                // The position array is cut to the number of keys so the new anchor set has
                // exactly one position per key.
                val trimmed = positions.copyOfRange(0, size)
                val newAnchors = F_2(keys, trimmed)
                // The current value's ordinal picks the target: 0 keeps Hidden, 1 moves to
                // Expanded when that anchor exists, 2 prefers the partial anchor and falls back to
                // Expanded, and any other ordinal throws.
                when ((stripWidth.e.value as c4_2).ordinal) {
                    0 -> {}
                    1 -> {
                        if (newAnchors.c(c4_2.Expanded)) {
                            target = c4_2.Expanded
                        }
                    }
                    2 -> {
                        var keptExpanded = false
                        if (skipHalf) {
                            val current = stripWidth.f.f()
                            if (current.c(partial)) {
                                val expanded = c4_2.Expanded
                                // With d set, Expanded is kept when the previous anchors put
                                // partial and Expanded at the same position and Expanded still
                                // exists, so a sheet already at that shared spot is not moved to
                                // partial.
                                if (current.c(expanded) && current.f(partial) == current.f(expanded) &&
                                    newAnchors.c(expanded)
                                ) {
                                    target = expanded
                                    keptExpanded = true
                                }
                            }
                        }
                        // If neither anchor exists the target stays Hidden.
                        if (!keptExpanded) {
                            if (newAnchors.c(partial)) {
                                target = partial
                            } else if (newAnchors.c(c4_2.Expanded)) {
                                target = c4_2.Expanded
                            }
                        }
                    }
                    else -> throw A4.e_2(0)
                }
                return Pair(newAnchors, target)
            }
            22 -> {
                val xState = firstArg as r1.l_2
                val bottomController = secondArg as r1.l_2
                // The captured value is returned as it is, whatever sizes are passed.
                return captured as X
            }
            23 -> {
                val jVar = firstArg as H_2
                val mod = secondArg as Int
                // The int's low bit and whether its low two bits differ from 2 go to O; for 2 the
                // call is O(0, false), for 3 O(1, true), and a false result sends the branch to
                // R() with nothing emitted.
                if (jVar.O(mod and 1, (mod and 3) != 2)) {
                    val lang = Z.C_2.l(2131624223, jVar)
                    val vmArg = captured as B6.b_2
                    val col = z.y0_2.p(
                        vmArg.n as t0.q_2, Y.i.a, 0.0f,
                        Y.i.b, 10,
                    )
                    // The value built from lang is rebuilt and stored through i0 when f(lang) is
                    // true or L() returns the sentinel j_2.a; otherwise the stored value is
                    // reused, so the same lang keeps the same object across calls.
                    val keep = jVar.f(lang)
                    val colVal = jVar.L()
                    val colMut = if (keep ||
                        colVal === androidx.compose.runtime.j_2.a
                    ) {
                        I5.g_2(lang, 11)
                            .also { jVar.i0(it) }
                    } else {
                        colVal
                    }
                    val rpl = col.d(
                        c1.p_2.b(
                            modifier, false,
                            colMut as Function1<*, *>,
                        ),
                    )
                    val preset = z.p_2.d(t0.b_2.l, true)
                    val data = java.lang.Long.hashCode(jVar.T)
                    val compose = jVar.l()
                    val nowPad = t0.a_2.d(jVar, rpl)
                    val descEmit = U0.g_2.b
                    // Kinds 23 to 25 repeat one sequence: b0, then k or l0 depending on S, then G
                    // with f, e and g, C with h, G with d, the content call, and p(true). Keeping
                    // this order the same in all three keeps each kind matched with its p(true).
                    jVar.b0()
                    if (jVar.S) {
                        jVar.k(descEmit)
                    } else {
                        jVar.l0()
                    }
                    androidx.compose.runtime.p_2.G(jVar, U0.g_2.f, preset)
                    androidx.compose.runtime.p_2.G(jVar, U0.g_2.e, compose)
                    androidx.compose.runtime.p_2.G(jVar, U0.g_2.g, data)
                    androidx.compose.runtime.p_2.C(jVar, U0.g_2.h)
                    androidx.compose.runtime.p_2.G(jVar, U0.g_2.d, nowPad)
                    (vmArg.p as n0.d_2).invoke(jVar, 0)
                    jVar.p(true)
                } else {
                    jVar.R()
                }
                return Unit
            }
            24 -> {
                val idxArg: H_2 = firstArg as H_2
                val modMask = secondArg as Int
                if (idxArg.O(
                        modMask and 1,
                        (modMask and 3) != 2,
                    )
                ) {
                    // Full-width modifier chained with the captured value's e and a 16 passed
                    // through A5.k_2 before the group starts.
                    val lang = z.y0_2.d(modifier, 1.0f)
                    val captured1 = captured as Y.Y2_2
                    val colBias = c1.p_2.b(
                        z.y0_2.b(z.c_2.I(lang, captured1.e), 0.0f, X2_2.a, 1),
                        false,
                        A5.k_2(16),
                    )
                    val arrangement = z.j_2.a
                    val colLayout = t0_2.a(
                        z.j_2.g(X2_2.b),
                        t0.b_2.v, idxArg,
                        54,
                    )
                    val compose2Key =
                        java.lang.Long.hashCode(idxArg.T)
                    val compose2CBresult = idxArg.l()
                    val compose2Del = t0.a_2.d(idxArg, colBias)
                    val createRxBatch = U0.g_2.b
                    idxArg.b0()
                    if (idxArg.S) {
                        idxArg.k(createRxBatch)
                    } else {
                        idxArg.l0()
                    }
                    androidx.compose.runtime.p_2.G(idxArg, U0.g_2.f, colLayout)
                    androidx.compose.runtime.p_2.G(idxArg, U0.g_2.e, compose2CBresult)
                    androidx.compose.runtime.p_2.G(idxArg, U0.g_2.g, compose2Key)
                    androidx.compose.runtime.p_2.C(idxArg, U0.g_2.h)
                    androidx.compose.runtime.p_2.G(idxArg, U0.g_2.d, compose2Del)
                    // The captured f content receives rowScope and the H_2 value with a fixed 6 as
                    // its int argument.
                    val executeDomSlot = 6
                    captured1.f.i(
                        rowScope,
                        idxArg, executeDomSlot,
                    )
                    idxArg.p(true)
                } else {
                    idxArg.R()
                }
                return Unit
            }
            25 -> {
                val idxArg: H_2 = firstArg as H_2
                val modMask = secondArg as Int
                // Same test as kind 24 with the branches swapped: a false O result calls R() and
                // emits nothing.
                if (!idxArg.O(
                        modMask and 1,
                        (modMask and 3) != 2,
                    )
                ) {
                    idxArg.R()
                } else {
                    val captured1 = captured as e4
                    val colBias = t0_2.a(
                        z.j_2.b,
                        t0.b_2.v, idxArg,
                        54,
                    )
                    val newKey = java.lang.Long.hashCode(
                        idxArg.T,
                    )
                    val compose2CBresult = idxArg.l()
                    // This variant passes the plain modifier from the top of invoke to t0.a_2.d,
                    // with no chain added.
                    val colLayout = t0.a_2.d(idxArg, modifier)
                    val createRxBatch = U0.g_2.b
                    idxArg.b0()
                    if (idxArg.S) {
                        idxArg.k(createRxBatch)
                    } else {
                        idxArg.l0()
                    }
                    androidx.compose.runtime.p_2.G(idxArg, U0.g_2.f, colBias)
                    androidx.compose.runtime.p_2.G(idxArg, U0.g_2.e, compose2CBresult)
                    androidx.compose.runtime.p_2.G(idxArg, U0.g_2.g, newKey)
                    androidx.compose.runtime.p_2.C(idxArg, U0.g_2.h)
                    androidx.compose.runtime.p_2.G(idxArg, U0.g_2.d, colLayout)
                    val executeDomSlot = 6
                    captured1.f.i(
                        rowScope,
                        idxArg, executeDomSlot,
                    )
                    idxArg.p(true)
                }
                return Unit
            }
            26 -> {
                val jVar = firstArg as H_2
                val flags = androidx.compose.runtime.p_2.I(1)
                val baseDatePickerState = captured as B2_2
                // As in kind 10, the flags come first and the H_2 value second.
                baseDatePickerState.a(flags, jVar)
                return Unit
            }
            27 -> {
                val jVar = firstArg as H_2
                val flags = secondArg as Int
                if (jVar.O(flags and 1, (flags and 3) != 2)) {
                    val color = J_2.d
                    // R3_2.a(color, jVar) is called twice, once for composeColor and again inside
                    // the background call.
                    val composeColor = R3_2.a(color, jVar)
                    // The modifier is tagged with the fixed string "indicatorRipple" through
                    // S0.y_2.l before the background is applied.
                    val sliderBackground = x0.g_2.b(
                        S0.y_2.l(modifier, "indicatorRipple"),
                        R3_2.a(color, jVar),
                    )
                    val newInteractions = y3_2.a(
                        false, 0.0f, 0L,
                        composeColor, 247,
                    )
                    val actionTransform = s.q0_2.a(
                        sliderBackground,
                        captured as L_2,
                        newInteractions,
                    )
                    z.p_2.a(actionTransform, jVar, 0)
                } else {
                    jVar.R()
                }
                return Unit
            }
            28 -> {
                // The type tests are not exclusive: a value that is an f_2, an A0_2 and an o0_2 at
                // once goes through all three blocks in this order. Only the second argument is
                // read.
                val snaps = captured as n0.j_2
                if (secondArg is androidx.compose.runtime.f_2) {
                    // The N_2 in snaps.h is created on first use and stored back, so later values
                    // are added to the same object.
                    var prior = snaps.h as N_2?
                    if (prior == null) {
                        val emptySet = V.a
                        prior = N_2()
                        snaps.h = prior
                    }
                    prior.j(secondArg)
                    (snaps.e as e0.e_2).b(secondArg)
                }
                if (secondArg is A0_2) {
                    snaps.e(secondArg)
                }
                if (secondArg is o0_2) {
                    secondArg.d()
                }
                return Unit
            }
            else -> {
                // Reached for any kind outside 0..28, including negative kinds; a true O result
                // throws NullPointerException, otherwise R() is called and Unit returned.
                val jVar = firstArg as H_2
                val mod = secondArg as Int
                if (jVar.O(mod and 1, (mod and 3) != 2)) {
                    throw NullPointerException()
                }
                jVar.R()
                return Unit
            }
        }
    }
}
