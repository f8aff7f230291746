/*
 * Runs one of five callbacks from a single class, with the branch chosen by an id that is fixed at
 * construction. The six captured values are stored untyped and cast back inside the branch that
 * reads them, so the id, the constructor and the argument positions must agree, or invoke fails
 * with a cast exception. Branch 1 and the placement branch write to or read mutable Ref holders
 * supplied by the caller. Branch 3 keeps its built path and last stroke width in Ref holders
 * between calls, so one instance can be reused across draws without rebuilding the path.
 */
package app.download.ui

import android.util.Pair
import androidx.compose.runtime.L0_2
import androidx.compose.runtime.a0_2
import app.capture.DefaultRecordMergeStrategy
import app.capture.Outcome
import app.capture.RecordBackup
import app.capture.RecordMerger
import app.capture.RecordStore
import app.content.PlayerDisposeResult
import app.content.PlayerLifecycleObserver
import app.content.VideoPlayerListener
import app.lambdas.IndexContentTypeLambda
import app.lambdas.IndexKeyLambda
import app.lambdas.KeyLambda
import app.backup.RecordHistoryViewModel
import app.backup.SearchUiState
import app.backup.SearchViewModel
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.decodeSnapshotRecord
import com.dalvalor.indexrecord.data.model.identity
import h2.U
import h2.W
import h2.b0_2
import java.io.Serializable
import java.util.Random
import kotlin.jvm.internal.Ref
import q2.V
import q2.Z_2
import S0.Q_2
import S0.h0_2
import S0.i0_2
import V0.R0_2
import app.stats.y3_2

/**
 * 合并的单参 lambda，按 id 分派：0 搜索结果列表的 items，1 导入一行备份快照，
 * 2 播放器的 DisposableEffect，3 圆角描边的绘制，其余为子项摆放。
 */
internal class RecordListLambda : (Any?) -> Any? {
    /**
     * Chooses the branch in invoke and is never reassigned, so each instance always runs the same
     * branch.
     */
    val id: Int
    /**
     * The meaning of these fields depends on id: for example, state holds the search UI state for
     * 0, the backup for 1, a holder wrapper for 3 and the placeable array for other ids.
     */
    val state: Any?
    val viewModel: Any?
    val uri: Any?
    val item: Any?
    val file: Any?
    val box: Any?

    constructor(
        state: a0_2,
        uri: R0_2?,
        item: SearchViewModel,
        file: RecordHistoryViewModel,
        viewModel: a0_2,
        box: L0_2
    ) {
        // Fixed to branch 0, whose branch reads state and viewModel as a0_2, uri as a nullable
        // R0_2, and box as L0_2.
        this.id = 0
        this.state = state
        this.uri = uri
        this.item = item
        this.file = file
        this.viewModel = viewModel
        this.box = box
    }

    /**
     * Fixed to branch 2, where uri holds the lifecycle owner, item the player object and file the
     * media address string.
     */
    constructor(
        uri: androidx.lifecycle.u_2,
        item: h2.n_2,
        file: String,
        state: a0_2,
        viewModel: a0_2,
        box: a0_2
    ) {
        this.id = 2
        this.uri = uri
        this.item = item
        this.file = file
        this.state = state
        this.viewModel = viewModel
        this.box = box
    }

    /**
     * The caller supplies the id, and each argument goes straight into the field of the same name,
     * so values must be placed where the chosen branch reads them.
     */
    constructor(
        state: Any?,
        viewModel: Any?,
        uri: Any?,
        item: Serializable?,
        file: Any?,
        box: Any?,
        id: Int
    ) {
        this.id = id
        this.state = state
        this.viewModel = viewModel
        this.uri = uri
        this.item = item
        this.file = file
        this.box = box
    }

