/*
 * Derives a card background and foreground color pair from an image. extractPalette chooses one
 * swatch from an AndroidX Palette. textColorsFor turns that swatch's hue and saturation into a
 * dark background and a light foreground. contrastAdjustedColor then shifts each color's lightness
 * until a fixed text color reaches a 4.5 contrast ratio against it. A recycled or empty bitmap, or
 * an image that yields no swatches, returns fallbackPalette.
 */
package app.palette

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette
import kotlin.math.pow

internal object PaletteGenerator {
    val fallbackPalette = ImageIndexMode(
        containerCardArtworkBackground = ComposeColor(4281348144L),
        containerCardArtworkForeground = ComposeColor(4292269782L)
    )

    fun extractPalette(bitmap: Bitmap): ImageIndexMode {
        // Returns before Palette reads any pixels, because a recycled bitmap or one with no width
        // or height cannot be sampled.
        if (bitmap.isRecycled || bitmap.width <= 0 || bitmap.height <= 0) return fallbackPalette
        // clearFilters removes Palette's default swatch filter, so no swatch is dropped before the
        // selection below.
        val palette = Palette.from(bitmap).clearFilters().generate()
        val swatches = palette.swatches
        // An empty swatch list has no maximum, so it returns the fallback.
        val maxPopulation = swatches.maxOfOrNull { it.population } ?: return fallbackPalette
        // Prefer a saturated, mid-lightness swatch, weighing its population against its saturation.
        val preferred = swatches
            .filter { s ->
                val hsl = s.hsl
                // Example: a swatch at full population with saturation 0.5 scores 1 × (0.5·0.65 +
                // 0.35) = 0.675, which beats one at a quarter of the population with saturation
                // 1.0, scoring 0.25^0.65 ≈ 0.41.
                hsl[1] >= 0.12f && hsl[2] in 0.1f..0.9f && s.population >= maxPopulation * 0.05f
            }
            .maxByOrNull { s ->
                (s.population.toDouble() / maxPopulation).pow(0.65) * (s.hsl[1] * 0.65 + 0.35)
            }
        // If no swatch passes the filter, this falls back to Palette's dominant swatch, then the
        // most populous swatch.
        val dominant = preferred
            ?: palette.dominantSwatch
            ?: swatches.maxByOrNull { it.population }
            ?: return fallbackPalette
        return textColorsFor(dominant.rgb)
    }

    fun textColorsFor(i: Int): ImageIndexMode {
        val hsl = FloatArray(3)
        ColorUtils.RGBToHSL(Color.red(i), Color.green(i), Color.blue(i), hsl)
        val hue = hsl[0]
        val saturation = hsl[1]
        val neutralSat = saturation < 0.08f
        // Example: saturation 0.6 becomes 0.69, which clamps to 0.65 for the background and 0.5
        // for the foreground; below 0.08 the saturation is kept so grey images stay grey.
        val backgroundSaturation = (if (neutralSat) saturation else (saturation * 1.15f).coerceIn(0.25f, 0.65f))
        val foregroundSaturation = (if (neutralSat) saturation else (saturation * 1.15f).coerceIn(0.2f, 0.5f))
        return ImageIndexMode(
            containerCardArtworkBackground = ComposeColor(contrastAdjustedColor(hue, backgroundSaturation, 0.24f, true)),
            containerCardArtworkForeground = ComposeColor(contrastAdjustedColor(hue, foregroundSaturation, 0.84f, false))
        )
    }

    // Shifts the lightness (darker when [darken], lighter otherwise) until white or dark text reaches a 4.5 contrast.
    fun contrastAdjustedColor(hue: Float, saturation: Float, lightness: Float, darken: Boolean): Int {
        val hsl = floatArrayOf(hue, saturation, lightness)
        val textColor = if (darken) -1 else -14671840
        var primary = ColorUtils.HSLToColor(hsl)
        var step = 0
        // Stops after 100 steps of 0.01 with lightness clamped to 0..1, so if 4.5 is never reached
        // the last color is returned.
        while (step < 100 && ColorUtils.calculateContrast(textColor, primary) < 4.5) {
            hsl[2] = (hsl[2] + if (darken) -0.01f else 0.01f).coerceIn(0.0f, 1.0f)
            primary = ColorUtils.HSLToColor(hsl)
            step++
        }
        return primary
    }

}
