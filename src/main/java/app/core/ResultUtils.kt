@file:JvmName("ResultUtils")

package app.core

// kotlin.Result for the Java coroutine bodies (LoadState, ExportToUri, DeleteFile, PairCombiner,
// MarkDisabled): its own members are name-mangled there. A coroutine body receives and returns a
// Result's raw value, a body that returns a Result hands back the boxed one.

/** Rethrows the failure that resumed a coroutine body. */
@JvmName("throwOnFailure")
fun throwOnFailure(result: Result<Any?>) {
    result.getOrThrow()
}

/** The raw value of a failed Result. */
@JvmName("boxFailure")
fun boxFailure(error: Throwable): Result<Any?> = Result.failure(error)

/** The boxed Result of a raw value: the value itself, or a failure made by boxFailure. */
@JvmName("box")
fun box(result: Result<Any?>): Any = result

/** The raw value of a boxed Result, as a coroutine body passes it on. */
@JvmName("unbox")
fun unbox(result: Any): Result<Any?> = result as Result<Any?>
