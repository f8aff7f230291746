/*
 * Turns an ExportRecord into a file name and into a Markdown document with YAML front matter, and
 * sanitizes text for use in paths. The formatters, character tables and caches are built once in
 * init and then only read, except the concurrent cache. fileName takes its MessageDigest from a
 * ThreadLocal, so executor threads can call it at the same time. sanitizeTitle shapes both the
 * title and platform parts of names, and yamlQuote quotes every front matter value.
 */
package app.export

import app.suppliers.DigestSupplier
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

internal object RecordFormat {
    val dateFormatter: DateTimeFormatter

    val isoFormatter: DateTimeFormatter

    val invalidChars: CharArray

    val whitespacePattern: Regex

    val reservedNames: Set<String>

    val hexDigits: CharArray

    /**
     * Each thread gets its own digest, because a MessageDigest keeps internal state while hashing.
     */
    val digestHolder: ThreadLocal<Any>

    val sanitizeCache: ConcurrentHashMap<String, String>

    /**
     * Builds names of the form [yyyyMMdd_]platform_title__hash.md; for the title "Hello: World" on
     * platform "web", the title part becomes "Hello- World". The hash depends only on platform,
     * record type and platform id, so the same record and zone give the same name on every export.
     */
    fun fileName(record: ExportRecord, zone: ZoneId): String {
        // A blank title falls back to the record type. If that also sanitizes to nothing,
        // sanitizeTitle returns "untitled".
        val rawTitle = if (record.title.isBlank()) record.recordType else record.title

        val title = sanitizeTitle(rawTitle)

        val platform = sanitizePlatform(record.platform)

        // A publishTime of 0 or less gives no date prefix.
        val datePrefix =
            if (record.publishTime > 0L) {
                RecordFormat.dateFormatter.format(
                    Instant.ofEpochMilli(record.publishTime).atZone(zone)
                ) + "_"
            } else {
                ""
            }

        val key = record.platform + ':' + record.recordType + ':' + record.platformId

        val digest = RecordFormat.digestHolder.get() as MessageDigest

        digest.reset()

        val hashBytes = digest.digest(key.toByteArray(Charsets.UTF_8))

        // Only the first six digest bytes form the short hash suffix
        val limit = kotlin.math.min(hashBytes.size, 6)

        val hexChars = CharArray(limit * 2)

        for (index in 0 until limit) {
            // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and yields "ff". A
            // byte of 0x3A splits into 3 and 10, giving "3a", and six bytes give 12 hex
            // characters.
            val number = hashBytes[index].toInt() and 255

            val position = index * 2

            hexChars[position] = RecordFormat.hexDigits[number ushr 4]

            hexChars[position + 1] = RecordFormat.hexDigits[number and 15]
        }

        val stringBuilder = StringBuilder()

        stringBuilder.append(datePrefix)

        stringBuilder.append(platform)

        stringBuilder.append('_')

        stringBuilder.append(title)

        stringBuilder.append("__")

        stringBuilder.append(String(hexChars))

        stringBuilder.append(".md")

        return stringBuilder.toString()
    }

    /**
     * Emits front matter between --- lines, then an optional # heading, the body and an optional
     * source line.
     */
    fun toMarkdown(record: ExportRecord, zone: ZoneId): String {
        val rawTitle = record.title.trim()

        // CRLF is replaced first so it becomes a single newline, and then any lone CR becomes a
        // newline.
        val normalizedContent =
            record.content.replace("\r\n", "\n", false).replace('\r', '\n')

        // Only the "html" format goes through HtmlToMarkdown, and any other format is kept as
        // text.
        val bodyText =
            (if (record.contentFormat == "html")
                app.export.HtmlToMarkdown.convert(normalizedContent)
            else
                normalizedContent).trim()

        // Capacity is body length plus 512, held within 512..65536. A 100-char body reserves 612
        // and a 100000-char body reserves 65536, and the builder grows past that when needed.
        val initialCapacity = (bodyText.length + 512).coerceIn(512, 65536)

        val stringBuilder = StringBuilder(initialCapacity)

        stringBuilder.append("---\n")

        // The title falls back from the trimmed title to the record type, and then to a fixed
        // placeholder.
        stringBuilder.append(
            RecordFormat.yamlField(
                "title",
                if (rawTitle.isBlank())
                    if (record.recordType.isBlank()) "无标题" else record.recordType
                else
                    rawTitle
            )
        )

        stringBuilder.append(RecordFormat.yamlField("platform", record.platform))

        stringBuilder.append(RecordFormat.yamlField("record_type", record.recordType))

        // source_app, author_id, url, parent_id and both timestamps are left out when blank, null
        // or not positive. author gets a fixed placeholder instead.
        val sourceApp = record.sourceApp

        if (sourceApp != null && !sourceApp.isBlank()) {
            stringBuilder.append(RecordFormat.yamlField("source_app", sourceApp))
        }

        val authorName =
            if (record.authorName.isBlank()) "作者未知" else record.authorName

        stringBuilder.append(RecordFormat.yamlField("author", authorName))

        if (!record.authorId.isBlank()) {
            stringBuilder.append(RecordFormat.yamlField("author_id", record.authorId))
        }

        if (!record.sourceUrl.isBlank()) {
            stringBuilder.append(RecordFormat.yamlField("url", record.sourceUrl))
        }

        val publishedAt =
            if (record.publishTime <= 0L) {
                null
            } else {
                RecordFormat.isoFormatter.format(Instant.ofEpochMilli(record.publishTime).atZone(zone))
            }

        if (publishedAt != null) {
            stringBuilder.append(RecordFormat.yamlField("published_at", publishedAt))
        }

        val capturedAt =
            if (record.captureTime <= 0L) {
                null
            } else {
                RecordFormat.isoFormatter.format(Instant.ofEpochMilli(record.captureTime).atZone(zone))
            }

        if (capturedAt != null) {
            stringBuilder.append(RecordFormat.yamlField("captured_at", capturedAt))
        }

        stringBuilder.append(RecordFormat.yamlField("record_id", record.platformId))

        stringBuilder.append(RecordFormat.yamlField("local_id", record.id.toString()))

        if (!record.parentId.isBlank()) {
            stringBuilder.append(RecordFormat.yamlField("parent_id", record.parentId))
        }

        stringBuilder.append(RecordFormat.yamlField("content_format", record.contentFormat))

        // Tags are a fixed tag plus the platform and the record type, each quoted like the other
        // values.
        stringBuilder.append("tags:\n  - index-record\n  - ")

        stringBuilder.append(RecordFormat.yamlQuote(record.platform))

        stringBuilder.append("\n  - ")

        stringBuilder.append(RecordFormat.yamlQuote(record.recordType))

        stringBuilder.append("\n---\n\n")

        // The heading uses only the real title, with runs of whitespace collapsed to single
        // spaces. A blank title writes no heading, even though the front matter has a fallback.
        if (!rawTitle.isBlank()) {
            stringBuilder.append("# ")

            stringBuilder.append(
                RecordFormat.whitespacePattern.replace(rawTitle, " ").trim()
            )

            stringBuilder.append("\n\n")
        }

        if (!bodyText.isBlank()) {
            stringBuilder.append(bodyText)

            stringBuilder.append('\n')
        }

        // The source URL is written in angle brackets after a fixed label, on a quoted line.
        if (!record.sourceUrl.isBlank()) {
            stringBuilder.append("\n> 原文：<")

            stringBuilder.append(record.sourceUrl)

            stringBuilder.append(">\n")
        }

        return stringBuilder.toString()
    }

