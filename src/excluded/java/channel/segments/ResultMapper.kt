/*
 * Resumes a continuation: kind 0 resumes with Unit, and any other kind resumes with the input's
 * trimmed text.
 */
package channel.segments

import kotlin.coroutines.resume

internal class ResultMapper(
    private val continuation: F7.l_2<Any?>,
    private val kind: Int,
) : Function1<Any?, Unit> {

    override fun invoke(input: Any?) {
        when (kind) {
            0 -> continuation.resume(Unit)
            else -> {
                // Any kind but 0 needs input of type W4.d_2, and other input throws
                // ClassCastException here.
                val recognized = input as W4.d_2
                if (continuation.v()) {
                    val text = recognized.a
                    continuation.resume(text.trim())
                }
            }
        }
    }
}
