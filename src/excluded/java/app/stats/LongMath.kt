package app.stats

import app.reflect.IllegalDelegateAccessException
import app.reflect.PrimitiveDefaults
import app.reflect.PropertySignatures
import app.reflect.ReflectCallable
import app.reflect.ReflectProperty
import app.reflect.ReflectSupport
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Field
import java.lang.reflect.Member
import java.lang.reflect.Method
import java.math.RoundingMode
import kotlin.reflect.KParameter

object LongMath {
    /**
     * Returns `a * b` if no overflow occurs; otherwise `Long.MAX_VALUE` or `Long.MIN_VALUE`
     * depending on the signs of `a` and `b`.
     */
    @JvmStatic
    fun saturatedMultiply(
        a: Long,
        b: Long
    ): Long {
        // Each value and its complement contribute their leading zero bits. A total above 65 means
        // the product fits. For example, a = b = 2^20 gives 43 + 0 + 43 + 0 = 86.
        val leadingZeros = a.countLeadingZeroBits() + a.inv().countLeadingZeroBits() + b.countLeadingZeroBits() + b.inv().countLeadingZeroBits()
        if (leadingZeros > java.lang.Long.SIZE + 1) {
            return a * b
        }
        // MAX_VALUE if the signs agree, MIN_VALUE (by wrap-around) otherwise
        val limit = ((a xor b) ushr (java.lang.Long.SIZE - 1)) + Long.MAX_VALUE
        // A total below 64 always overflows. MIN_VALUE times a negative number also overflows, for
        // example MIN_VALUE * -1. Any other case is checked by division.
        if ((leadingZeros < java.lang.Long.SIZE) or ((b == Long.MIN_VALUE) and (a < 0L))) {
            return limit
        }
        val result = a * b
        // When a is zero the division is skipped, and the product is exactly 0.
        if (a != 0L && result / a != b) {
            return limit
        }
        return result
    }

    @JvmStatic
    val ReflectProperty.isDelegatedProperty: Boolean
        get() {
            return PropertySignatures.PATTERN.matches(this.signature)
        }

    @JvmStatic
    fun ReflectProperty.extensionDelegate(member: Member?): Any? {
        try {
            // Without a bound receiver only extension properties are accepted
            if (!ReflectSupport.isBound(this) || ReflectSupport.boundReceiver(this) === ReflectCallable.NO_RECEIVER) {
                if (this.parameters.none { it.kind == KParameter.Kind.EXTENSION_RECEIVER }) throw RuntimeException(
                    "'${this}' is not an extension property and thus getExtensionDelegate() is not going to work, use getDelegate() " + "instead"
                )
            }
            // The bound receiver, if any, serves as the extension receiver. The NO_RECEIVER
            // sentinel means there is none.
            var extensionReceiver = if (ReflectSupport.isBound(this)) ReflectSupport.boundReceiver(this) else null
            if (extensionReceiver === ReflectCallable.NO_RECEIVER) {
                extensionReceiver = null
            }
            ReflectSupport.isBound(this)
            (member as? AccessibleObject)?.isAccessible = PropertyAccess.isAccessible(this)
            // delegates can be either fields or methods
            return when (member) {
                null -> null
                is Field -> member.get(extensionReceiver)
                is Method -> {
                    // With one parameter, a primitive default stands in when there is no receiver.
                    // With two, the second parameter always gets its type's default.
                    when (member.parameterTypes.size) {
                        0 -> member.invoke(null)
                        1 -> member.invoke(null, extensionReceiver ?: PrimitiveDefaults.valueFor(member.parameterTypes[0]))
                        2 -> member.invoke(
                            null,
                            extensionReceiver,
                            PrimitiveDefaults.valueFor(member.parameterTypes[1])
                        )

                        else -> throw AssertionError(
                            "delegate method $member should take 0, 1, or 2 parameters"
                        )
                    }
                }

                else -> throw AssertionError("delegate field/method $member neither field nor method")
            }
        } catch (e: IllegalAccessException) {
            // Access failures are rethrown with guidance to set isAccessible.
            throw IllegalDelegateAccessException(
                "Cannot obtain the delegate of a non-accessible property. " + "Use \"isAccessible = true\" to make the property accessible",
                e
            )
        }
    }