    /**
     * Maps each invalidChars entry to '-' and control characters and DEL to spaces. It then
     * collapses whitespace and trims spaces and trailing dots.
     */
    fun sanitizeTitle(raw: String): String {
        val normalized = StringBuilder(raw.length)

        for (char in raw) {
            if (char in RecordFormat.invalidChars) {
                normalized.append('-')
            } else if (char >= ' ' && char.code != 0x7F) {
                normalized.append(char)
            } else {
                normalized.append(' ')
            }
        }

        var clean =
            RecordFormat.whitespacePattern.replace(normalized.toString(), " ").trim()

        clean = clean.trimEnd('.', ' ')

        // Caps the length at 48 chars, then trims again so the cut does not leave a trailing dot
        // or space.
        if (clean.length > 48) {
            // Avoid cutting a surrogate pair in half
            val cut =
                if (Character.isHighSurrogate(clean[47])) {
                    clean.substring(0, 47)
                } else {
                    clean.substring(0, 48)
                }

            clean = cut.trim().trimEnd('.', ' ')
        }

        if (clean.isEmpty()) {
            clean = "untitled"
        }

        // Reserved names match case-insensitively against the whole name: "nul" becomes "_nul",
        // while "nul.txt" and "COM10" stay as they are.
        val upper = clean.uppercase(Locale.US)

        return if (upper in RecordFormat.reservedNames) {
            "_" + clean
        } else {
            clean
        }
    }

    fun sanitizePlatform(platform: String): String {
        val cache = RecordFormat.sanitizeCache

        // In a race both threads may sanitize, but putIfAbsent returns the value already stored,
        // so every caller gets the first one stored.
        return cache[platform]
            ?: run {
                val sanitized = sanitizeTitle(platform)

                cache.putIfAbsent(platform, sanitized) ?: sanitized
            }
    }

    fun yamlField(name: String, value: String): String {
        return name + ": " + RecordFormat.yamlQuote(value) + "\n"
    }

    fun yamlQuote(value: String): String {
        val builder = StringBuilder(value.length + 2)

        builder.append('"')

        for (char in value) {
            when (char) {
                '\"' -> builder.append("\\\"")
                '\\' -> builder.append("\\\\")
                '\n' -> builder.append("\\n")
                '\r' -> builder.append("\\r")
                '\t' -> builder.append("\\t")
                else -> if (char >= ' ' && char.code != 0x7F) {
                    builder.append(char)
                } else {
                    builder.append(String.format(Locale.US, "\\u%04x", char.code))
                }
            }
        }

        builder.append('"')

        return builder.toString()
    }

    init {
        dateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.US)

        isoFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)

        invalidChars = charArrayOf('\\', '/', ':', '*', '?', '"', '<', '>', '|')

        whitespacePattern = Regex("\\s+")

        // Device names reserved by Windows
        reservedNames =
            buildSet {
                addAll(listOf("CON", "PRN", "AUX", "NUL"))

                // Indexes 1 to 9 add COM1 to COM9 and LPT1 to LPT9.
                var index = 1

                while (index < 10) {
                    add("COM$index")

                    add("LPT$index")

                    index++
                }
            }

        hexDigits = "0123456789abcdef".toCharArray()

        digestHolder = ThreadLocal.withInitial(DigestSupplier(4))

        sanitizeCache = ConcurrentHashMap()
    }
}
