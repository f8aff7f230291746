/*
 * Builds values from ordered inputs in two separate ways. toBundle copies key/value pairs into an
 * Android Bundle and picks a typed put method from each value's runtime type. buildParameterList
 * assembles an ordered parameter list for a callable. Both walk their input once, front to back,
 * and throw IllegalArgumentException on an input they cannot handle; toBundle keeps no state
 * between calls.
 */
package app.stats

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import java.io.Serializable
import app.core.p7_2

object BundleUtils {
    /**
     * Pairs are applied in order, so a repeated key keeps its last value. The order of the
     * if-chain matters: String and other CharSequence values reach putCharSequence before the
     * Parcelable check, and object arrays are examined before the Serializable check because Java
     * arrays are themselves Serializable.
     */
    @JvmStatic
    fun toBundle(vararg pairs: S5.k_2<String, Any?>): Bundle {
        // The size argument only presizes the backing map for the expected count; it does not cap
        // how many entries can be added.
        val bundle = Bundle(pairs.size)
        for (pair in pairs) {
            val key = pair.l
            val value = pair.m
            // A null value is stored as a String-typed null, so the key is present and reading it
            // back gives null.
            if (value == null) bundle.putString(key, null as String?)
            else if (value is Boolean) bundle.putBoolean(key, value)
            else if (value is Byte) bundle.putByte(key, value)
            else if (value is Char) bundle.putChar(key, value)
            else if (value is Double) bundle.putDouble(key, value)
            else if (value is Float) bundle.putFloat(key, value)
            else if (value is Int) bundle.putInt(key, value)
            else if (value is Long) bundle.putLong(key, value)
            else if (value is Short) bundle.putShort(key, value)
            else if (value is Bundle) bundle.putBundle(key, value)
            else if (value is CharSequence) bundle.putCharSequence(key, value)
            else if (value is Parcelable) bundle.putParcelable(key, value)
            else if (value is BooleanArray) bundle.putBooleanArray(key, value)
            else if (value is ByteArray) bundle.putByteArray(key, value)
            else if (value is CharArray) bundle.putCharArray(key, value)
            else if (value is DoubleArray) bundle.putDoubleArray(key, value)
            else if (value is FloatArray) bundle.putFloatArray(key, value)
            else if (value is IntArray) bundle.putIntArray(key, value)
            else if (value is LongArray) bundle.putLongArray(key, value)
            else if (value is ShortArray) bundle.putShortArray(key, value)
            else {
                // Primitive arrays were matched above, so only reference arrays reach here, and
                // the element class, not the elements, picks the put method. For example,
                // arrayOf("a", "b") has component type String and goes to putStringArray, while an
                // Array<Int> has component type Integer, which is Serializable, so the whole array
                // is stored with putSerializable.
                if (value is Array<*>) {
                    val javaClass = (value as Any).javaClass
                    // componentType is non-null for every array class, which the Array<*> check
                    // has just established.
                    val componentType = javaClass.componentType!!
                    // Parcelable, String, CharSequence and Serializable are tried in that order,
                    // so a String array keeps its specific type and a StringBuilder array falls
                    // through to putCharSequenceArray.
                    if (Parcelable::class.java.isAssignableFrom(componentType)) bundle.putParcelableArray(
                        key,
                        value as Array<Parcelable?>
                    )
                    else if (String::class.java.isAssignableFrom(componentType)) bundle.putStringArray(
                        key,
                        value as Array<String?>
                    )
                    else if (CharSequence::class.java.isAssignableFrom(componentType)) bundle.putCharSequenceArray(
                        key,
                        value as Array<CharSequence?>
                    )
                    else if (Serializable::class.java.isAssignableFrom(componentType)) bundle.putSerializable(
                        key,
                        value as Serializable
                    )
                    else {
                        // Reached for element types such as Any, whose class java.lang.Object
                        // matches none of the four checks. The message names the element class and
                        // the key.
                        val str2 = "Illegal value array type " + componentType.canonicalName + " for key \""
                        throw IllegalArgumentException((str2 + key) + "\"")
                    }
                } else if (value is Serializable) bundle.putSerializable(key, value)
                else if (value is IBinder) bundle.putBinder(key, value)
                else if (value is Size) bundle.putSize(key, value)
                else if (value is SizeF) bundle.putSizeF(key, value)
                else {
                    // Non-array values that match none of the listed types end here, with the
                    // value's class and the key in the message.
                    val str3 = "Illegal value type " + value.javaClass.canonicalName + " for key \""
                    throw IllegalArgumentException((str3 + key) + "\"")
                }
            }
        }
        return bundle
    }

