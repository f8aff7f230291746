/*
 * Wraps one object in value and, depending on which constructor built it, acts as one of many
 * unrelated adapters: fling-decay math over a FlingCalculator, spring and arc animation curves, a
 * MediaCodec input queue, a ReentrantLock, popup positioning, cascading-menu hover scheduling,
 * Play services binder calls, profile-installer logging, descriptor class lookup, and a JSON
 * backup file. Each secondary constructor fixes kind and builds the matching value. Methods that
 * use value cast it to the type they need, so calling one on a holder built for another purpose
 * throws ClassCastException. No method reassigns value, and kind is read only by the constructor,
 * accept and get.
 */
package app.services

import access.Visibility
import android.media.MediaCodec
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.widget.h0_2
import androidx.compose.runtime.Y0_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.p_2
import androidx.media3.common.b_2
import androidx.profileinstaller.ProfileInstallReceiver
import anim.AnimVector
import anim.ArcSegment
import anim.DecaySpec
import anim.FloatCurve
import anim.SpringCurve
import anim.VectorCurveSpec
import annotations.Annotations
import audio.AudioEventTask
import audio.AudioRenderer
import binary.BinarySourceFile
import buffers.BufferPool
import cache.ObjectCache
import codec.InputBufferQueue
import collection.LongBuffer
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.common.internal.a_2
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import common.MediaIds
import common.MimeTypes
import compat.ModernImpl
import decay.FlingConstants
import decay.FlingDefaults
import decay.FlingSpline
import decode.CryptoConfig
import decode.CryptoData
import descriptors.ClassDescriptor
import descriptors.CopyBuilder
import descriptors.Modality
import descriptors.PackageFragmentProvider
import descriptors.ProviderUtils
import descriptors.SourceFile
import deserialization.ClassData
import deserialization.ClassDataFinder
import deserialized.DeserializedPackage
import display.DisplayListener
import drm.DrmEvents
import drm.DrmSessionError
import emoji.EmojiLoader
import errors.CollectionErrors
import events.EventHook
import fling.FlingCalculator
import ipc.BinderProxy
import ipc.ParcelWriter
import layout.PopupAlign
import lazyjava.JavaPackageFragment
import legacy.LegacyImpl
import lookup.LookupLocation
import menu.CascadingPopup
import menu.MenuEntry
import menu.MenuInfo
import menu.MenuModel
import menuhover.SubmenuHoverAction
import moduleinstall.ModuleInstallCallback
import moduleinstall.ModuleInstallClient
import moduleinstall.ModuleInstallClientImpl
import moduleinstall.ModuleInstallService
import names.ClassId
import names.Name
import packages.JavaPackageProvider
import popup.PositionProvider
import profile.InstallDiagnostics
import renderer.RendererCaps
import shared.JavaClassModel
import shared.VectorSpringSpec
import source.SourceProvider
import state.FixedBoolState
import state.LoadStateCallback
import storage.SimpleLock
import substitution.TypeSubstitution
import tasks.TaskSource
import telemetry.TelemetryClient
import telemetry.TelemetryService
import types.KotlinType
import util.Logs
import util.Platform
import video.DisplayHelper
import view.parent.Density
import view.parent.Direction
import view.parent.IntBounds
import view.parent.IntOffset
import input.DataSource
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.Serializable
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock

/**
 * Multi-purpose holder whose behaviour depends on [kind]; [value] carries the wrapped object.
 */
