/*
 * Turns a record or capture mode into label text for a settings button, or draws that text from a
 * formatted string resource. Which one happens depends on a variant fixed at construction.
 * Variants 0 through 4 each handle one mode enum and return pushText or defaultText. Variant 5 and
 * every other value draw text and return Unit.
 */
package app.settings

import Y.P4
import app.settings2.BlueskyRecordMode
import app.settings2.CaptureMode
import app.settings2.ThreadsRecordMode
import app.settings2.TweetRecordMode
import app.settings2.WeiboRecordMode
import app.core.r6_2

/**
 * pushText may be null. defaultText is returned for non-PUSH modes and also replaces pushText as
 * the format argument when pushText is null.
 */
class ButtonLabelLambda(
    val pushText: String?,
    val variant: Int,
    val defaultText: String
) : g6.o_2 {
    /**
     * arg2 is always cast to the composer. arg1 is read only by variants 0 to 4, and arg3 only by
     * the drawing branches. A type that does not match the variant throws ClassCastException.
     */
    override fun i(arg1: Any?, arg2: Any?, arg3: Any?): Any? {
        when (variant) {
            0 -> {
                val mode = arg1 as TweetRecordMode
                val composer = arg2 as androidx.compose.runtime.H_2
                composer.X(415569130)
                // Only TweetRecordMode.PUSH yields pushText, which can be null. Every other mode
                // yields defaultText. The next four branches follow the same rule for their own
                // enum and key.
                val result = if (mode == TweetRecordMode.PUSH) pushText else defaultText
                composer.p(false)
                return result
            }
            1 -> {
                val mode = arg1 as WeiboRecordMode
                val composer = arg2 as androidx.compose.runtime.H_2
                composer.X(733792664)
                val result = if (mode == WeiboRecordMode.PUSH) pushText else defaultText
                composer.p(false)
                return result
            }
            2 -> {
                val mode = arg1 as ThreadsRecordMode
                val composer = arg2 as androidx.compose.runtime.H_2
                composer.X(-1987790886)
                val result = if (mode == ThreadsRecordMode.PUSH) pushText else defaultText
                composer.p(false)
                return result
            }
            3 -> {
                val mode = arg1 as CaptureMode
                val composer = arg2 as androidx.compose.runtime.H_2
                composer.X(1025365350)
                val result = if (mode == CaptureMode.PUSH) pushText else defaultText
                composer.p(false)
                return result
            }
            4 -> {
                val mode = arg1 as BlueskyRecordMode
                val composer = arg2 as androidx.compose.runtime.H_2
                composer.X(-194373830)
                val result = if (mode == BlueskyRecordMode.PUSH) pushText else defaultText
                composer.p(false)
                return result
            }
            5 -> {
                val composer = arg2 as androidx.compose.runtime.H_2
                val changed = (arg3 as Number).toInt()
                // The body is skipped only when bit 4 of changed is set, bit 0 is clear and
                // composer.z() is true. For example, changed = 16 gives 16 and 17 = 16, so
                // composer.z() alone decides. Changed = 0 or 17 always draws.
                if (((changed and 17) != 16) || !composer.z()) {
                    val context = pushText
                    val args = arrayOf<Any?>(context ?: defaultText)
                    P4.b(r6_2.b(2131624168, args, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.R()
                }
                return Unit
            }
            else -> {
                val composer = arg2 as androidx.compose.runtime.H_2
                val changed = (arg3 as Number).toInt()
                if (((changed and 17) != 16) || !composer.z()) {
                    val context = pushText
                    val args = arrayOf<Any?>(context ?: defaultText)
                    P4.b(r6_2.b(2131624167, args, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.R()
                }
                return Unit
            }
        }
    }
}
