/*
 * MultiCaseLambda is one function object that runs one of nine bodies picked by caseIndex. Each
 * body casts the four untyped captures and the argument to the types it needs. The bodies use them
 * in different ways: summing packed sizes into a list, decoding and storing a JSON backup snapshot
 * while counting imported and skipped records, matching a position against tagged annotations, and
 * advancing frame-based animations. The other bodies push values into observable holders. Results
 * leave through the mutable Ref objects and holders the caller captured, so callers must read
 * those after invoking.
 */
@file:Suppress("UNCHECKED_CAST")

package app.lambda

import C.p_2

import I.e0_2

import androidx.compose.foundation.lazy.layout.j0_2
import androidx.compose.runtime.P0_2
import androidx.compose.runtime.Y0_2
import androidx.compose.runtime.a0_2

import app.backup.RecordCompareViewModel
import app.backup.RecordHistoryState
import app.capture.RecordBackup
import app.capture.RecordStoreImpl
import app.capture.SnapshotRepository
import app.core.JsonRecords
import app.detail.IndexedSelector
import app.detail.ListItemGetter
import app.keys.SelectorLambda
import app.thread.ui.ThreadFloorContent

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.decodeSnapshotRecord

import app.indexrecord.dispatch.N_2

import q.F_2

import v.L1
import v.b1_2
import v.c1_2
import v.j1_2
import v.o1

import java.security.MessageDigest

import kotlin.jvm.internal.Ref

/**
 * Captures are positional and unchecked, so a capture list built for one caseIndex and used with
 * another fails with ClassCastException at its first cast. Values 0 to 7 pick their own cases, and
 * every other value runs the else branch.
 */
