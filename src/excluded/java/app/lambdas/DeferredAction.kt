/*
 * Bundles many zero-argument actions into one class: three stored values and a kind number, with
 * invoke choosing the branch by kind. Some branches return a value: a RecordItemProvider, a D.v_2,
 * a possibly null rectangle, parser results, a trace list, or true. The rest act only through side
 * effects and then return Unit. Those effects include flags held in a0_2 holders, view-model
 * calls, coroutine launches on a supplied CoroutineScope, the clipboard and an atomic counter. The
 * class keeps no mutable fields, so each call reads state holders at the moment it runs.
 */
package app.lambdas

import U0.o0_2
import V0.W
import Y.b4_2
import Y.c4_2
import Y.j5
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.layout.g0_2
import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.x_2
import androidx.lifecycle.viewModelScope
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.RawDataParser
import com.dalvalor.indexrecord.parser.reddit.RedditParser
import app.observe.HistoricalRecord
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import options.OptionValue
import q.X
import app.content.RegistryLoadContinuation
import registry.RegistryStore
import app.search.MatchedOcrItem
import app.search.MatchedVisualItem
import app.update.LocaleViewModel
import v.I2_2
import app.stats.s3_2
import app.backup.RecordCompareViewModel
import app.backup.SearchViewModel

/**
 * A kind with no case runs the else branch. If the stored values don't match the kind, the call
 * fails with ClassCastException.
 */
