package app.palette

import androidx.compose.ui.graphics.Color

/** Platform colours for cards and chips. */
object ColorPicker {
    val Blue = Color(0xFF1772F6)
    val Douban = Color(0xFF2E963D)

    /** A chip tinted with the platform's colour: pale on light schemes, deep on dark ones. */
    fun cardColors(platform: String, scheme: ColorSchemeProvider): CardColors = cardColors(platform, scheme.dark)

    fun cardColors(platform: String, dark: Boolean): CardColors {
        val brand = when (platform) {
            "douban" -> Douban
            else -> Blue
        }
        return if (dark) CardColors(brand.copy(alpha = 0.35f), Color.White)
        else CardColors(brand.copy(alpha = 0.14f), brand)
    }
}
