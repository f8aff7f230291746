/*
 * Implements one FlowCollector whose emit behaviour is chosen by the integer tag, with target and
 * payload as untyped slots that each branch casts to what it needs. The branches skip the first
 * value, stop at the first match, send START once, filter record lists, wrap task results, and
 * track interaction values to drive state, haptics and animation launches. Any state that lasts
 * between emissions lives in the objects passed in as target or payload, such as Ref holders,
 * lists, maps and state objects, and not in the collector itself. The suppressions allow the
 * unchecked casts and the use of the coroutine library's internal AbortFlowException.
 */
@file:Suppress("UNCHECKED_CAST", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.compose.list

import I.f0_2
import T.i0_2
import Z.L_2
import android.os.Build
import androidx.compose.runtime.a0_2
import app.haptic.HapticHelper
import app.metadata.RecordFilter
import app.metadata.RecordSources
import app.sync2.RecordTask
import com.dalvalor.indexrecord.data.model.UniversalRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.launch
import q.q0_2
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

/**
 * 按 [tag] 分派处理逻辑的 FlowCollector
 */
class TaggedFlowCollector(
    val target: Any?,
    val tag: Int,
    val payload: Any?,
) : FlowCollector<Any?> {
    /**
     * Builds tag 4: the downstream collector goes into target and the action into payload, so each
     * value runs the action and is then forwarded.
     */
    constructor(downstream: FlowCollector<Any?>, action: suspend (Any?) -> Unit) : this(
        downstream,
        4,
        action,
    )

    /**
     * Builds tag 3: the predicate goes into target and the result holder into payload, so the
     * first value that passes is stored and collection is aborted.
     */
    constructor(predicate: suspend (Any?) -> Boolean, result: Ref.ObjectRef<Any?>) : this(
        predicate,
        3,
        result,
    )

    /**
     * Used by tag 5. It needs a Ref.BooleanRef in target and a FlowCollector in payload. With
     * counts 0, 1, 2, 0, 1 it sends START only at the first 1, because the flag is never reset.
     */
    suspend fun startFlow(currTime: Int) {
        if (currTime > 0) {
            val get: Ref.BooleanRef = target as Ref.BooleanRef
            // 确保仅发射 START 一次
            if (!(get.element)) {
                get.element = true
                val emit: FlowCollector<Any?> = payload as FlowCollector<Any?>
                emit.emit(SharingCommand.START)
            }
        }
    }

    /**
     * Each branch casts value, target and payload to fixed types, so building a collector with the
     * wrong objects for its tag fails with ClassCastException on the first emission.
     */
    override suspend fun emit(value: Any?) {
        when (tag) {
            0 -> {
                // Tag 0 reacts only to true values, and only while the Boolean held in the payload
                // state is false.
                val it: Boolean = value as Boolean
                if (it) {
                    val get: a0_2 = payload as a0_2
                    val e: Boolean = get.value as Boolean
                    var canTriggered: Boolean = e
                    if (!canTriggered) {
                        val f: HapticHelper = target as HapticHelper
                        // On SDK levels below 34 nothing happens even when the other conditions
                        // hold.
                        if (Build.VERSION.SDK_INT >= 34) {
                            f.view.performHapticFeedback(23, 1)
                        }
                    }
                }
            }

            1 -> {
                // Tag 1 first hands the value to pass, using a for three types and j with the
                // value's a field for the others. It then rebuilds a bit mask from pass's current
                // contents and passes it to endOfRecord.b.g.
                val interaction: x.i = value as x.i
                val pass: n.I_2 = target as n.I_2
                when (interaction) {
                    is x.g_2,
                    is x.d_2,
                    is x.m_2 -> pass.a(interaction)

                    is x.h_2 -> {
                        pass.j(interaction.a)
                    }

                    is x.e_2 -> {
                        pass.j(interaction.a)
                    }

                    is x.n_2 -> {
                        pass.j(interaction.a)
                    }

                    is x.l_2 -> {
                        pass.j(interaction.a)
                    }
                }
                val endOfRecord: f0_2 = payload as f0_2
                // The mask starts at zero each time, so a bit drops as soon as its last matching
                // entry leaves pass.
                var state: Int = 0
                // 遍历当前交互，汇总状态位
                val d: n.I_2 = pass
                val content = d.a
                val min: Int = 0
                // Only the first b entries of content are scanned, not the whole array. Example:
                // one x.d_2 and one x.m_2 present gives 1 or 4, which is 5.
                val max: Int = d.b
                for (i in min until max) {
                    val obtain: x.i = content[i] as x.i
                    when (obtain) {
                        is x.g_2 -> {
                            state = state or 2
                        }

                        is x.d_2 -> {
                            state = state or 1
                        }

                        is x.m_2 -> {
                            state = state or 4
                        }
                    }
                }
                endOfRecord.b.g(state)
            }

            2 -> {
                // Tag 2 drops values until the counter reaches 1. From 0 with A, B, C, A raises it
                // to 1 and is dropped, then B and C are forwarded. The counter stops changing at
                // 1, and a counter that starts at 1 or above drops nothing.
                val e: Ref.IntRef = target as Ref.IntRef
                val limit: Int = e.element
                // 已跳过 1 个值，之后的值转发给下游
                if (limit >= 1) {
                    val sink: FlowCollector<Any?> = payload as FlowCollector<Any?>
                    sink.emit(value)
                } else {
                    // 计数并丢弃该值
                    e.element = limit + 1
                }
            }

            3 -> {
                // 上游遍历到满足条件的值则结束收集
                val invoke: Boolean = (target as suspend (Any?) -> Boolean).invoke(value)
                // The value is stored in the holder before the throw, so the caller that catches
                // the abort can read it. The collector itself is passed as the exception's owner.
                val shouldBreak: Boolean = invoke
                if (shouldBreak) {
                    val get: Ref.ObjectRef<Any?> = payload as Ref.ObjectRef<Any?>
                    get.element = value
                    // 中止上游收集
                    throw AbortFlowException(this)
                }
            }

            4 -> {
                // The action finishes before the value is forwarded. If it throws, the value is
                // not sent downstream.
                val action: suspend (Any?) -> Unit = payload as suspend (Any?) -> Unit
                action.invoke(value)
                val sink: FlowCollector<Any?> = target as FlowCollector<Any?>
                sink.emit(value)
            }

            // Non-integer numbers are truncated by toInt, so 2.7 counts as 2.
            5 -> startFlow((value as Number).toInt())

            6 -> {
                // Tag 6 compares target's current z0.b_2 with the incoming one. The
                // 0x7fffffff7fffffff mask clears the sign bit of both 32-bit halves before the
                // check, and only the low halves are compared as floats.
                val sink: z0.b_2 = value as z0.b_2
                val offset: Long = sink.a
                val get: q.c_2 = target as q.c_2
                // 9205357640488583168L 为两个分量均为 NaN 的未指定值；两者均已指定且低 32 位不同时另起协程
                if (((get.d() as z0.b_2).a and 0x7fffffff7fffffffL) != 9205357640488583168L &&
                    (offset and 0x7fffffff7fffffffL) != 9205357640488583168L &&
                    Float.fromBits(((get.d() as z0.b_2).a and 0xffffffffL).toInt()) !=
                    Float.fromBits((offset and 0xffffffffL).toInt())
                ) {
                    val accept: CoroutineScope = payload as CoroutineScope
                    accept.launch(block = i0_2(get, offset, null) as suspend CoroutineScope.() -> Unit)
                } else {
                    // This path is also taken when the low halves are equal as floats, even if the
                    // high halves differ. 0.0f and -0.0f count as equal here.
                    get.f(z0.b_2(offset))
                }
            }

            7 -> {
                // Tag 7 shifts x.m_2 values and keeps each original in compose.b, so a later x.l_2
                // or x.n_2 can be rebuilt around the shifted one.
                val upstream: x.i = value as x.i
                val compose: L_2 = payload as L_2
                var result: x.i = upstream
                when (upstream) {
                    is x.m_2 -> {
                        // 按当前偏移平移按下位置，并记下原始 Press 以便 Release/Cancel 时替换
                        val modeState: z0.b_2 = ((compose.a.invoke()) as z0.b_2)
                        val press: x.m_2 = x.m_2(z0.b_2.e(upstream.a, modeState.a))
                        compose.b.put(upstream, press)
                        result = press
                    }

                    is x.l_2 -> {
                        // remove consumes the stored entry, so a second x.l_2 for the same
                        // original, or one with no stored entry, passes on unchanged.
                        val pass: x.m_2? = compose.b.remove(upstream.a) as x.m_2?
                        if (pass != null) {
                            result = x.l_2(pass)
                        }
                    }

                    is x.n_2 -> {
                        val pass: x.m_2? = compose.b.remove(upstream.a) as x.m_2?
                        if (pass != null) {
                            result = x.n_2(pass)
                        }
                    }
                }
                // Every value is forwarded, including types not handled above.
                val sink: FlowCollector<Any?> = target as FlowCollector<Any?>
                sink.emit(result)
            }

            8 -> {
                // Tag 8 first routes x.o_2 values to T0 or H.a depending on G. It then keeps list
                // J, adding for x.g_2, x.d_2 and x.b_2 and removing the value's a for x.h_2,
                // x.e_2, x.c_2 and x.a_2, and reacts to changes in J's last entry.
                val sink: x.i = value as x.i
                val appIndex: b0.a_2 = target as b0.a_2
                if (sink is x.o_2) {
                    if (appIndex.G) {
                        appIndex.T0(sink)
                    } else {
                        appIndex.H.a(sink)
                    }
                }
                appIndex.M.value
                val orientation = appIndex.J
                when (sink) {
                    is x.g_2 -> {
                        orientation.add(sink)
                    }

                    is x.h_2 -> {
                        orientation.remove(sink.a)
                    }

                    is x.d_2 -> {
                        orientation.add(sink)
                        appIndex.M.value = true
                    }

                    is x.e_2 -> {
                        orientation.remove(sink.a)
                        // 列表中已无 x.d_2 时才复位状态
                        var predicate: Boolean = true
                        // Example: with J holding d1 and d2, an x.e_2 for d1 leaves d2 in place,
                        // so M stays true.
                        val size: Int = orientation.size
                        for (i in 0 until size) {
                            if (orientation[i] as x.i is x.d_2) {
                                predicate = false
                                break
                            }
                        }
                        if (predicate) {
                            appIndex.M.value = false
                        }
                    }

                    is x.b_2 -> {
                        orientation.add(sink)
                    }

                    is x.c_2 -> {
                        orientation.remove(sink.a)
                    }

                    is x.a_2 -> {
                        orientation.remove(sink.a)
                    }

                    else -> {
                        // Other types leave J alone and skip the animation step below.
                        return
                    }
                }

                val last: x.i? = orientation.lastOrNull() as x.i?
                val modeState: b0.s_2 = appIndex.D.invoke() as b0.s_2

                // 最后一个交互变化时启动对应动画
                if (appIndex.K != last) {
                    val scope: CoroutineScope = payload as CoroutineScope
                    if (last != null) {
                        // f stays 0 unless the matching field of modeState is of the expected
                        // type: 0.08 for x.g_2, 0.1 for x.d_2 and 0.16 for x.b_2.
                        var f: Float = 0.0f
                        if (last is x.g_2) {
                            if (modeState.c is b0.p_2) {
                                f = 0.08f
                            }
                        } else if (last is x.d_2) {
                            if (modeState.b is b0.n_2) {
                                f = 0.1f
                            }
                        } else if (last is x.b_2) {
                            if (modeState.d is b0.l_2) {
                                f = 0.16f
                            }
                        }
                        // x.g_2 keeps the default b0.e_2.a spec, while x.d_2 and x.b_2 use
                        // q0_2(45, 0, q.y_2.c).
                        var spec: q0_2 = b0.e_2.a
                        if (last !is x.g_2) {
                            if (last is x.d_2) {
                                spec = q0_2(45, 0, q.y_2.c)
                            } else if (last is x.b_2) {
                                spec = q0_2(45, 0, q.y_2.c)
                            }
                        }
                        scope.launch(
                            block = b0.g_2(appIndex, f, spec, null) as suspend CoroutineScope.() -> Unit
                        )
                    } else {
                        // A null last entry means J is now empty. The spec used on exit depends on
                        // the previous last entry, K.
                        val previous: x.i? = appIndex.K
                        val spec: q0_2 =
                            if (previous !is x.g_2 && previous !is x.d_2 && previous is x.b_2) {
                                q0_2(150, 0, q.y_2.c)
                            } else {
                                b0.e_2.a
                            }
                        scope.launch(block = b0.h_2(appIndex, spec, null) as suspend CoroutineScope.() -> Unit)
                    }
                    // b0.i is launched on every change of the last entry, whether it is now null
                    // or not. K is updated only after all launches are queued.
                    scope.launch(block = b0.i(appIndex, null) as suspend CoroutineScope.() -> Unit)
                    appIndex.K = last
                }
            }

            9 -> {
                // Tag 9 filters a record list with the RecordFilter held in payload and always
                // emits a new list, which is empty for empty input.
                val isCustomFilter: List<UniversalRecord> = value as List<UniversalRecord>
                val element: RecordFilter = payload as RecordFilter
                val startDate: Long? = element.startDate
                val endDate: Long? = element.endDate
                val filterCompress: Set<String> = element.platforms
                val filterEncrypt: Set<String> = element.recordTypes
                // 是否有筛选
                val hasFilters: Boolean = startDate != null || endDate != null ||
                    filterCompress.isNotEmpty() ||
                    filterEncrypt.isNotEmpty()
                val destination: ArrayList<UniversalRecord> = ArrayList()
                for (it in isCustomFilter) {
                    // The platform-to-type table is used only when no filter is set. A platform
                    // missing from it maps to an empty list, so its records are dropped.
                    if (!hasFilters) {
                        // 无筛选时只保留映射表中该平台对应的类型
                        val isRecordTypeMatch: List<String> =
                            RecordSources.recordTypesByPlatform[it.platform] ?: emptyList()
                        if (!isRecordTypeMatch.contains(it.recordType)) {
                            continue
                        }
                    }
                    // Both date bounds are inclusive. With start 100 and end 200, times 100 and
                    // 200 are kept, while 99 and 201 are dropped.
                    if (startDate != null && it.captureTime < startDate) {
                        continue
                    }
                    if (endDate != null && it.captureTime > endDate) {
                        continue
                    }
                    if (filterCompress.isNotEmpty() && !filterCompress.contains(it.platform)) {
                        continue
                    }
                    // Type filters are matched against the key built from platform and type, not
                    // against the raw recordType.
                    if (filterEncrypt.isNotEmpty() &&
                        !filterEncrypt.contains(RecordSources.toKey(it.platform, it.recordType))
                    ) {
                        continue
                    }
                    destination.add(it)
                }
                val sink: FlowCollector<Any?> = target as FlowCollector<Any?>
                sink.emit(destination)
            }

            10 -> {
                // Tag 10 ignores the upstream value and runs the task again on each emission. Only
                // Exception subclasses are wrapped, so Errors propagate. This
                // CancellationException is the class that coroutine cancellation uses on the JVM.
                val get: FlowCollector<Any?> = target as FlowCollector<Any?>
                // 异常包装为 Result，取消异常继续抛出
                val x: Result<Any?> = try {
                    Result.success((payload as RecordTask).invoke())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Result.failure(e)
                }
                get.emit(x)
            }

            else -> {
                // Any other tag adds x.d_2 values to the target list and removes the value's a for
                // x.e_2. The payload is set to true while the list is not empty. A duplicate add
                // stores two entries, and each remove drops only one of them.
                val upstream: x.i = value as x.i
                val get: ArrayList<Any?> = target as ArrayList<Any?>
                when (upstream) {
                    is x.d_2 -> {
                        get.add(upstream)
                    }

                    is x.e_2 -> {
                        get.remove(upstream.a)
                    }
                }
                val pass: a0_2 = payload as a0_2
                val empty: Boolean = get.isEmpty()
                pass.value = empty.not()
            }
        }
    }
}
