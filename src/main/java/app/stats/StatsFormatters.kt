/*
 * Turns authors, epoch-millisecond timestamps and counts into display strings, falling back to
 * fixed Chinese text when input is blank or not positive. Read and publish times prefix
 * formatDate's output. Count formatting picks units by locale: Chinese locales scale by 万/亿 (萬/億
 * for traditional), others by k, M and B.
 */
package app.stats

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Author, time and count formatters. The range selector and bar labels are in
// src/excluded/java/app/stats/StatsFormatters.kt.

fun formatAuthor(author: String): String = author.trim().ifEmpty { "作者未知" }

/**
 * Non-positive millis return the unknown-read text directly, so formatDate's generic fallback is
 * never reached here.
 */
fun formatReadTime(epochMillis: Long): String =
    epochMillis.takeIf { it > 0 }?.let { "阅读于 ${formatDate(it, "yyyy-MM-dd HH:mm")}" }
        ?: "阅读时间未知"

fun formatPublishTime(epochMillis: Long): String =
    epochMillis.takeIf { it > 0 }?.let { "发布于 ${formatDate(it, "yyyy-MM-dd HH:mm")}" }
        ?: "发布时间未知"

/**
 * SimpleDateFormat uses the default locale and time zone, and a new instance is built on each
 * call.
 */
fun formatDate(epochMillis: Long, pattern: String): String {
    if (epochMillis <= 0) return "时间未知"
    return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(epochMillis))
}

fun formatCount(value: Long, locale: Locale = Locale.getDefault()): String =
    if (value < 0) "-${formatCompactLocalized(-value.toDouble(), locale)}" else formatCompactLocalized(value.toDouble(), locale)

fun formatCompactLocalized(value: Double, locale: Locale): String =
    if (isChineseLocale(locale)) {
        // Under zh-CN, 25,000 gives "2.5万", while 1,500 still gives "1.5k".
        val (tenThousand, oneHundredMillion) = if (isTraditionalChineseLocale(locale)) "萬" to "億" else "万" to "亿"
        when {
            value >= 100_000_000 -> String.format(locale, "%.1f%s", value / 100_000_000, oneHundredMillion)
            value >= 10_000 -> String.format(locale, "%.1f%s", value / 10_000, tenThousand)
            value >= 1_000 -> String.format(locale, "%.1fk", value / 1_000)
            // Values below 1,000 are truncated, so 999.9 shows "999"; zero, negatives and NaN fall
            // to "0".
            value > 0 -> "${value.toLong()}"
            else -> "0"
        }
    } else {
        when {
            value >= 1_000_000_000 -> String.format(locale, "%.1fB", value / 1_000_000_000)
            value >= 1_000_000 -> String.format(locale, "%.1fM", value / 1_000_000)
            value >= 1_000 -> String.format(locale, "%.1fk", value / 1_000)
            value > 0 -> "${value.toLong()}"
            else -> "0"
        }
    }

/**
 * Values under 10,000 print whole with grouping, e.g. "9,999" in en-US, and 12,300 gives "12.3k".
 */
fun formatCompact(value: Double, locale: Locale): String =
    if (isChineseLocale(locale)) {
        val (tenThousand, oneHundredMillion) = if (isTraditionalChineseLocale(locale)) "萬" to "億" else "万" to "亿"
        when {
            value >= 100_000_000 -> String.format(locale, "%.1f%s", value / 100_000_000, oneHundredMillion)
            value >= 10_000 -> String.format(locale, "%.1f%s", value / 10_000, tenThousand)
            else -> String.format(locale, "%,d", value.toLong())
        }
    } else {
        when {
            value >= 1_000_000_000 -> String.format(locale, "%.1fB", value / 1_000_000_000)
            value >= 1_000_000 -> String.format(locale, "%.1fM", value / 1_000_000)
            value >= 10_000 -> String.format(locale, "%.1fk", value / 1_000)
            else -> String.format(locale, "%,d", value.toLong())
        }
    }

fun isChineseLocale(locale: Locale): Boolean = locale.language.startsWith("zh")

fun isTraditionalChineseLocale(locale: Locale): Boolean {
    if (!isChineseLocale(locale)) return false
    val region = locale.country.uppercase(Locale.ROOT)
    val script = locale.script.uppercase(Locale.ROOT)
    // zh-Hant-CN counts as traditional, while plain zh does not.
    return region in listOf("TW", "HK", "MO") || script == "HANT"
}