class MultiCaseLambda(
    @JvmField val captureFirst: Any?,
    @JvmField val captureSecond: Any?,
    @JvmField val captureThird: Any?,
    @JvmField val captureFourth: Any?,
    @JvmField val caseIndex: Int
) : (Any?) -> Any? {

    /**
     * Used by case 2. The captures are reordered so that importedCount becomes captureSecond,
     * seenIdentities captureThird and skippedCount captureFourth, which is the order case 2 reads
     * them in.
     */
    constructor(
        backup: RecordBackup,
        seenIdentities: LinkedHashSet<RecordIdentity>,
        importedCount: Ref.IntRef,
        skippedCount: Ref.IntRef
    ) : this(backup, importedCount, seenIdentities, skippedCount, 2)

    /**
     * Used by case 0. The index parameter is dropped, items becomes captureThird and owner becomes
     * captureFourth.
     */
    constructor(
        sizes: ArrayList<Int>?,
        measuredCount: Ref.IntRef,
        items: List<*>,
        index: Int,
        owner: p_2
    ) : this(sizes, measuredCount, items, owner, 0)

    /**
     * Every case returns Unit except case 1, which returns whatever I.I_2() returns.
     */
    override fun invoke(o: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                val screenWidthPx: j0_2 = o as j0_2
                // When e is null the count is 0, so the loop is skipped and 0 is appended.
                val f: Int = screenWidthPx.e?.d() ?: 0
                var currentLineWidthPx: Int = 0
                for (n in 0 until f) {
                    var lineWidthPx: Long = 0L
                    // Packed size: width in the high 32 bits, height in the low 32 bits.
                    val k: Long = if ((captureFourth as p_2).q == j1_2.Vertical) {
                        val quantized = screenWidthPx.e
                        if (quantized != null) {
                            lineWidthPx = quantized.b(n)
                        }
                        lineWidthPx and 0xffffffffL
                    } else {
                        val quantized = screenWidthPx.e
                        if (quantized != null) {
                            lineWidthPx = quantized.b(n)
                        }
                        lineWidthPx shr 32
                    }
                    currentLineWidthPx += k.toInt()
                }
                (captureFirst as ArrayList<Int>?)?.add(currentLineWidthPx)
                val counter: Ref.IntRef = captureSecond as Ref.IntRef
                // The counter is capped at items.size: with 3 items it rises to 3 and then stays
                // there.
                if (counter.element != (captureThird as List<*>).size) {
                    counter.element++
                }
                Unit
            }
            1 -> {
                val first: e0_2 = captureFirst as e0_2
                // The Ref is given to H5.a_2 while still empty and is filled only after the new
                // node exists. The same node is then stored in finished.b, in the Ref and in
                // first.e.
                if (first.b()) {
                    val isFocused: Ref.ObjectRef<k1.z_2> = Ref.ObjectRef<k1.z_2>()
                    val onEditCommand = H5.a_2(first.d, first.v, isFocused, 4)
                    val finished: k1.w_2 = captureSecond as k1.w_2
                    val platform: k1.q_2 = finished.a
                    platform.a(captureThird as k1.v_2, captureFourth as k1.j_2, onEditCommand, first.w)
                    val newObserverNode: k1.z_2 = k1.z_2(finished, platform)
                    finished.b.set(newObserverNode)
                    isFocused.element = newObserverNode
                    first.e = newObserverNode
                }
                I.I_2()
            }
            2 -> {
                val backupJson: String = o as String
                val store: RecordBackup = captureFirst as RecordBackup
                // Gson throws on malformed text, and asJsonObject throws when the top level is not
                // an object.
                val obj: JsonObject = JsonParser.parseString(backupJson).asJsonObject
                val versionElem: JsonElement? = obj.get("version")
                // A missing version field or any version other than 1 is rejected.
                if (versionElem == null || versionElem.asInt != 1) {
                    throw IllegalArgumentException("Unsupported backup snapshot version")
                }
                // A missing field makes get return null, so the accessor throws. The blank check
                // below only catches fields that are present but empty, and recordJson is not
                // checked for blankness.
                val key: String = obj.get("key").asString
                val platformStr: String = obj.get("platform").asString
                val bodyFormatStr: String = obj.get("identityId").asString
                val slug: String = obj.get("recordJson").asString
                if (key.isBlank() || platformStr.isBlank() || bodyFormatStr.isBlank()) throw IllegalArgumentException("Snapshot missing key fields")
                val record: UniversalRecord = decodeSnapshotRecord(slug)
                // Fails early on an unknown stored body format.
                RecordBodyFormat.fromStorage(record.contentFormat)
                val user: Long = obj.get("captureTime").asLong
                val notTruncated: Boolean = obj.get("legacy").asBoolean
                val imported: RecordSnapshot = RecordSnapshot(
                    key = key,
                    platform = platformStr,
                    identityId = bodyFormatStr,
                    captureTime = user,
                    legacy = notTruncated,
                    recordJson = slug
                )
                // Identity is the pair of platform and identityId, independent of the snapshot
                // key.
                val compositeKey: RecordIdentity = RecordIdentity(imported.platform, imported.identityId)
                // The initial snapshot is ensured only when the identity is neither in the
                // captured set nor already present in the snapshot repository.
                if (!(captureThird as LinkedHashSet<*>).contains(compositeKey) && !(store.store as RecordStoreImpl).snapshotRepository.existsForIdentity(compositeKey)) {
                    JsonRecords.ensureInitialSnapshot(compositeKey, (store.store as RecordStoreImpl).recordRepository, (store.store as RecordStoreImpl).snapshotRepository)
                }
                val repository: SnapshotRepository = (store.store as RecordStoreImpl).snapshotRepository
                // There are three outcomes. A free key stores the snapshot and counts it as
                // imported. A key holding an equal snapshot counts as skipped. A key holding a
                // different snapshot goes on to a derived key.
                val existing: RecordSnapshot? = repository.findByKey(imported.key)
                if (existing != null) {
                    if (!RecordBackup.isSameSnapshot(existing, imported)) {
                        // A different snapshot holds the key: store under a key derived from the content hash.
                        val digest: MessageDigest = MessageDigest.getInstance("SHA-256")
                        // Zero bytes separate the fields, so platform "ab" with identityId "c"
                        // hashes differently from "a" with "bc".
                        digest.update(imported.platform.toByteArray(Charsets.UTF_8))
                        digest.update(0.toByte())
                        digest.update(imported.identityId.toByteArray(Charsets.UTF_8))
                        digest.update(0.toByte())
                        digest.update(imported.captureTime.toString().toByteArray(Charsets.UTF_8))
                        digest.update(0.toByte())
                        digest.update(imported.legacy.toString().toByteArray(Charsets.UTF_8))
                        digest.update(0.toByte())
                        digest.update(imported.recordJson.toByteArray(Charsets.UTF_8))
                        val fingerprint: ByteArray = digest.digest()
                        // The prefix is "import:", then the first 6 digest bytes each passed
                        // through C_2(14), then ":" and the original key.
                        val importKeyPrefix: String = "import:" +
                            fingerprint.take(6).joinToString("", transform = app.indexrecord.dispatch.C_2(14) as (Byte) -> CharSequence) +
                            ":" + imported.key
                        // Probing tries the prefix, then prefix:2, prefix:3 and so on. Example: if
                        // the prefix and prefix:2 hold other snapshots, the record is stored under
                        // prefix:3. Meeting an equal snapshot first ends the loop as a skip.
                        var uniqueKey: String = importKeyPrefix
                        var suffix: Int = 2
                        while (true) {
                            val nextExisting: RecordSnapshot? = repository.findByKey(uniqueKey)
                            if (nextExisting == null) {
                                // The copy carries the probed key in place of the original one.
                                repository.put(imported.copy(0L, uniqueKey))
                                (captureSecond as Ref.IntRef).element++
                                return Unit
                            }
                            if (RecordBackup.isSameSnapshot(nextExisting, imported)) break
                            uniqueKey = importKeyPrefix + ":" + suffix
                            suffix++
                        }
                    }
                    (captureFourth as Ref.IntRef).element++
                    return Unit
                }
                // The original key is unused, so the snapshot is stored under it unchanged apart
                // from the first copy argument.
                repository.put(imported.copy(0L))
                (captureSecond as Ref.IntRef).element++
                Unit
            }
            3 -> {
                val coords: z0.b_2 = o as z0.b_2
                // A null value in the holder makes the whole case a no-op.
                val layoutResult: N_2? = (captureFirst as a0_2<*>).value as N_2?
                if (layoutResult != null) {
                    val position: Long = coords.a
                    // The same offset is both the start and the end of the annotation query, so
                    // only annotations covering that single point match.
                    val tsnanos: Int = layoutResult.b.g(position)
                    val annotated: f1.h_2 = captureSecond as f1.h_2
                    val holder: f1.f_2? = annotated.b(tsnanos, tsnanos, "FOOTNOTE_REF").firstOrNull() as f1.f_2?
                    if (holder != null) {
                        (captureThird as (Any?) -> Any?).invoke(holder.a)
                    } else {
                        // URL annotations are checked only when no FOOTNOTE_REF matched, so at a
                        // shared position the footnote wins.
                        val holder2: f1.f_2? = annotated.b(tsnanos, tsnanos, "URL").firstOrNull() as f1.f_2?
                        if (holder2 != null) {
                            (captureFourth as (Any?) -> Any?).invoke(holder2.a)
                        }
                    }
                }
                Unit
            }
            4 -> {
                val internalStateTs: q.k_2 = o as q.k_2
                val state: q.c_2 = captureFirst as q.c_2
                // q.d_2.w runs before the holder is read, so newValue is computed from the value
                // as it stands after that call.
                q.d_2.w(internalStateTs, state.c)
                val isSettled: P0_2<Any?> = internalStateTs.e as P0_2<Any?>
                val newValue: Any? = q.c_2.a(state, isSettled.value)
                // When the value is unchanged only the callback runs. A change is written to both
                // holders, the callback and a() run, and the captured flag is set.
                val p: Boolean = newValue == isSettled.value
                val isSettledCallback: ((Any?) -> Any?)? = captureThird as ((Any?) -> Any?)?
                if (!p) {
                    (state.c.m as P0_2<Any?>).value = newValue
                    ((captureSecond as q.m_2).m as P0_2<Any?>).value = newValue
                    isSettledCallback?.invoke(state)
                    internalStateTs.a()
                    (captureFourth as Ref.BooleanRef).element = true
                } else {
                    isSettledCallback?.invoke(state)
                }
                Unit
            }
            5 -> {
                val frameTimeMillis: Long = o as Long
                val timeNanos: Y0_2<*>? = (captureFirst as a0_2<*>).value as Y0_2<*>?
                val ts: Long = if (timeNanos != null) (timeNanos.value as Number).toLong() else frameTimeMillis
                val uiSettings: q.I_2 = captureSecond as q.I_2
                val animationScaleFactor: Long = uiSettings.c
                val layout: e0.e_2 = uiSettings.a
                val uiState: Ref.FloatRef = captureThird as Ref.FloatRef
                val appState: F7.y_2 = captureFourth as F7.y_2
                // Long.MIN_VALUE in c, or a scale differing from the stored one, restarts timing.
                // The start is set to the raw frame time and every animation is flagged so it
                // rebases below.
                if (animationScaleFactor == Long.MIN_VALUE || uiState.element != q.d_2.q(appState.l())) {
                    uiSettings.c = frameTimeMillis
                    val animations: Array<Any?> = layout.l
                    val count: Int = layout.n
                    for (n in 0 until count) {
                        (animations[n] as F_2).q_3 = true
                    }
                    uiState.element = q.d_2.q(appState.l())
                }
                val scale: Float = uiState.element
                // A zero scale would divide by zero, so each animation jumps to c.o.c and is
                // flagged again.
                if (scale == 0.0f) {
                    val animations: Array<Any?> = layout.l
                    val count: Int = layout.n
                    for (n in 0 until count) {
                        val c: F_2 = animations[n] as F_2
                        (c.n as P0_2<Any?>).value = c.o.c
                        c.q_3 = true
                    }
                } else {
                    // Elapsed time is divided by the scale and truncated. Example: 1000 elapsed at
                    // scale 2.0 gives raw 500.
                    val raw: Long = ((ts - uiSettings.c) / scale).toLong()
                    val animations: Array<Any?> = layout.l
                    val count: Int = layout.n
                    var allFinished: Boolean = true
                    for (n in 0 until count) {
                        val c: F_2 = animations[n] as F_2
                        if (!c.p) {
                            (c.s.b as P0_2<Any?>).value = false
                            // The flag makes the current raw time this animation's origin, so its
                            // local time restarts at 0.
                            if (c.q_3) {
                                c.q_3 = false
                                c.r = raw
                            }
                            // Animations whose p is already true are not advanced. The others get
                            // a new value from c.o.b and a new p from c.o.g.
                            val localTime: Long = raw - c.r
                            (c.n as P0_2<Any?>).value = c.o.b(localTime)
                            c.p = c.o.g(localTime)
                        }
                        if (!c.p) {
                            allFinished = false
                        }
                    }
                    (uiSettings.d as P0_2<Any?>).value = !allFinished
                }
                Unit
            }
            6 -> {
                val scaffoldState: q.k_2 = o as q.k_2
                val value: Float = ((scaffoldState.e as P0_2<*>).value as Number).toFloat()
                val result: Ref.FloatRef = captureFirst as Ref.FloatRef
                val diff: Float = value - result.element
                // The diff since the last recorded value is passed through o1.a. Example: with a
                // diff of 10 and an m of 9.2, the gap of 0.8 exceeds 0.5, so a() is called.
                val m: Float = (captureSecond as o1).a(diff)
                // The recorded value is updated before the comparison, so the next call measures
                // only the new change.
                result.element = ((scaffoldState.e as P0_2<*>).value as Number).toFloat()
                (captureThird as Ref.FloatRef).element = (scaffoldState.a.b.invoke(scaffoldState.f) as Number).toFloat()
                if (Math.abs(diff - m) > 0.5f) {
                    scaffoldState.a()
                }
                Unit
            }
            7 -> {
                val drawerState: q.k_2 = o as q.k_2
                val consumed: Ref.FloatRef = captureFirst as Ref.FloatRef
                val f: Float = ((drawerState.e as P0_2<*>).value as Number).toFloat() - consumed.element
                // When c1_2.a rejects f, the part consumed by b1_2.e is subtracted. If c1_2.a also
                // rejects the remainder, a() runs and the case returns without adding f to
                // consumed.
                if (!c1_2.a(f)) {
                    if (!c1_2.a(f - (captureSecond as b1_2).e(captureThird as L1, f))) {
                        drawerState.a()
                        return Unit
                    }
                    consumed.element += f
                }
                // The predicate sees the running total, not just this call's delta.
                if ((captureFourth as I.s0_2).invoke(consumed.element) as Boolean) {
                    drawerState.a()
                }
                Unit
            }
            else -> {
                val state: B.j_2 = o as B.j_2
                // Entries are read from the holder on each call. The same list instance is handed
                // to the count, IndexedSelector, ListItemGetter and ThreadFloorContent so they
                // agree on size and order.
                val replace: List<*> = ((captureFirst as a0_2<*>).value as RecordHistoryState).entries
                val a: SelectorLambda = SelectorLambda(9)
                val view: Int = replace.size
                state.s(
                    view,
                    IndexedSelector(a, 18, replace),
                    ListItemGetter(4, replace),
                    n0.d_2(
                        802480018,
                        ThreadFloorContent(replace, captureSecond as RecordCompareViewModel, captureThird as a0_2<*>, captureFourth as a0_2<*>, 3),
                        true
                    )
                )
                Unit
            }
        }
    }
}