    /**
     * Every branch returns Unit except branch 2, which returns a PlayerDisposeResult holding the
     * lifecycle, observer, player and listener it registered.
     */
    override fun invoke(arg: Any?): Any? {
        when (id) {
            0 -> {
                // 搜索结果列表：每条结果一个 item
                arg as B.j_2
                val uiState = state as a0_2
                val cards = (uiState.value as SearchUiState).results
                // The count, key lambda, content-type lambda and content all use the same cards
                // snapshot, so item keys and types stay aligned with indexes.
                val keyLambda = KeyLambda(18)
                val count = cards.size
                val itemKey = IndexKeyLambda(keyLambda, 5, cards)
                val itemContentType = IndexContentTypeLambda(3, cards)
                val content = SearchResultItemContent(
                    cards,
                    uri as R0_2?,
                    item as SearchViewModel,
                    file as RecordHistoryViewModel,
                    uiState,
                    viewModel as a0_2,
                    box as L0_2
                )
                arg.s(count, itemKey, itemContentType, n0.d_2(802480018, content, true))
                return Unit
            }

            1 -> {
                // 导入一行备份快照：按 platformId 新增或与库中记录合并，并累计各结果的计数
                arg as String
                val backup = state as RecordBackup
                // The checks below throw IllegalArgumentException for a bad platform or platformId
                // before the store is read or written, which aborts this line only if the caller
                // catches the exception.
                val obj = decodeSnapshotRecord(arg)
                val jsonPlatform = obj.platform
                val id = obj.platformId
                if (C7.o_2.G(jsonPlatform) || C7.o_2.G(id)) {
                    throw IllegalArgumentException("Record missing platform or platformId")
                }
                val jsonPlatform2 = obj.platform
                val f = obj.contentFormat
                RecordBodyFormat.fromStorage(f)
                val snuKey = obj.identity
                // Computed before any write: true when a stored row fetched by the snapshot's
                // storage ids already has the same identity. It later decides whether the identity
                // goes into the caller's set.
                val sameRowBeforeMerge = (backup.store as RecordStore).recordDao
                    .findByStorageIds(T5.n_2.d0(snuKey.storageIds()))
                    .any { it.identity == snuKey }
                val impl = viewModel as RecordMerger
                // A platform with no registered strategy falls back to
                // DefaultRecordMergeStrategy.NONE, so its records still import.
                val fromKey = impl.platforms[jsonPlatform2] ?: DefaultRecordMergeStrategy.NONE
                val incoming = obj
                val repo = impl.repository
                // Insert versus merge is decided by platformId, independently of the identity
                // check above.
                val inDb = repo.findByPlatformId(id)
                val result = if (inDb == null) {
                    // The snapshot's id is replaced with 0L. mergeRecord runs before save and
                    // linkRelations after it, on the same copy.
                    val toSave = incoming.copy(id = 0L)
                    fromKey.mergeRecord(toSave, repo)
                    repo.save(toSave)
                    fromKey.linkRelations(toSave, repo)
                    Outcome.INSERTED
                } else {
                    // Capture time decides first and publish time breaks ties. For example,
                    // capture 100 vs 100 with publish 50 vs 40 makes the incoming record newer,
                    // while equal values on both make the stored row the newer one.
                    val incomingIsNewer = incoming.captureTime > inDb.captureTime ||
                        (incoming.captureTime == inDb.captureTime &&
                            incoming.publishTime > inDb.publishTime)
                    val newer = if (incomingIsNewer) incoming else inDb
                    val older = if (incomingIsNewer) inDb else incoming
                    // 以较新的一份为底（沿用库中 id），再并入较旧的一份
                    val newTitle = newer.copy(id = inDb.id)
                    RecordMerger.mergeInto(fromKey, older, newTitle)
                    // When the merged copy equals the stored row, nothing is saved and
                    // linkRelations is skipped.
                    if (newTitle == inDb) {
                        Outcome.UNCHANGED
                    } else {
                        repo.save(newTitle)
                        fromKey.linkRelations(newTitle, repo)
                        Outcome.MERGED
                    }
                }
                // The branch is chosen by ordinal, so which counter grows depends on Outcome's
                // declaration order: ordinal 0 adds to item, 1 to file and 2 to box.
                when (result.ordinal) {
                    0 -> {
                        // 库中原先没有同一 identity 的行时才记下该 identity
                        if (!sameRowBeforeMerge) {
                            val merged = obj
                            val ident = merged.identity
                            (uri as LinkedHashSet<RecordIdentity>).add(ident)
                        }
                        (item as Ref.IntRef).element += 1
                    }

                    1 -> (file as Ref.IntRef).element += 1
                    2 -> (box as Ref.IntRef).element += 1
                    else -> throw A4.e_2(0)
                }
                return Unit
            }

            2 -> {
                // 绑定播放器与生命周期，并设置媒体地址后 prepare
                val owner = uri as androidx.lifecycle.u_2
                val hlsSource2 = item as h2.n_2
                val forPlatform = file as String
                // The same lifecycle object receives the observer and is queried for its current
                // state, and it is returned at the end.
                val lifecycle = owner.g()
                val player = VideoPlayerListener(
                    state as a0_2, viewModel as a0_2, forPlatform, hlsSource2, box as a0_2
                )
                val watcher = PlayerLifecycleObserver(hlsSource2, lifecycle, box as a0_2)
                val exoPlayer = hlsSource2 as h2.A_2
                // The listener registered here and the observer added next are both placed in the
                // returned PlayerDisposeResult.
                exoPlayer.v.a(player)
                lifecycle.a(watcher)
                // Lifecycle states are ordered, so compareTo(RESUMED) >= 0 is true only at
                // RESUMED, the highest state.
                exoPlayer.O0(lifecycle.g().compareTo(androidx.lifecycle.p_2.RESUMED) >= 0)

                // A single media item is built from the address string, and the loop converts each
                // entry through exoPlayer.A into mediaSources.
                val mediaItem = a2.w_2.a(forPlatform)
                val mediaItems = D4.H_2.w(mediaItem)
                exoPlayer.U0()
                val mediaSources = ArrayList<Any?>()
                for (i in 0 until mediaItems.o) {
                    val entry = mediaItems.get(i) as a2.w_2
                    mediaSources.add(exoPlayer.A.b(entry))
                }
                exoPlayer.U0()
                exoPlayer.H0(exoPlayer.i0)
                exoPlayer.E0()
                exoPlayer.N++
                // 清空旧的播放列表，并从乱序表中去掉被移除的下标
                if (!exoPlayer.y.isEmpty()) {
                    val removedCount = exoPlayer.y.size
                    for (i in removedCount - 1 downTo 0) {
                        exoPlayer.y.removeAt(i)
                    }
                    val oldShuffleOrder = exoPlayer.S
                    val shuffled = oldShuffleOrder.b
                    // Removed indexes are dropped and later ones are shifted down, while negative
                    // entries are kept as they are. Example: shuffled [2,0,3,1] with removedCount
                    // 2 skips 0 and 1 and maps 2→0 and 3→1, giving [0,1].
                    val remaining = IntArray(shuffled.size - removedCount)
                    var skipped = 0
                    for (i in shuffled.indices) {
                        var index = shuffled[i]
                        if (index >= 0 && index < removedCount) {
                            skipped++
                        } else {
                            val target = i - skipped
                            if (index >= 0) {
                                index -= removedCount
                            }
                            remaining[target] = index
                        }
                    }
                    // The seed for the new Random is drawn from the old order's generator instead
                    // of a fresh unseeded one.
                    val seed = oldShuffleOrder.a.nextLong()
                    exoPlayer.S = V(remaining, Random(seed))
                }
                val holders = ArrayList<Any?>()
                for (i in 0 until mediaSources.size) {
                    val source = mediaSources[i] as q2.a_2
                    val holder = U(source, exoPlayer.z)
                    holders.add(holder)
                    // The list was emptied above, so holders are inserted at indexes 0, 1, … in
                    // the same order as mediaSources.
                    exoPlayer.y.add(i, h2.z_2(holder.b, holder.a))
                }
                exoPlayer.S = exoPlayer.S.a(holders.size)
                val timeline = b0_2(exoPlayer.y, exoPlayer.S)
                if (!timeline.p() && -1 >= timeline.d) {
                    throw A4.a_2()
                }
                val startWindow = timeline.a(false)
                val oldInfo = exoPlayer.i0
                val periodPosition: Pair<*, *>?
                if (timeline.p()) {
                    exoPlayer.j0 = startWindow
                    exoPlayer.k0 = 0L
                    periodPosition = null
                } else {
                    val windowIndex: Int
                    val windowPositionMs: Long
                    // A start window inside the timeline uses the constant -9223372036854775807L,
                    // which is Long.MIN_VALUE + 1. Otherwise the window from timeline.a(false) is
                    // filled into exoPlayer.l and its l value is converted.
                    if (startWindow != -1 && startWindow < timeline.d) {
                        windowIndex = startWindow
                        windowPositionMs = -9223372036854775807L
                    } else {
                        windowIndex = timeline.a(false)
                        val window = exoPlayer.l as a2.K_2
                        timeline.m(windowIndex, window, 0L)
                        windowPositionMs = d2.u_2.L(window.l)
                    }
                    val period = exoPlayer.x
                    val windowPositionUs = d2.u_2.B(windowPositionMs)
                    periodPosition = timeline.i(exoPlayer.l as a2.K_2, period, windowIndex, windowPositionUs)
                }
                d2.a_2.e(timeline.p() || periodPosition != null)
                val oldTimeline = oldInfo.a
                val oldPositionMs = exoPlayer.A0(oldInfo)
                var info = oldInfo.g(timeline)
                if (timeline.p()) {
                    val placeholderId = W.t
                    val positionUs = d2.u_2.B(exoPlayer.k0)
                    info = info.c(placeholderId, positionUs, positionUs, positionUs, 0L, Z_2.d, exoPlayer.m, D4.a0_2.p)
                        .b(placeholderId)
                    info.p = info.r
                } else {
                    val oldPeriodUid = info.b.a
                    // A period uid that differs from the new position's first element gets a fresh
                    // q2.y_2 id. An equal uid keeps the current info.b.
                    val samePeriod = oldPeriodUid.equals(periodPosition!!.first)
                    val periodId = if (!samePeriod) q2.y_2(periodPosition.first) else info.b
                    val newPositionUs = periodPosition.second as Long
                    // The old position is converted to microseconds and, when the old timeline is
                    // non-empty, reduced by the e value of the old period.
                    var oldPositionUs = d2.u_2.B(oldPositionMs)
                    if (!oldTimeline.p()) {
                        oldPositionUs -= oldTimeline.g(oldPeriodUid, exoPlayer.x).e
                    }
                    // Three cases follow: same period and same position, same period moving
                    // forward, or a different period or a backward move.
                    if (samePeriod && newPositionUs >= oldPositionUs) {
                        if (newPositionUs == oldPositionUs) {
                            val loadingPeriodIndex = timeline.b(info.k.a)
                            var sameWindow = false
                            if (loadingPeriodIndex != -1) {
                                timeline.f(loadingPeriodIndex, exoPlayer.x, false)
                                val loadingWindowIndex = exoPlayer.x.c
                                timeline.g(periodId.a, exoPlayer.x)
                                sameWindow = loadingWindowIndex == exoPlayer.x.c
                            }
                            if (!sameWindow) {
                                timeline.g(periodId.a, exoPlayer.x)
                                val periodDurationUs = if (periodId.b()) {
                                    exoPlayer.x.a(periodId.b, periodId.c)
                                } else {
                                    exoPlayer.x.d
                                }
                                info = info.c(
                                    periodId, info.r, info.r, info.d, periodDurationUs - info.r,
                                    info.h, info.i, info.j
                                ).b(periodId)
                                info.p = periodDurationUs
                            }
                        } else {
                            d2.a_2.i(!periodId.b())
                            // The buffered remainder shrinks by the forward jump and is floored at
                            // zero. Example: info.q of 5000 with a jump of 2000 leaves 3000, and a
                            // jump of 8000 leaves 0.
                            val bufferedDurationUs = Math.max(0L, info.q - (newPositionUs - oldPositionUs))
                            val bufferedPositionUs = if (info.k.equals(info.b)) {
                                newPositionUs + bufferedDurationUs
                            } else {
                                info.p
                            }
                            info = info.c(
                                periodId, newPositionUs, newPositionUs, newPositionUs, bufferedDurationUs,
                                info.h, info.i, info.j
                            )
                            info.p = bufferedPositionUs
                        }
                    } else {
                        d2.a_2.i(!periodId.b())
                        // Only a change of period resets track groups, selection and metadata to
                        // the defaults; a backward move in the same period keeps info's values.
                        val trackGroups = if (!samePeriod) Z_2.d else info.h
                        val trackSelection = if (!samePeriod) exoPlayer.m else info.i
                        val metadata = if (!samePeriod) D4.a0_2.p else info.j
                        info = info.c(
                            periodId, newPositionUs, newPositionUs, newPositionUs, 0L,
                            trackGroups, trackSelection, metadata
                        ).b(periodId)
                        info.p = newPositionUs
                    }
                }
                var playbackState = info.e
                // With a start window set and the state not 1, the state becomes 2 when that
                // window exists in a non-empty timeline, and 4 otherwise.
                if (startWindow != -1 && playbackState != 1) {
                    playbackState = if (!timeline.p() && startWindow < timeline.d) 2 else 4
                }
                val newInfo = info.f(playbackState)
                val internalPlayer = exoPlayer.u
                val startPositionUs = d2.u_2.B(-9223372036854775807L)
                val currentShuffleOrder = exoPlayer.S
                internalPlayer.s.a(17, h2.D_2(holders, currentShuffleOrder, startWindow, startPositionUs)).b()
                exoPlayer.S0(
                    newInfo, 0, 1,
                    !exoPlayer.i0.b.a.equals(newInfo.b.a) && !exoPlayer.i0.a.p(),
                    4, exoPlayer.F0(newInfo)
                )

                exoPlayer.U0()
                val playWhenReady = exoPlayer.I0()
                val playerCommand = exoPlayer.I.c(2, playWhenReady)
                exoPlayer.R0(playerCommand, if (playWhenReady && playerCommand != 1) 2 else 1, playWhenReady)
                val currentInfo = exoPlayer.i0
                // If the state is still 1 after the updates above, it moves to 2, or to 4 for an
                // empty timeline, N is incremented again and message 0 is sent.
                if (currentInfo.e == 1) {
                    val clearedInfo = currentInfo.e(null)
                    val preparingInfo = clearedInfo.f(if (!clearedInfo.a.p()) 2 else 4)
                    exoPlayer.N++
                    val handler = exoPlayer.u.s
                    val message = d2.s_2.b()
                    message.a = handler.a.obtainMessage(0)
                    message.b()
                    exoPlayer.S0(preparingInfo, 1, 1, false, 5, -9223372036854775807L)
                }
                return PlayerDisposeResult(lifecycle, watcher, hlsSource2, player)
            }

            3 -> {
                // 描边宽度变化时重建路径：外圆角矩形，描边不足以填满时再挖去内圆角矩形
                arg as C0.d_2
                val holder = ((state as E6.o0_2).n as StrokeWidthHolder?)!!
                val strokeWidth = app.stats.D_2.b(holder.width, 0.0f)
                val clip = viewModel as z0.d_2
                // fillArea is true when twice the stroke exceeds the smaller absolute value of
                // clip.b() and clip.a(). For example, with 10 and 40, a stroke of 6 gives 12 > 10,
                // so no inner cutout is made.
                val fillArea = 2 * strokeWidth > Math.min(Math.abs(clip.b()), Math.abs(clip.a()))
                val lastWidth = uri as Ref.FloatRef
                val prev = item as Ref.ObjectRef<Any?>
                // The path is rebuilt only when strokeWidth differs from the last width used.
                // Otherwise the path cached in prev is drawn again.
                if (lastWidth.element != strokeWidth) {
                    val path = file as A0.j_2
                    path.g()
                    A0.j_2.c(path, clip)
                    if (!fillArea) {
                        val inner = A0.l_2.a()
                        // Each edge is inset by strokeWidth, and each inner corner is computed by
                        // y3_2.a from strokeWidth and the matching outer corner (e, f, g, h).
                        val left = clip.a + strokeWidth
                        val top = clip.b + strokeWidth
                        val right = clip.c - strokeWidth
                        val bottom = clip.d - strokeWidth
                        val topLeft = y3_2.a(strokeWidth, clip.e)
                        val topRight = y3_2.a(strokeWidth, clip.f)
                        val bottomLeft = y3_2.a(strokeWidth, clip.h)
                        val bottomRight = y3_2.a(strokeWidth, clip.g)
                        A0.j_2.c(
                            inner,
                            z0.d_2(left, top, right, bottom, topLeft, topRight, bottomRight, bottomLeft)
                        )
                        path.f(path, inner, 0)
                    }
                    // Both holders are updated together, so the next call with an equal width
                    // skips the rebuild.
                    prev.element = path
                    lastWidth.element = strokeWidth
                }
                val cached = prev.element!!
                C0.d_2.p(arg, cached as A0.j_2, box as A0.r_2, 0.0f, null, null, 0, 60)
                return Unit
            }

            else -> {
                // 依次摆放各子项
                arg as h0_2
                val placeables = state as Array<i0_2?>
                val length = placeables.size
                var index = 0
                while (index < length) {
                    val placeable = placeables[index] as i0_2
                    // Each child uses the viewModel list entry at its own index, while layout
                    // direction, the two IntRef values and box's a are the same for every child.
                    // The list must be at least as long as the array.
                    z.p_2.b(
                        arg,
                        placeable,
                        (viewModel as List<*>)[index] as Q_2,
                        (uri as S0.V).layoutDirection,
                        (item as Ref.IntRef).element,
                        (file as Ref.IntRef).element,
                        (box as z.q_2).a
                    )
                    index++
                }
                return Unit
            }
        }
    }
}