    /**
     * Returns the greatest common divisor of {@code a, b}. Returns {@code 0} if {@code a == 0 && b
     * == 0}.
     */
    @JvmStatic
    fun gcd(
        a: Long,
        b: Long
    ): Long {
        checkNonNegative(a, "a")
        checkNonNegative(b, "b")
        // If either value is zero the other is returned, so gcd(0, 0) is 0.
        if (a == 0L) {
            return b
        } else if (b == 0L) {
            return a
        }

        /*
         * Uses the binary GCD algorithm.
         */
        val aTwos: Int = a.countTrailingZeroBits()
        // Factors of two are stripped here. The common power is restored at the end as the smaller
        // of the two counts.
        var a = a shr aTwos
        val bTwos: Int = b.countTrailingZeroBits()
        var b: Long = b shr bTwos
        while (a != b) { // a, b both odd
            val delta = a - b        // can't overflow, since both are nonnegative

            // delta if delta < 0, otherwise 0
            val minDeltaOrZero = delta and (delta shr (java.lang.Long.SIZE - 1))
            // a becomes the absolute difference, b = min(a, b)
            a = delta - minDeltaOrZero - minDeltaOrZero
            b += minDeltaOrZero
            a = a shr a.countTrailingZeroBits() // divide by two until odd
        }
        // For example, gcd(12, 18): a = 3 with two twos, b = 9 with one two. After one step a = 6,
        // then a = 3, b = 3. The result is 3 << 1 = 6.
        return a shl Math.min(aTwos, bTwos)
    }

    @JvmStatic
    fun divideRounded(
        p: Long,
        q: Long,
        mode: RoundingMode
    ): Long {
        val div = p / q // throws if q == 0
        // rem has the sign of p, or is zero.
        val rem = p - q * div // equals p % q

        if (rem == 0L) {
            return div
        }
        /*
         * Normal division rounds towards 0, consistently with RoundingMode.DOWN. We just have to
         * deal with the cases where rounding towards 0 is wrong, which typically depends on the sign of
         * p / q. The "increment" adds 1 (if the result is positive) or -1 (if the result is
         * negative) to div.
         */
        val signum = 1 or (((p xor q) shr (java.lang.Long.SIZE - 1)).toInt())
        val increment: Boolean = when (mode) {
            RoundingMode.UNNECESSARY -> {
                // Zero remainders have already returned, so this branch always throws.
                if (rem != 0L) {
                    throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
                }
                false
            }

            RoundingMode.DOWN -> {
                false
            }

            RoundingMode.UP -> {
                true
            }

            RoundingMode.CEILING -> {
                signum > 0
            }

            RoundingMode.FLOOR -> {
                signum < 0
            }

            RoundingMode.HALF_EVEN,
            RoundingMode.HALF_DOWN,
            RoundingMode.HALF_UP -> {
                val absRem = Math.abs(rem)
                // For example, (7, 2, HALF_EVEN): absRem 1, 1 - (2 - 1) = 0, which is the half
                // mark. div = 3 is odd, so the result is 4.
                val cmpRemToHalfDivisor = absRem - (Math.abs(q) - absRem)
                // subtracting two nonnegative longs can't overflow
                // cmpRemToHalfDivisor has the same sign as compare(abs(rem), abs(q) / 2).
                if (cmpRemToHalfDivisor == 0L) { // exactly on the half mark
                    (mode == RoundingMode.HALF_UP ||
                            (mode == RoundingMode.HALF_EVEN && (div and 1L) != 0L))
                } else {
                    cmpRemToHalfDivisor > 0 // closer to the higher value
                }
            }

            else -> {
                // Covers any enum constant not listed above.
                throw AssertionError()
            }
        }
        return if (increment) {
            div + signum
        } else {
            div
        }
    }
}