class TaggedHolder(val kind: Int, var value: Any?) :
    InstallDiagnostics,
    h0_2,
    EventHook,
    ClassDataFinder,
    InputBufferQueue,
    SimpleLock,
    DecaySpec,
    VectorCurveSpec,
    SourceProvider,
    CopyBuilder,
    PositionProvider,
    DisplayHelper {

    /**
     * Only the request is stored, as value under kind 9; the non-5 branch of accept later casts
     * value back to ApiFeatureRequest and sends it.
     */
    constructor(client: ModuleInstallClient, request: ApiFeatureRequest) : this(9, request)

    /**
     * The value depends on kind alone: a BufferPool or ObjectCache built with 7 for 13 and 25,
     * null for 16, an empty copy-on-write list for 27, and for every other kind an implementation
     * picked by API level, where 28 or newer gets ModernImpl.
     */
    constructor(kind: Int) : this(
        kind,
        when (kind) {
            13 -> BufferPool(7)
            16 -> null
            25 -> ObjectCache(7)
            27 -> CopyOnWriteArrayList<Any?>()
            else -> if (Build.VERSION.SDK_INT >= 28) ModernImpl(17) else LegacyImpl(17)
        }
    )

    /**
     * The fling methods targetValue, durationNanos(Float), valueFromNanos and velocityFromNanos
     * all cast value to this calculator, built from the default friction and the given density.
     */
    constructor(density: Density) : this(18, FlingCalculator(FlingDefaults.FRICTION, density))

    /**
     * Builds one row of ArcSegment per interval between consecutive key times, so n times give n -
     * 1 rows; values needs at least as many entries as times, and modes at least n - 1.
     */
    constructor(modes: IntArray, times: FloatArray, values: Array<FloatArray>) : this(
        19,
        run {
            val count = times.size - 1
            val segments = arrayOfNulls<Array<ArcSegment?>>(count)
            // previous remembers the last direction so mode 3 can flip it; starting at 1 makes the
            // first mode-3 interval use 2. mode survives between iterations, so an unrecognized
            // code reuses the prior interval's mode, or 1 on the first.
            var previous = 1
            var mode = 1
            var index = 0
            while (index < count) {
                // Mode 3 alternates between the two arc directions
                when (modes[index]) {
                    0 -> mode = 3
                    1 -> {
                        previous = 1
                        mode = previous
                    }
                    2 -> {
                        previous = 2
                        mode = previous
                    }
                    3 -> {
                        // Example: modes [3, 3, 1] give interval modes 2, 1, 1, because each 3
                        // flips previous and the 1 resets it.
                        previous = if (previous == 1) 2 else 1
                        mode = previous
                    }
                    4 -> mode = 4
                    5 -> mode = 5
                }
                val start = values[index]
                val next = index + 1
                val end = values[next]
                val startTime = times[index]
                val endTime = times[next]
                // Number of coordinate pairs, size / 2 rounded up; a 4-value keyframe gives 2
                // segments, using indices (0,1) and (2,3).
                val pairs = start.size % 2 + start.size / 2
                val row = arrayOfNulls<ArcSegment>(pairs)
                for (pair in 0 until pairs) {
                    val x = pair * 2
                    val y = x + 1
                    // Each segment spans the same time interval and maps one (x, y) pair of the
                    // start keyframe to the matching pair of the end keyframe.
                    row[pair] = ArcSegment(mode, startTime, endTime, start[x], start[y], end[x], end[y])
                }
                segments[index] = row
                index = next
            }
            segments
        }
    )

    constructor(source: DataSource) : this(2, source)

    constructor(values: LongArray?) : this(
        24,
        if (values != null) {
            // The array is copied first, so later edits to the caller's array do not reach the
            // buffer.
            val copy = values.copyOf()
            val buffer = LongBuffer(copy.size)
            val start = buffer.size
            if (start < 0) {
                CollectionErrors.indexOutOfBounds("")
            }
            if (copy.isNotEmpty()) {
                val end = copy.size + start
                val content = buffer.content
                // Growth takes the larger of the needed length and 1.5 times the current capacity:
                // capacity 4 needing 5 grows to 6, capacity 10 needing 12 grows to 15.
                if (content.size < end) {
                    buffer.content = content.copyOf(Math.max(end, content.size * 3 / 2))
                }
                val target = buffer.content
                val size = buffer.size
                if (start != size) {
                    target.copyInto(target, copy.size + start, start, size)
                }
                copy.copyInto(target, start, 0, copy.size)
                // Size is raised only after the copy, so an empty input leaves the buffer empty,
                // the same as a null input.
                buffer.size += copy.size
            }
            buffer
        } else {
            LongBuffer()
        }
    )

    /**
     * Kind 23 wraps a nested holder in a VectorSpringSpec: with a threshold each dimension gets
     * its own SpringCurve (kind 20), otherwise one shared curve with threshold 0.01 (kind 21), and
     * get(index) on the nested holder serves either shape.
     */
    constructor(dampingRatio: Float, stiffness: Float, threshold: AnimVector?) : this(
        23,
        VectorSpringSpec(
            if (threshold != null) TaggedHolder(threshold, dampingRatio, stiffness) else TaggedHolder(dampingRatio, stiffness)
        )
    )

    constructor(threshold: AnimVector, dampingRatio: Float, stiffness: Float) : this(
        20,
        run {
            // One SpringCurve per dimension of threshold, each using that dimension's threshold
            // value with the shared damping ratio and stiffness.
            val size = threshold.size()
            val springs = arrayOfNulls<SpringCurve>(size)
            for (i in 0 until size) {
                springs[i] = SpringCurve(dampingRatio, stiffness, threshold.get(i))
            }
            springs
        }
    )

    /**
     * A single spring with threshold 0.01; get returns it for every index.
     */
    constructor(dampingRatio: Float, stiffness: Float) : this(21, SpringCurve(dampingRatio, stiffness, 0.01f))

    override fun targetValue(initialValue: Float, initialVelocity: Float): Float {
        val calculator = value as FlingCalculator
        val deceleration = calculator.splineDeceleration(initialVelocity)
        val rate = FlingConstants.DECELERATION_RATE
        val coefficient = (calculator.friction * calculator.physicalCoefficient).toDouble()
        // Distance is exp(rate / (rate - 1) * deceleration) scaled by friction times the physical
        // coefficient.
        val distance = (Math.exp(rate / (rate - 1.0) * deceleration) * coefficient).toFloat()
        // signum places the distance on the velocity's side, so a zero velocity returns
        // initialValue unchanged and a negative one ends below it.
        return Math.signum(initialVelocity) * distance + initialValue
    }

    override fun awaitQueueingComplete() {}

    /**
     * Every CopyBuilder method in this class ignores its argument and returns this, so a chain of
     * builder calls leaves the holder as it was.
     */
    override fun setAdditionalAnnotations(additionalAnnotations: Annotations): CopyBuilder = this

    override fun markSignatureChanged(): CopyBuilder = this

    override fun onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun setReturnType(type: KotlinType): CopyBuilder = this

    override fun calculatePosition(
        contentSize: Long,
        windowSize: Long,
        anchorBounds: IntBounds,
        layoutDirection: Direction
    ): Long {
        // Sizes and offsets are packed longs, x in the high 32 bits and y in the low 32 bits; the
        // offset is read fresh from the stored lambda on each call.
        val offset = (value as () -> IntOffset).invoke().packedValue
        // Each axis adds the offset to the anchor's left or top and resolves it against window and
        // content size; only the horizontal axis honours layout direction, the vertical one always
        // passes true. Example: anchor left 100, top 50 and offset (5, 10) resolve 105 and 60.
        return (PopupAlign.resolve(
            anchorBounds.left + (offset shr 32).toInt(),
            (windowSize shr 32).toInt(),
            (contentSize shr 32).toInt(),
            layoutDirection == Direction.Ltr
        ).toLong() shl 32) or
            (PopupAlign.resolve(
                anchorBounds.top + (offset and 0xffffffffL).toInt(),
                (windowSize and 0xffffffffL).toInt(),
                (contentSize and 0xffffffffL).toInt(),
                true
            ).toLong() and 0xffffffffL)
    }

    override fun valueAt(
        playTimeNanos: Long,
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): AnimVector = (value as VectorSpringSpec).valueAt(playTimeNanos, initialValue, targetValue, initialVelocity)

    override fun velocityFromNanos(initialVelocity: Float, playTimeNanos: Long): Float {
        // Time is truncated to whole milliseconds, then divided by the fling duration; a zero
        // duration is treated as progress 1, the end of the spline.
        val playTimeMillis = playTimeNanos / 1000000L
        val info = (value as FlingCalculator).flingInfo(initialVelocity)
        val duration = info.duration
        val sample = FlingSpline.at(if (duration > 0L) playTimeMillis.toFloat() / duration else 1.0f)
        // Coefficient times distance over duration gives units per millisecond, and the factor
        // 1000 turns it into per second; for distance 300, duration 600 ms and coefficient 1.2 the
        // result is 600.
        return Math.signum(info.initialVelocity) * sample.velocityCoefficient * info.distance / duration * 1000.0f
    }

    override fun dropOriginal(): CopyBuilder = this

    override fun setName(name: Name): CopyBuilder = this

    override fun hideForClash(): CopyBuilder = this

    override fun register(listener: DisplayListener) {
        // The default display is reported once at registration; unregister does nothing, so no
        // later display changes are delivered.
        listener.onDisplayChanged((value as WindowManager).defaultDisplay)
    }

    override fun endVelocity(
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): AnimVector = (value as VectorSpringSpec).endVelocity(initialValue, targetValue, initialVelocity)

    override fun valueFromNanos(initialValue: Float, initialVelocity: Float, playTimeNanos: Long): Float {
        val playTimeMillis = playTimeNanos / 1000000L
        val info = (value as FlingCalculator).flingInfo(initialVelocity)
        val duration = info.duration
        // Example: 300 ms into a 600 ms fling gives progress 0.5, and the result is sign times
        // distance times the spline's distance coefficient at 0.5, plus initialValue.
        val progress = if (duration > 0L) playTimeMillis.toFloat() / duration else 1.0f
        return Math.signum(info.initialVelocity) * info.distance * FlingSpline.at(progress).distanceCoefficient + initialValue
    }

    override fun hideBesideSupercalls(): CopyBuilder = this

    fun accept(client: Any?, task: Any?) {
        when (kind) {
            // Kind 5 sends the stored TelemetryData; every other kind sends the ApiFeatureRequest
            // from the first constructor.
            5 -> {
                val gmsClient: a_2 = client as TelemetryClient
                val completion = task as TaskSource
                val service: BinderProxy = gmsClient.q() as TelemetryService
                val parcel = Parcel.obtain()
                parcel.writeInterfaceToken(service.descriptor)
                val data: Parcelable? = value as TelemetryData?
                if (data == null) {
                    // A presence flag precedes the data, with 0 standing in for a null
                    // TelemetryData and 1 followed by its fields.
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    data.writeToParcel(parcel, 0)
                }
                try {
                    service.remote.transact(1, parcel, null, 1)
                } finally {
                    // Recycling in finally returns the parcel to the pool even if transact throws,
                    // and in that case the task is never completed and the exception propagates.
                    parcel.recycle()
                }
                // The task is completed with null as soon as transact returns, without waiting on
                // any reply.
                completion.task.setResult(null)
            }
            else -> {
                val gmsClient: a_2 = client as ModuleInstallClientImpl
                val completion = task as TaskSource
                // Completion of this path arrives later through ModuleInstallCallback, which wraps
                // the task source and travels as the first binder in the parcel.
                val callback = ModuleInstallCallback(completion)
                val service: BinderProxy = gmsClient.q() as ModuleInstallService
                val request: Parcelable = value as ApiFeatureRequest
                val parcel = Parcel.obtain()
                parcel.writeInterfaceToken(service.descriptor)
                // Field order is interface token, callback binder, presence flag 1, the request,
                // then a null binder; the remote side reads them in this order.
                ParcelWriter.writeStrongBinder(parcel, callback)
                parcel.writeInt(1)
                request.writeToParcel(parcel, 0)
                parcel.writeStrongBinder(null)
                service.transactOneway(parcel, 2)
            }
        }
    }

    fun acquire(events: DrmEvents?) {}

    fun get(index: Int): FloatCurve {
        return when (kind) {
            // Kind 20 indexes the per-dimension springs, while kind 21 and every other kind return
            // one curve whatever the index.
            20 -> (value as Array<SpringCurve>)[index]
            21 -> value as SpringCurve
            else -> value as FloatCurve
        }
    }

    fun cryptoConfig(): CryptoConfig? {
        return null
    }

    fun error(): DrmSessionError {
        return value as DrmSessionError
    }

    fun loadState(): Y0_2 {
        val loader = EmojiLoader.getInstance()
        val state: Y0_2
        // A loader already reporting status 1 yields a fixed true state; otherwise the state built
        // from false is handed to a LoadStateCallback, along with this holder, that is registered
        // on the loader.
        if (loader.loadStatus() == 1) {
            state = FixedBoolState(true)
        } else {
            val mutableState: a0_2 = p_2.z(false)
            loader.registerInitCallback(LoadStateCallback(mutableState, this))
            state = mutableState
        }
        return state
    }

    fun schemeUuid(): UUID {
        return MediaIds.DEFAULT_UUID
    }

    fun state(): Int {
        return 1
    }

    override fun isInfinite(): Boolean {
        // The cast only checks that value is a VectorSpringSpec and throws if it is not; the
        // answer is always false.
        value as VectorSpringSpec
        return false
    }

    fun readBackupFile(): FavoriteMark? {
        val file = value as File
        // Returns null for a missing path or a directory instead of throwing.
        if (!file.isFile) {
            return null
        }
        // runCatching turns read errors, malformed JSON and a non-object root into null.
        val root = runCatching {
            JsonParser.parseString(
                file.inputStream().reader(Charsets.UTF_8).use(InputStreamReader::readText)
            ).asJsonObject
        }.getOrNull() ?: return null
        // A missing or non-primitive version, or any version other than 1, rejects the whole file
        // with null.
        val version = root.get("version")?.let { if (it.isJsonPrimitive) it.asInt else null } ?: return null
        if (version != 1) {
            return null
        }
        // Missing marks become 0 through getLongOrZero instead of rejecting the file; the four
        // keys match those written by writeBackupFile.
        return FavoriteMark(
            getLongOrZero(root, "lastExportAt"),
            getLongOrZero(root, "recordMark"),
            getLongOrZero(root, "snapshotMark"),
            getLongOrZero(root, "rawMark")
        )
    }

    override fun queueSecureInput(index: Int, data: CryptoData, presentationTimeUs: Long, flags: Int) {
        // Offset is always 0, and the crypto info comes from the frame's CryptoData.
        val cryptoInfo = data.frameworkCryptoInfo
        (value as MediaCodec).queueSecureInputBuffer(index, 0, cryptoInfo, presentationTimeUs, flags)
    }

    override fun containingFile(): SourceFile = value as BinarySourceFile

    fun onAudioSinkError(e: Exception) {
        Logs.error("MediaCodecAudioRenderer", "Audio sink error", e)
        val dispatcher = (value as AudioRenderer).eventDispatcher
        val handler = dispatcher.handler
        // The event, tagged 4, is posted to the dispatcher's handler; without a handler it is
        // dropped after being logged.
        handler?.post(AudioEventTask(dispatcher, e, 4))
    }

    override fun queueInput(index: Int, size: Int, flags: Int, presentationTimeUs: Long) {
        (value as MediaCodec).queueInputBuffer(index, 0, size, presentationTimeUs, flags)
    }

    fun release(events: DrmEvents?) {}

    override fun setParameters(bundle: Bundle) {
        (value as MediaCodec).setParameters(bundle)
    }

    fun resolveClass(javaClass: JavaClassModel): ClassDescriptor? {
        val fqName = javaClass.fqName()
        val declaringClass = javaClass.klass.declaringClass
        var descriptor: ClassDescriptor? = null
        // Nested classes resolve their declaring class first, recursing up to the outermost one.
        val outerClass = if (declaringClass != null) JavaClassModel(declaringClass) else null
        if (outerClass != null) {
            val outerDescriptor = resolveClass(outerClass)
            val scope = outerDescriptor?.innerScope()
            val classifier = scope?.classifier(javaClass.name(), LookupLocation.FROM_JAVA_LOADER)
            // A missing outer descriptor, or a classifier that is not a ClassDescriptor, yields
            // null; a nested class never reaches the package lookup below.
            return if (classifier is ClassDescriptor) classifier else descriptor
        }
        if (fqName == null) {
            return null
        }
        val parent = fqName.parent()
        // The class is searched only in the fragment of the parent name of its fully qualified
        // name; a fragment of another type than JavaPackageFragment makes the cast throw.
        val fragment = listOfNotNull((value as JavaPackageProvider).fragment(parent)).firstOrNull() as JavaPackageFragment?
        if (fragment != null) {
            val classes = fragment.packageScope.classes
            descriptor = classes.findClass(javaClass.name(), javaClass)
        }
        return descriptor
    }

    override fun durationNanos(
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): Long = (value as VectorSpringSpec).durationNanos(initialValue, targetValue, initialVelocity)

    @Throws(IOException::class)
    fun writeBackupFile(mark: FavoriteMark) {
        // The version and key names here are what readBackupFile accepts.
        val root = JsonObject().apply {
            addProperty("version", 1)
            addProperty("lastExportAt", mark.lastExportAt)
            addProperty("recordMark", mark.recordMark)
            addProperty("snapshotMark", mark.snapshotMark)
            addProperty("rawMark", mark.rawMark)
        }
        val file = value as File
        file.parentFile?.mkdirs()
        // Write to a temporary file first, then move it into place
        val tempFile = File(file.parentFile, "${file.name}.tmp")
        tempFile.writeText(root.toString(), Charsets.UTF_8)
        // After this delete, a crash before the rename leaves only the .tmp file, so
        // readBackupFile returns null until the next successful write.
        if (file.exists()) {
            file.delete()
        }
        // When the rename fails, the content is copied into place and the temporary file is then
        // deleted.
        if (!tempFile.renameTo(file)) {
            tempFile.copyTo(file, overwrite = true)
            tempFile.delete()
        }
    }

    override fun flush() {}

    override fun g(menu: MenuModel, item: MenuEntry) {
        val popup = value as CascadingPopup
        // Clears every pending callback and message on the popup's handler, including hover
        // actions posted for other menus.
        popup.handler.removeCallbacksAndMessages(null)
        val showing = popup.showingMenus
        val size = showing.size
        var index = 0
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            // Menus are matched by identity, not equality.
            if (menu === (showing[index] as MenuInfo).menu) {
                break
            }
            index++
        }
        // A menu that is not showing schedules nothing.
        if (index == -1) {
            return
        }
        index++
        val nextInfo = if (index < showing.size) showing[index] as MenuInfo else null
        val action = SubmenuHoverAction(this, nextInfo, item, menu)
        val time = SystemClock.uptimeMillis() + 200L
        // Posting with menu as the token lets v cancel just this hover action; it runs 200 ms
        // after now unless removed first.
        popup.handler.postAtTime(action, menu, time)
    }

    fun supportsFormat(format: b_2): Int {
        val mimeType = format.m
        if (mimeType != null && ("image" == MimeTypes.topLevelType(mimeType) || "application/x-image-uri" == mimeType)) {
            when (format.m) {
                "image/heif" -> if (Platform.SDK_INT >= 26) {
                    return RendererCaps.create(4, 0, 0, 0)
                }
                "image/jpeg", "image/webp", "image/bmp", "image/png" -> return RendererCaps.create(4, 0, 0, 0)
            }
            return RendererCaps.create(1, 0, 0, 0)
        }
        return RendererCaps.create(0, 0, 0, 0)
    }

    override fun keepSource(): CopyBuilder = this

    override fun onInstallResult(code: Int, serializable: Serializable?) {
        val resultName = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 are logged as errors with the Throwable passed in; the rest, including
        // unlisted codes such as 9 with an empty name, are debug logs.
        if (code == 6 ||
            code == 7 ||
            code == 8
        ) {
            Log.e("ProfileInstaller", resultName, serializable as Throwable?)
        } else {
            Log.d("ProfileInstaller", resultName)
        }
        (value as ProfileInstallReceiver).setResultCode(code)
    }

    override fun findClassData(classId: ClassId): ClassData? {
        // Returns the data from the first DeserializedPackage fragment whose own finder knows the
        // class; other fragment types are skipped.
        for (fragment in ProviderUtils.packageFragments(value as PackageFragmentProvider, classId.packageFqName)) {
            if (fragment is DeserializedPackage) {
                val data = fragment.classDataFinder.findClassData(classId)
                if (data != null) {
                    return data
                }
            }
        }
        return null
    }

    override fun setValueParameters(parameters: List<*>): CopyBuilder = this

    override fun velocityAt(
        playTimeNanos: Long,
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): AnimVector = (value as VectorSpringSpec).velocityAt(playTimeNanos, initialValue, targetValue, initialVelocity)

    override fun setVisibility(visibility: Visibility): CopyBuilder = this

    override fun setModality(modality: Modality): CopyBuilder = this

    override fun setOwner(owner: ClassDescriptor): CopyBuilder = this

    override fun unlock() {
        (value as ReentrantLock).unlock()
    }

    override fun skipDefaults(): CopyBuilder = this

    override fun lock() {
        (value as ReentrantLock).lock()
    }

    override fun unregister() {}

    override fun shutdown() {}

    override fun start() {}

    override fun durationNanos(initialVelocity: Float): Long {
        // The exponential is turned into milliseconds and truncated before scaling to nanoseconds,
        // so durations have whole-millisecond resolution: a value of 0.75 gives 750 ms, or
        // 750000000 ns.
        return (Math.exp((value as FlingCalculator).splineDeceleration(initialVelocity) / (FlingConstants.DECELERATION_RATE - 1.0)) * 1000.0).toLong() * 1000000L
    }

    override fun v(menu: MenuModel, item: MenuEntry) {
        (value as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    override fun absVelocityThreshold(): Float = 0.0f

    override fun keepOverrides(): CopyBuilder = this

    override fun setKind(memberKind: Int): CopyBuilder = this

    override fun setSubstitution(substitution: TypeSubstitution): CopyBuilder = this

    companion object {
        @JvmStatic
        fun buildBackupJson(
            exportedAt: Long,
            records: Int,
            snapshots: Int,
            rawData: Int,
            incremental: Boolean,
            mark: FavoriteMark?
        ): String {
            val root = JsonObject().apply {
                // Counts are written as longs, and mode records incremental or full.
                addProperty("format", "index_record_backup")
                addProperty("version", 1)
                addProperty("exportedAt", exportedAt)
                addProperty("appVersionName", "0.11.0")
                addProperty("appVersionCode", 129)
                addProperty("recordsCount", records.toLong())
                addProperty("snapshotsCount", snapshots.toLong())
                addProperty("rawDataCount", rawData.toLong())
                addProperty("mode", if (incremental) "incremental" else "full")
                // The base fields appear whenever a mark is given, whether or not the export is
                // incremental.
                if (mark != null) {
                    addProperty("baseRecordMark", mark.recordMark)
                    addProperty("baseSnapshotMark", mark.snapshotMark)
                    addProperty("previousExportAt", mark.lastExportAt)
                }
            }
            return root.toString()
        }

        @JvmStatic
        fun getLongOrZero(obj: JsonObject, key: String): Long {
            // A missing key, JSON null, or an array or object value all fall back to 0.
            val value = obj.get(key)?.let { if (it.isJsonPrimitive) it else null }?.asLong
            return value ?: 0L
        }
    }
}
