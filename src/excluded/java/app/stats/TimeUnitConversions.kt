/*
 * Converts durations between kotlin.time units, either through TimeUnit conversion or as a
 * saturating conversion to milliseconds capped at MAX_MILLIS, alongside an abstract class with a
 * describe hook.
 */
package app.stats

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

public abstract class TimeUnitConversions {
    public abstract fun describe(): String
}

private const val MAX_MILLIS = 4611686018427387903L

public fun convertDuration(duration: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.toTimeUnit().convert(duration, sourceUnit.toTimeUnit())

public fun toMillisSaturated(value: Long, unit: DurationUnit): Long {
    val millisPerUnit = unit.millisMultiplier
    when {
        value == 0L -> return 0
        value == 1L -> {
            return millisPerUnit.coerceAtMost(MAX_MILLIS)
        }
        millisPerUnit == 1L -> {
            return value.coerceAtMost(MAX_MILLIS)
        }
        else -> {
            // The summed bit lengths of both factors bound the bit length of the product
            val log2 = 128 - value.countLeadingZeroBits() - millisPerUnit.countLeadingZeroBits()
            // Bit-length sums below 63 cannot pass the cap and sums above 63 always do, so only
            // exactly 63 needs the multiply-then-clamp path. For example, value 3 with SECONDS
            // gives 2 + 10 = 12 bits, so 3000 is returned directly.
            return when {
                log2 < 63 -> value * millisPerUnit
                log2 > 63 -> MAX_MILLIS
                else -> (value * millisPerUnit).coerceAtMost(MAX_MILLIS)
            }
        }
    }
}

/**
 * Units finer than milliseconds throw IllegalStateException, and toMillisSaturated reads this
 * before any other check, so it rejects them too, even for a value of 0.
 */
inline internal val DurationUnit.millisMultiplier: Long get() =
    when (this) {
        DurationUnit.MILLISECONDS -> 1L
        DurationUnit.SECONDS -> 1000L
        DurationUnit.MINUTES -> 60L * 1000
        DurationUnit.HOURS -> 60L * 60 * 1000
        DurationUnit.DAYS -> 24L * 60 * 60 * 1000
        else -> throw IllegalStateException("Wrong unit for millisMultiplier: $this")
    }
