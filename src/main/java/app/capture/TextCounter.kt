package app.capture

internal object TextCounter {
    private val imagePattern = Regex("!\\[.*?]\\(.*?\\)")
    private val linkPattern = Regex("\\[(.*?)]\\(.*?\\)")
    private val htmlTagPattern = Regex("<[^>]+>")

    /** Count readable units across an optional (subject, body) pair. */
    fun countUnitsPair(subject: String?, body: String?): Long =
        countText(subject) + countText(body)

    /**
     * Counts each CJK character as one unit and each run of Latin word
     * characters as one unit. Markdown images, links and HTML tags are
     * stripped first.
     */
    private fun countText(text: String?): Long {
        // Null or whitespace-only text counts as zero.
        if (text.isNullOrBlank()) return 0L

        // Each regex only runs when the markers it targets are present.
        val cheap = text
            .let { val i = it.indexOf("!["); if (i >= 0 && it.indexOf("](", i + 2) >= 0) imagePattern.replace(it, " ") else it }
            .let { val i = it.indexOf('['); if (i >= 0 && it.indexOf("](", i + 1) >= 0) linkPattern.replace(it, "$1") else it }
            .let { val i = it.indexOf('<'); if (i >= 0 && it.indexOf('>', i + 1) > i + 1) htmlTagPattern.replace(it, " ") else it }

        var cjk = 0L
        var latin = 0L
        var inWord = false
        for (ch in cheap) {
            // Han, kana and Hangul count per character, and each one also ends a Latin word.
            val isCjk = (ch in '\u4E00'..'\u9FFF') ||
                    (ch in '\u3400'..'\u4DBF') ||
                    (ch in '\u3040'..'\u309F') || // kana
                    (ch in '\u30A0'..'\u30FF') ||
                    (ch in '\uAC00'..'\uD7AF')
            if (isCjk) {
                cjk++
                inWord = false
            } else {
                // Hyphens and underscores join words, so "foo-bar 42" counts 2 and "你好abc" counts
                // 3.
                val isWordChar = (ch in 'a'..'z') || (ch in 'A'..'Z') ||
                        (ch in '0'..'9') || ch == '_' || ch == '-'
                if (isWordChar) {
                    if (!inWord) {
                        latin++
                        inWord = true
                    }
                } else {
                    inWord = false
                }
            }
        }
        return cjk + latin
    }
}
