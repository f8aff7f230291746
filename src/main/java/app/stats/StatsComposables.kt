/*
 * Renders an app statistics view in Jetpack Compose and parses JSON metadata with Gson.
 * StatsSection and AnimatedCounter turn raw counts into animated numbers through animatedValue,
 * then lay them out in Material 3 cards; StatsSection uses StatCard to build a two-by-two grid.
 * Each animatedValue call keeps its own Animatable, so several counters animate independently and
 * each one reports its end through the shared callback. The JSON helpers stand alone and return
 * empty or null results in place of exceptions.
 */
package app.stats

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvalor.indexrecord.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Locale

object StatsComposables {
    /**
     * Parse JSON metadata safely, falling back to an empty object.
     */
    @JvmStatic
    fun parseJsonObject(extraMetadata: String): JsonObject = try {
        // Malformed text makes parsing throw, and text that parses but is not an object, such as
        // "[1]" or "42", makes asJsonObject throw; both cases yield an empty object.
        JsonParser.parseString(extraMetadata).asJsonObject
    } catch (e: Throwable) {
        JsonObject()
    }

    /**
     * Safe JSON field extractors.
     */
    @JvmStatic
    fun JsonObject.getJsonString(key: String): String =
        get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString.orEmpty()

    /**
     * Accepts JSON numbers and numeric strings, so 3.5 and "3.5" both give 3.5. The string "abc",
     * a boolean, a missing key, and "NaN" or "Infinity" give null; the last two parse but are then
     * rejected as not finite.
     */
    @JvmStatic
    fun JsonObject.getJsonDouble(key: String): Double? {
        val element = get(key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
        return element?.takeIf { it.isNumber || it.isString }
            ?.asString
            ?.toDoubleOrNull()
            ?.takeIf { !it.isNaN() && !it.isInfinite() }
    }

    @JvmStatic
    @Composable
    fun StatCard(
        modifier: Modifier,
        title: String,
        value: String,
        subtitle: String
    ) {
        // An Int passed to RoundedCornerShape is a percentage, so the corners are 16% of the
        // card's shorter side. The container is surfaceVariant at 45% alpha, and the three texts
        // stack in the card's column.
        Card(
            modifier,
            RoundedCornerShape(16),
            CardDefaults.cardColors(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f))
        ) {
            Text(text = title)
            Text(text = value)
            Text(text = subtitle)
        }
    }

