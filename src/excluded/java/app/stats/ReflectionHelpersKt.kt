/*
 * Extension helpers that compute a record's byte total and resolve Java reflection members through
 * ReflectionLookup, yielding null when the lookup finds nothing or the member has another kind.
 */
package app.stats

import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlin.math.roundToLong

/**
 * Whole units plus a rounded fractional part, e.g. index 3, fraction 0.5 and sizeOf() 8 give 24 +
 * 4 = 28.
 */
fun ContributionRecord.totalBytes(): Long = stat.index.toLong() * sizeOf() + (stat.fraction * sizeOf()).roundToLong()

val RecordSource.javaConstructor: Constructor<*>? get() = ReflectionLookup.kotlinFunction(this)?.caller?.member as? Constructor<*>
val PropertyKeys.javaField: Field? get() = ReflectionLookup.kotlinProperty(this)?.javaField
val RecordSource.javaMethod: Method? get() = ReflectionLookup.kotlinFunction(this)?.caller?.member as? Method
