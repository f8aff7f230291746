/*
 * Checks receiver export flags and applies them by API level when registering a broadcast
 * receiver, and supplies a base kotlinx.serialization decoder that acts as its own composite
 * decoder. Element reads ignore the descriptor and index and defer to the plain decode calls, so
 * values come back in whatever order the subclass reads them. Subclasses must supply the integer
 * decoders, and the other primitives fail unless overridden.
 */
package app.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder

// Flag 2 means RECEIVER_EXPORTED, flag 4 means RECEIVER_NOT_EXPORTED
fun registerReceiver(context: Context, receiver: BroadcastReceiver?, filter: IntentFilter, flags: Int): Intent? {
    val exported = flags and 2
    // Exactly one of the two flags must be set, and having neither or both throws before anything
    // is registered.
    if (exported == 0 && (flags and 4) == 0) {
        throw IllegalArgumentException("One of either RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED is required")
    }
    if (exported != 0 && (flags and 4) != 0) {
        throw IllegalArgumentException("Cannot specify both RECEIVER_EXPORTED and RECEIVER_NOT_EXPORTED")
    }
    val sdk = Build.VERSION.SDK_INT
    // From API 33 the platform handles these flags itself, so they are passed through unchanged.
    return if (sdk >= 33) {
        context.registerReceiver(receiver, filter, null, null, flags)
    } else if ((flags and 4) != 0) {
        // Before API 33 a not-exported receiver is guarded by an app-private permission
        var permission = context.applicationContext.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"
        // A result of 0 is treated as the permission being held; otherwise, on API 29 and up, the
        // name built from opPackageName is tried before giving up.
        if (checkSelfPermission(context, permission) != 0) {
            var granted = false
            if (sdk >= 29) {
                permission = context.opPackageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"
                granted = checkSelfPermission(context, permission) == 0
            }
            if (!granted) {
                throw RuntimeException("Permission $permission is required by your application to receive broadcasts, please add it to your manifest")
            }
        }
        // Passing the permission as the broadcast permission means only senders holding it can
        // reach this receiver.
        context.registerReceiver(receiver, filter, permission, null)
    } else {
        // An exported receiver before API 33 needs no guard, so the flags are dropped to 0.
        context.registerReceiver(receiver, filter, null, null, 0)
    }
}

@ExperimentalSerializationApi
abstract class AbstractDecoder : Decoder, CompositeDecoder {

    /**
     * Returns Nothing, so each non-integer primitive decoder below can delegate here and throw
     * unless a subclass overrides it.
     */
    open fun decodeValue(): Nothing = throw SerializationException("${this::class} can't retrieve untyped values")

    /**
     * A nullable value is therefore always decoded as if present.
     */
    override fun decodeNotNullMark(): Boolean = true

    abstract override fun decodeLong(): Long
    abstract override fun decodeInt(): Int
    abstract override fun decodeByte(): Byte
    abstract override fun decodeShort(): Short

    override fun decodeBoolean(): Boolean = decodeValue()
    override fun decodeChar(): Char = decodeValue()
    override fun decodeFloat(): Float = decodeValue()
    override fun decodeDouble(): Double = decodeValue()
    override fun decodeString(): String = decodeValue()

    override fun decodeInline(descriptor: SerialDescriptor): Decoder = this

    override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T = deserializer.deserialize(this)

    /**
     * Nested structures reuse this decoder and its read position, and endStructure closes nothing.
     */
    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder = this

    override fun endStructure(descriptor: SerialDescriptor) {}

    override fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T?
    ): T {
        // The descriptor, index and previousValue are ignored, so the element is simply the next
        // value read and no previous value is merged.
        return decodeSerializableValue(deserializer)
    }

    override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder =
        decodeInline(descriptor.getElementDescriptor(index))

    /**
     * For example, decodeIntElement(d, 3) is just decodeInt() and reads whatever integer comes
     * next.
     */
    override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int = decodeInt()
    override fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long = decodeLong()
    override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float = decodeFloat()

    override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean = decodeBoolean()
    override fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte = decodeByte()
    override fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char = decodeChar()
    override fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short = decodeShort()
    override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String = decodeString()
    override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double = decodeDouble()
}
