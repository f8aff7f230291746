/*
 * Scrubs free text and URLs before they enter diagnostics. redact replaces URLs, emails and long
 * digit runs with placeholders, collapses whitespace and caps the result at 200 chars.
 * normalizeUrl reduces a URL to scheme, host and a few path segments, masking numeric ones, and
 * caps the result at 120 chars. truncate is shared by all of these and never splits a surrogate
 * pair.
 */
package app.diagnostics

internal object TextRedactor {
  private val emailPattern = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")
  private val urlPattern = Regex("https?://\\S+")
  private val digitsPattern = Regex("\\d{6,}")
  private val whitespacePattern = Regex("\\s+")

  /**
   * Null becomes an empty string and the trimmed label is capped at 32 chars.
   */
  fun normalizeLabel(source: String?): String = truncate(32, (source ?: "").trim())

  private fun maskNumeric(value: String): String {
    if (value.isEmpty()) return value
    // A purely numeric segment such as 12345 becomes #. A segment longer than 16 chars that holds
    // any digit, such as a long token, is masked too.
    if (value.all { it.isDigit() }) return "#"
    return if (value.length > 16 && value.any { it.isDigit() }) "#" else value
  }

  fun redact(raw: String): String {
    // URLs are replaced first, so an address such as one containing @ becomes a single [url]
    // instead of being partly matched as an email.
    val collapsed = raw
      .replace(urlPattern, "[url]")
      .replace(emailPattern, "[email]")
      .replace(digitsPattern, "#")
      .replace(whitespacePattern, " ")
      .trim()
    return truncate(200, collapsed)
  }

  fun truncate(limit: Int, value: String): String {
    if (value.length <= limit) return value
    var end = limit.coerceAtLeast(0)
    // Backing up one char when the cut would end on a high surrogate keeps a pair whole. For
    // example, limit 5 with an emoji starting at index 4 returns 4 chars.
    if (end > 0 && Character.isHighSurrogate(value[end - 1])) end -= 1
    return value.substring(0, end)
  }

  // Drops fragment and query, keeps at most four non-empty path segments and masks numeric ones.
  fun normalizeUrl(raw: String): String {
    val trimmed = raw.trim()
    if (trimmed.isEmpty()) return ""
    val withoutFragment = trimmed.substringBefore('#')
    val withoutQuery = withoutFragment.substringBefore('?')
    val schemeIndex = withoutQuery.indexOf("://")
    val normalizedPath: String = if (schemeIndex < 0) {
      // Without a scheme only the text before the first slash survives, so host/a/b becomes host.
      withoutQuery.substringBefore('/')
    } else {
      val scheme = withoutQuery.substring(0, schemeIndex)
      val rest = withoutQuery.substring(schemeIndex + 3)
      val slash = rest.indexOf('/')
      if (slash < 0) {
        "$scheme://${maskNumeric(rest)}"
      } else {
        val host = rest.substring(0, slash)
        val path = rest.substring(slash + 1)
        val segments = path.split('/').filter { it.isNotEmpty() }.take(4).map(::maskNumeric)
        "$scheme://$host${segments.joinToString("") { "/$it" }}"
      }
    }
    return truncate(120, normalizedPath)
  }
}