class DeferredAction(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : () -> Any? {

    /**
     * extra is dropped; only the three values and kind are kept.
     */
    constructor(first: Any?, second: Any?, third: Any?, extra: Any?, kind: Int) :
        this(first, second, third, kind)

    override fun invoke(): Any? {
        when (kind) {
            // The task is read from first's value on every call, so the provider built here uses
            // the task current at that moment. It is paired with a g0_2 built from the nearest
            // range of the scroll position.
            0 -> {
                val list = (first as x_2<*>).value as CaptureTask
                val listState = second as DownloadState
                val adapter = listState.scrollPosition.nearestRangeState.value as IntRange
                val state = g0_2(adapter, list)
                return RecordItemProvider(
                    listState, list,
                    third as ListItemScope, state
                )
            }
            // third is called on each invoke, and its result must be a Number; it is truncated by
            // toInt.
            1 -> {
                return D.v_2(
                    (first as a0_2<*>).value as Function4<Any?, Any?, Any?, Any?, Unit>,
                    (second as a0_2<*>).value as Function1<Any?, Any>?,
                    ((third as () -> Any?)() as Number).toInt()
                )
            }
            2 -> {
                // Kind 2 swallows one click. If the flag is set, it is cleared and the callback is
                // skipped. Otherwise a non-null record goes to second, and a null record does
                // nothing.
                val clicked = third as a0_2<Boolean>

                if (clicked.value) {
                    clicked.value = false;
                } else {
                    (first as UniversalRecord?)?.let { (second as (UniversalRecord) -> Unit)(it) }
                }
            }
            3 -> {
                val node = first as E.j_2
                val rect = E.j_2.T0(node, second as o0_2?, third as O0.d_2?)
                // Returns null when T0 yields no rectangle. Otherwise the result is the rectangle
                // passed through j with the offset that X0 computes.
                return if (rect != null) {
                    val requester = node.z
                    // y.a_2.c is called with the message when the requester's G matches v.E_2.a.
                    // Execution then continues to the offset computation.
                    if (r1.l_2.a(requester.G, v.E_2.a)) {
                        y.a_2.c("Expected BringIntoViewRequester to not be used before parents are placed.")
                    }
                    // 翻转打包坐标的两个符号位，即对偏移取反
                    rect.j(requester.X0(rect, requester.U0(), 0L) xor 0x8000000080000000uL.toLong())
                } else {
                    null
                }
            }
            4 -> {
                // Kinds 4 and 5 always open at position 0. An empty list is replaced by one
                // holding the matched item's imageUrl, so the callback never receives an empty
                // list.
                val invocationItems = (second as List<*>)

                (first as (Any?, Any?) -> Any?).invoke(
                    invocationItems
                        .ifEmpty { listOf((third as MatchedOcrItem).imageUrl) },

                    0
                )
            }
            5 -> {
                val invocationItems = (second as List<*>)

                (first as (Any?, Any?) -> Any?).invoke(
                    invocationItems
                        .ifEmpty { listOf((third as MatchedVisualItem).imageUrl) },
                    0
                )
            }
            6 -> {
                // When the flag in second is true the end date is cleared, otherwise the start
                // date. The flag in third is set false in both cases.
                if ((second as a0_2<*>).value as Boolean) {
                    (first as SearchViewModel).setEndDate(null)
                } else {
                    (first as SearchViewModel).setStartDate(null)
                }

                (third as a0_2<Boolean>).value = false
            }
            7 -> {
                (third as a0_2<Boolean>).value = false
                (first as (Any?) -> Any?).invoke(second)
            }
            8 -> {
                val loader = third as W

                // Only an f1.n_2 tree reaches the loader. An IllegalArgumentException from
                // loader.a is caught and dropped. An f1.m_2 tree, or any other subtype, does
                // nothing.
                when (val tree = (second as f1.f_2).a as f1.o_2) {
                    is f1.n_2 -> {

                        try {
                            loader.a(
                                tree.a
                            )
                        } catch (e: IllegalArgumentException) {
                        }
                    }

                    is f1.m_2 -> {

                    }
                }
            }
            9 -> {
                // Compares by reference, so an equal but distinct OptionValue still triggers the
                // callback. Passing the same instance does nothing.
                if ((first as OptionValue) !== (second as OptionValue)) {
                    (third as (Any?) -> Any?).invoke(second)
                }
            }
            10 -> {
                // Without install permission only second runs; the download starts once.
                (third as LocaleViewModel).startDownload(first as android.content.Context, second as () -> Any?)
            }
            11 -> {
                val spec = second as X
                val sheet = first as b4_2
                sheet.g = spec
                sheet.h = third as X
            }
            12 -> {
                // The coroutine is launched only if c returns true for c4_2.Expanded. The branch
                // returns true in either case.
                if (
                    (first as b4_2).c.invoke(
                        c4_2.Expanded
                    ) as Boolean
                ) {
                    (second as CoroutineScope).launch(
                        block = Y.M_2(
                            third as b4_2, null
                        )
                    )
                }
                return true
            }
            13 -> {
                // When b() is false, nothing launches and the flag in third stays set.
                if ((first as j5).b()) {
                    (second as CoroutineScope).launch(
                        block = Z.h_2(
                            (first as j5), null
                        )
                    )
                    (third as a0_2<Boolean>).value = false
                }
            }
            14 -> {
                val changes = second as h0.a_2
                val slots = third as g0.g_2
                val composer = first as H_2
                val writer = composer.M
                val previousChanges = writer.b
                // 临时切换变更列表与插槽表，结束后逐层恢复
                try {
                    writer.b = changes
                    val previousSlots = composer.G
                    val previousO3 = composer.o_3
                    val previousV = composer.v
                    // o_3 and v are nulled for the inner step and restored together with G in one
                    // finally block. Each finally runs even when an inner step throws, so the
                    // fields come back innermost first.
                    composer.o_3 = null
                    composer.v = null
                    try {
                        composer.G = slots
                        val previousE = writer.e
                        try {
                            writer.e = false
                            throw NullPointerException()
                        } finally {
                            writer.e = previousE
                        }
                    } finally {
                        composer.G = previousSlots
                        composer.o_3 = previousO3
                        composer.v = previousV
                    }
                } finally {
                    writer.b = previousChanges
                }
            }
            // Returns decodeRawData's result directly.
            15 -> return RedditParser.decodeRawData(
                first as RawData,
                second as String,
                third as Set<*>
            )
            16 -> {
                val selected = second as g0.k_2
                val decodingState = first as g0.b_2?

                decodingState?.let { anchor ->
                    val idx = selected.c(anchor)
                    selected.a(idx - selected.t)
                }

                val t = selected.t
                // key stays null when the list is empty. Otherwise it is the c of the first
                // element.
                var key: Int? = null
                val list = s3_2.a(selected, null, t, null)
                val head = list.firstOrNull() as s0.b_2?
                if (head != null) {
                    key = head.c
                }
                val traceState = third as h0.J_2
                var tail = traceState.k(key)
                // With a key and a non-empty tail, the first tail frame is rebuilt with that key
                // as its third field, keeping its a and b. The rest of the tail is unchanged.
                // Without a key, the tail from k is used as it is.
                if (key != null && tail.isNotEmpty()) {
                    val firstFrame = tail.first() as s0.b_2
                    val rest = tail.drop(1)
                    tail = listOf(s0.b_2(firstFrame.a, firstFrame.b, key)) + rest
                }
                // The result joins list and tail in that order and adds l() of the trace state.
                return s0.a_2(list + tail, traceState.l())
            }
            17 -> {
                (third as a0_2<Boolean>).value = false

                (first as android.content.Context).getSystemService(
                    Context.CLIPBOARD_SERVICE
                ).let {
                    (it as ClipboardManager).setPrimaryClip(
                        ClipData.newPlainText(
                            "GIF", second as String
                        )
                    )

                    Toast.makeText(
                        first as android.content.Context,
                        "GIF 链接已复制", Toast.LENGTH_SHORT
                    ).show()
                }
            }
            18 -> {
                // When second is missing from the list, indexOf gives -1, which becomes 0. For
                // example, second b in [a, b, c] gives 1. A null third runs nothing.
                val invocationItems: List<*> = (first as List<*>)

                (third as ((Any?, Any?) -> Any?)?)?.invoke(
                    invocationItems,
                    invocationItems.indexOf(second as String?).takeIf { idx -> idx >= 0 } ?: 0
                )
            }
            // The job returned by launch is not kept, so it cannot be cancelled from here.
            19 -> (first as CoroutineScope).launch(
                block = RegistryLoadContinuation(
                    second as Map<*, *>,
                    third as RegistryStore, null
                )
            )
            // first is the data and third the string argument, while second is the parser that
            // runs.
            20 -> return (second as RawDataParser).parseChecked(
                first as RawData,
                third as String
            )
            21 -> {
                (first as n0.b_2).a()
                val counter: AtomicInteger = (second as E6.o0_2).o as n0.a_2
                val token = (third as kotlin.jvm.internal.w_2).l

                // 计数器高位标记与当前令牌一致时减一
                do {
                    val current = counter.get()
                } while (!counter.compareAndSet(
                        current,
                        if ((current ushr 27 and 0xf) == token) current - 1 else current
                    )
                )
            }
            22 -> {
                val self: v.D_2 = first as v.D_2
                val requests = self.E

                // Works from the end of the vector. The loop stops when the vector is empty, or
                // when a non-null result from a fails V0, which leaves that request in place.
                // Otherwise the entry at the last index goes through k and its b continuation is
                // resumed with Unit. A null result is resumed the same way.
                while (true) {
                    val queue = requests.a
                    var size = queue.n
                    if (size == 0) {
                        break
                    }
                    if (size == 0) {
                        throw NoSuchElementException("MutableVector is empty.")
                    }
                    size--
                    val request = (queue.l[size] as v.A_2).a.invoke() as z0.c_2?

                    if (request != null && !v.D_2.V0(self, request, 0L, 0L, 3)) {
                        break
                    }

                    val pendingQueue = requests.a
                    (pendingQueue.k(pendingQueue.n - 1) as v.A_2)
                        .b.resumeWith(Result.success(Unit))
                }

                // When F is set, D's result is checked with V0 the same way, and F is cleared only
                // if it passes.
                if (self.F) {
                    val pending = self.D.invoke() as z0.c_2?

                    if (pending != null
                        && v.D_2.V0(self, pending, 0L, 0L, 3)
                    ) {
                        self.F = false
                    }
                }

                val scroller: I2_2 = (second as I2_2)
                // The e field is written only after the queue loop above has finished.
                scroller.e = v.D_2.T0(self, third as v.x_2, 0L)
            }
            else -> {
                // Both records are read from their holders at call time and passed to compare in
                // before, after order.
                val before = (second as a0_2<*>).value as HistoricalRecord
                val after = (third as a0_2<*>).value as HistoricalRecord

                with(
                    receiver = (first as RecordCompareViewModel)
                ) {
                    compare(
                        before,
                        after,
                    )
                }
            }
        }

        // Branches without their own return reach here and yield Unit.
        return Unit
    }
}