    /**
     * When includeNonValueParameters is true, entries are appended in this order: an optional
     * receiver taken from the container's declaring class, each context parameter, then one
     * extension receiver. The value parameters always follow. Each entry gets parameters.b() read
     * just before its own add, so what it receives depends on everything appended before it, and
     * reordering these blocks changes that.
     */
    @JvmStatic
    fun buildParameterList(
        callable: p6.b1_2,
        contextParameters: List<*>,
        extensionReceiverType: E6.h0_2?,
        valueParameters: List<*>,
        typeParameterTable: p6.b2_2,
        includeNonValueParameters: Boolean
    ): U5.b_2 {
        val parameters = T5.o_2.e()
        if (includeNonValueParameters) {
            val container = callable.C()
            // Only an R0_2 container triggers the checks below; any other container adds no
            // receiver and throws nothing.
            if (container is markdown.R0_2) {
                if (markdown.M1_2.t(callable)) {
                    // If M1_2.t(callable) holds but n() is false, no receiver is added and
                    // processing goes on with the context parameters.
                    if ((container as markdown.R0_2).n()) {
                        val declaringClass =
                            p7_2.b(container as m6.d_2).declaringClass
                        val declaringKClass = p7_2.e(
                            declaringClass
                        )
                        parameters.add(p6.a0_2(callable, declaringKClass))
                    }
                } else if (callable !is markdown.A1_2 || !T2_2.d(
                        callable as markdown.P1_2
                    )
                ) {
                    // Thrown when the container is R0_2 and M1_2.t(callable) is false, unless the
                    // callable is an A1_2 for which T2_2.d returns true. The message includes the
                    // container and the callable's name.
                    val str = "Only top-level callables are supported for now: " + container + "/" + callable.name
                    throw IllegalArgumentException(str.toString())
                }
            }
            // The cast is unchecked, so an element that is not an E6.l0_2 fails with
            // ClassCastException when the loop reaches it.
            for (parameter in contextParameters as Iterable<E6.l0_2>) {
                parameters.add(
                    p6.o1(
                        callable,
                        parameter,
                        parameters.b(),
                        m6.n_2.CONTEXT,
                        typeParameterTable
                    )
                )
            }
            // A null receiver type adds no extension-receiver entry. Otherwise a new parameter is
            // built from 0 and the name from Y6.g_2.d.b(), and its field c is set to the receiver
            // type before it is passed to p6.o1.
            if (extensionReceiverType != null) {
                val receiverName = Y6.g_2.d.b()
                val parameter = E6.l0_2(
                    0,
                    receiverName
                )
                parameter.c = extensionReceiverType
                parameters.add(
                    p6.o1(
                        callable,
                        parameter,
                        parameters.b(),
                        m6.n_2.EXTENSION_RECEIVER,
                        typeParameterTable
                    )
                )
            }
        }
        // Value parameters are added even when includeNonValueParameters is false, so with that
        // flag off the result holds only these entries, in input order.
        val iterator = valueParameters.iterator() as Iterator<*>
        while (iterator.hasNext()) {
            parameters.add(p6.o1(callable, iterator.next() as E6.l0_2, parameters.b(), m6.n_2.VALUE, typeParameterTable))
        }
        return T5.o_2.c(parameters)
    }
}