    @JvmStatic
    @Composable
    fun StatsSection(
        totalRecords: Long,
        totalWords: Long,
        currentStreakDays: Int,
        maxStreakDays: Int,
        shouldAnimate: Boolean,
        onAnimationEnd: () -> Unit
    ) {
        // Four independent animations share one onAnimationEnd, so when shouldAnimate is true the
        // callback can run up to four times, once for each counter that finishes.
        val animatedTotalRecords = animatedValue(totalRecords, shouldAnimate, onAnimationEnd)
        val animatedTotalWords = animatedValue(totalWords, shouldAnimate, onAnimationEnd)
        // Streaks go through the Long-based animator and come back as Int; since they started as
        // Int, the values fit.
        val animatedCurrentStreak = animatedValue(currentStreakDays.toLong(), shouldAnimate, onAnimationEnd).toInt()
        val animatedMaxStreak = animatedValue(maxStreakDays.toLong(), shouldAnimate, onAnimationEnd).toInt()

        // Get localized section titles
        val recordsUnit = stringResource(R.string.stats_unit_records).trim()
        val wordsUnit = stringResource(R.string.stats_unit_words).trim()
        val daysUnit = stringResource(R.string.stats_unit_days).trim()

        Column(Modifier.fillMaxWidth(), Arrangement.spacedBy(10.dp), Alignment.Start) {
            // Each card has weight 1 with fill, so the two cards split the row width equally with
            // 10 dp between them.
            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(10.dp), Alignment.Top) {
                // The "%,d" format inserts the locale's grouping separators, so 1234567 shows as
                // 1,234,567 under a US default locale.
                StatCard(
                    modifier = Modifier.weight(1.0f, true),
                    title = stringResource(R.string.stats_total_records),
                    value = String.format(
                        Locale.getDefault(),
                        "%,d",
                        animatedTotalRecords
                    ),
                    subtitle = recordsUnit
                )
                // formatCompactLocalized only ever receives a non-negative magnitude. A negative
                // count is shown by prepending "-", so -1500 becomes "-" followed by the result
                // for 1500.0.
                StatCard(
                    modifier = Modifier.weight(1.0f, true),
                    title = stringResource(R.string.stats_total_words),
                    value = Locale.getDefault().let { locale ->
                        if (animatedTotalWords < 0L) {
                            "-" + formatCompactLocalized(-animatedTotalWords.toDouble(), locale)
                        } else {
                            formatCompactLocalized(animatedTotalWords.toDouble(), locale)
                        }
                    },
                    subtitle = wordsUnit
                )
            }
            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(10.dp), Alignment.Top) {
                StatCard(
                    modifier = Modifier.weight(1.0f, true),
                    title = stringResource(R.string.stats_current_streak),
                    value = animatedCurrentStreak.toString(),
                    subtitle = daysUnit
                )
                StatCard(
                    modifier = Modifier.weight(1.0f, true),
                    title = stringResource(R.string.stats_max_streak),
                    value = animatedMaxStreak.toString(),
                    subtitle = daysUnit
                )
            }
        }
    }

    @JvmStatic
    @Composable
    fun AnimatedCounter(
        targetValue: Long,
        displayValue: Int,
        shouldAnimate: Boolean,
        onAnimationEnd: () -> Unit
    ) {
        // Both numbers count up together. Mid-animation the second line reads something like "12 /
        // 40", because the right side is always the final displayValue.
        val animatedTarget = animatedValue(targetValue, shouldAnimate, onAnimationEnd)
        val animatedDisplay = animatedValue(displayValue.toLong(), shouldAnimate, onAnimationEnd).toInt()

        val containerColor = MaterialTheme.colorScheme.primaryContainer
        val contentColor = contentColorFor(containerColor)
        val fallbackColor = Color.Unspecified
        val fadedContentColor = contentColor.copy(alpha = 0.38f)
        // The positional colors are the container, the content, the disabled container
        // (Unspecified) and the disabled content at 38% alpha.
        Card(
            Modifier.fillMaxWidth(),
            RoundedCornerShape(20),
            CardDefaults.cardColors(containerColor, contentColor, fallbackColor, fadedContentColor),
        ) {
            Text(text = String.format(Locale.getDefault(), "%,d", animatedTarget))
            Text(text = "$animatedDisplay / $displayValue")
        }
    }

    /**
     * Returns the current animated value for the given target and reports when the animation ends.
     */
    @JvmStatic
    @Composable
    fun animatedValue(target: Long, shouldAnimate: Boolean, onAnimationEnd: () -> Unit): Long {
        // remember has no keys, so the starting value is chosen only on first composition: 0 when
        // animating, otherwise the target. Later target changes are handled by the effect.
        val animatable = remember { Animatable(if (shouldAnimate) 0f else target.toFloat()) }
        // The effect restarts whenever target or shouldAnimate changes. A restart cancels the
        // running animateTo, which throws CancellationException, so onAnimationEnd runs only after
        // an animation completes uninterrupted.
        LaunchedEffect(target, shouldAnimate) {
            if (shouldAnimate) {
                // Snapping to 0 first makes every run count up from zero. For example, if the
                // target changes from 100 to 120, the value drops to 0 and climbs to 120 over 850
                // ms.
                animatable.snapTo(0f)
                animatable.animateTo(target.toFloat(), tween(durationMillis = 850))
                onAnimationEnd()
            } else {
                animatable.snapTo(target.toFloat())
            }
        }
        // The float is truncated toward zero, so 41.7 mid-animation returns 41. Because the value
        // passes through Float, counts above 2^24 come back only as precise as a Float allows.
        return animatable.value.toLong()
    }
}
