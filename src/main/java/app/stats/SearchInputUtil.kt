/*
 * Turns free text into quoted query tokens and into space-separated index tokens, in both cases
 * splitting CJK runs into two-character pairs and Latin or digit runs into lowercase words. The
 * EditorInfo helpers write surrounding text and the stylus handwriting flag through platform calls
 * on newer API levels and through the EditorInfoCompat extras keys otherwise.
 */
package app.stats

import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.inputmethod.EditorInfo
import kotlin.math.min

/**
 * Returns null when no token survives. Example: "Hello 世界!" gives "hello" as "\"hello\"*" and the
 * CJK run "世界" as "\"世界\"", skips "!", and joins them with a space.
 */
fun String.toSearchQuery(): String? {
  val tokens = mutableListOf<String>()
  val text = trim().toString()

  // Blank input yields one empty word, which is skipped below, so the result is null.
  val rawTokens = if(text.contains(Regex("\\s+")))
    text.split(Regex("\\s+"))
  else listOf(text)

  rawTokens.forEach { word ->
    if (word.isEmpty()) return@forEach

    var i = 0
    while (i < word.length) {
      val ch = word[i]

      when {
        ch.isCjkChar() -> {
          val start = i
          while (i < word.length && word[i].isCjkChar()) i++
              val segment = word.substring(start, i)

          if (segment.length == 1) {
            tokens.add("\"$segment\"")
          } else {
            // A run of n CJK chars gives n-1 overlapping pairs, e.g. "中文字" gives "中文" and "文字".
            for (j in 0 until segment.length - 1) {
              tokens.add("\"${segment.substring(j, j + 2)}\"")
            }
          }
        }

        ch.isLetterOrDigit() -> {
          val start = i
          // CJK chars also count as letters, so without the !isCjkChar guard this run would
          // swallow them instead of leaving them to the CJK branch.
          while (i < word.length
            && (word[i].isLetterOrDigit())
            && !word[i].isCjkChar()
          ) i++
              val segment = word.substring(start, i).lowercase()

          if (segment.isNotEmpty()) {
            tokens.add("\"$segment\"*")
          }
        }

        else -> {
          // Punctuation and symbols only separate tokens.
          i++
        }
      }
    }
  }

  return if (tokens.isEmpty()) null else tokens.joinToString(" ")
}

/**
 * Splits on whitespace, drops empty pieces and keeps the first spelling of each case-insensitive
 * duplicate, e.g. "Foo foo bar" gives [Foo, bar].
 */
fun tokenizeQuery(query: String): ArrayList<String> {
  val arrayList = ArrayList<String>()
  query.trim().split(Regex("\\s+")).forEach { token ->
    val trimmed = token.trim()
    if (trimmed.isNotEmpty()) {
      arrayList.add(trimmed)
    }
  }
  return arrayList.distinctBy { it.lowercase() }.toCollection(ArrayList())
}

/**
 * The tokens are unquoted. Example: "abc123" gives "abc123 abc 123", because the digit boundary at
 * index 3 splits the word into "abc" and "123", and both are added after the whole word.
 */
fun String.tokenizeForIndex(): String {
  if (this.isBlank()) return ""

  var i = 0
  val tokens = ArrayList<String>(length)

  while (i < length) {
    val ch = this[i]

    when {
      ch.isCjkChar() -> {
        val start = i
        while (i < length && this[i].isCjkChar()) i++
            val segment = substring(start, i)

        segment.forEach { tokens.add(it.toString()) }  // 单字
        for (j in 0 until segment.length - 1) {        // 二元组
          tokens.add(segment.substring(j, j + 2))
        }
      }

      ch.isLetterOrDigit() -> {
        val start = i
        while (i < length
          && (this[i].isLetterOrDigit())
          && !this[i].isCjkChar()
        ) i++
            val word = substring(start, i).lowercase()
        tokens.add(word)

        if (word.length >= 2) {
          val subTokens = mutableListOf<String>()
          // 简单子串分割：按数字与非数字边界
          var lastIndex = 0
          var withinDigit = word[0].isDigit()
          for (k in 1 until word.length) {
            val isDig = word[k].isDigit()
            if (isDig != withinDigit) {
              subTokens.add(word.substring(lastIndex, k))
              lastIndex = k
              withinDigit = isDig
            }
          }
          // lastIndex stays 0 when the word has no digit boundary, which keeps the whole word from
          // being added a second time.
          if (lastIndex > 0) {
            subTokens.add(word.substring(lastIndex))

            subTokens.forEach {
              if (it.isNotEmpty() && it != word) {
                tokens.add(it)
              }
            }
          }
        }
      }

      else -> {
        i++
      }
    }
  }

  return tokens.joinToString(" ")
}

/**
 * Only single UTF-16 units are tested, so ideographs outside the Basic Multilingual Plane never
 * match.
 */
fun Char.isCjkChar(): Boolean =
  this in '\u4E00'..'\u9FFF' ||
    this in '\u3400'..'\u4DBF' ||
    this in '\uF900'..'\uFAFF' ||
    this in '\u3040'..'\u30FF' ||
    this in '\uAC00'..'\uD7AF'

fun setSurroundingText(info: EditorInfo, text: CharSequence) {
  if (SDK_INT >= 30) {
    info.setInitialSurroundingText(text)
  } else {
    text.setSurroundingText(info)
  }
}

/**
 * The extras flag is written at every API level, in addition to the platform call on 35 and above.
 */
fun setStylusHandwritingEnabled(info: EditorInfo, enabled: Boolean) {
  if (SDK_INT >= 35) {
    info.setStylusHandwritingEnabled(enabled)
  }
  if (info.extras == null) {
    info.extras = Bundle()
  }
  info.extras!!.putBoolean(
    "androidx.core.view.inputmethod.EditorInfoCompat.STYLUS_HANDWRITING_ENABLED", enabled
  )
}

private fun CharSequence.setSurroundingText(outAttrs: EditorInfo) {
  if (SDK_INT >= 30) {
    outAttrs.setInitialSurroundingText(this)
    return
  }
  // The sent window is at most twice this length.
  val editorInfoTextMaxLength = 1024

  var selStart = outAttrs.initialSelStart
  var selEnd = outAttrs.initialSelEnd
  if (selStart > selEnd) {
    val tmp = selStart
    selStart = selEnd
    selEnd = tmp
  }
  // A selection outside the text clears the surrounding text instead.
  if (selStart < 0 || selEnd > length) {
    outAttrs.putSurroundingText(null, 0, 0)
    return
  }
  // Password inputs never expose their text
  val variation = outAttrs.inputType and 0xfff
  if (variation == 129 || variation == 225 || variation == 18) {
    outAttrs.putSurroundingText(null, 0, 0)
    return
  }
  val padding = editorInfoTextMaxLength * 2
  // Text of up to 2048 chars is sent whole with the original selection.
  if (length <= padding) {
    outAttrs.putSurroundingText(this, selStart, selEnd)
  } else {
    var expectedSelLen = selEnd - selStart
    // A selection over 1024 chars is left out of the sent text: the parts before and after it are
    // concatenated, and the selection collapses to a cursor at textBeforeLen.
    if (expectedSelLen > editorInfoTextMaxLength) {
      expectedSelLen = 0
    }
    val actualSelLen = selEnd - selStart
    val available = padding - expectedSelLen
    // Gives at most about 80% of the window to text before the selection. Example: length 5000,
    // cursor at 3000: available is 2048, so textAfterLen = min(2000, 2048 - 1638) = 410,
    // textBeforeLen is 1638 and start is 1362.
    var textAfterLen = min(length - selEnd, available - min(selStart, (available * 0.8).toInt()))
    var textBeforeLen = min(selStart, available - textAfterLen)
    var start = selStart - textBeforeLen
    // Do not cut a surrogate pair at either edge
    if (Character.isLowSurrogate(this[start])) {
      start++
      textBeforeLen--
    }
    if (Character.isHighSurrogate(this[selEnd + textAfterLen - 1])) {
      textAfterLen--
    }
    // The selection offsets are relative to the start of the sent window.
    val newSelEnd = textBeforeLen + expectedSelLen
    val textLength = newSelEnd + textAfterLen
    outAttrs.putSurroundingText(
      if (expectedSelLen != actualSelLen)
        TextUtils.concat(
          subSequence(start, start + textBeforeLen),
          subSequence(selEnd, selEnd + textAfterLen)
        )
      else
        subSequence(start, start + textLength),
      textBeforeLen,
      newSelEnd
    )
  }
}

/**
 * Creates extras when absent and stores a SpannableStringBuilder copy of the text, or null to
 * clear it.
 */
fun EditorInfo.putSurroundingText(
  text: CharSequence?,
  initialSelStart: Int,
  initialSelEnd: Int
) {
  if (extras == null) {
    extras = Bundle()
  }
  extras!!.putCharSequence(
    "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT",
    if (text != null) SpannableStringBuilder(text) else null
  )
  extras!!.putInt(
    "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", initialSelStart
  )
  extras!!.putInt(
    "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", initialSelEnd
  )
}
