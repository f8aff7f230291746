package app.palette

import androidx.compose.ui.graphics.Color

/** Platform colours for cards and chips. */
object ColorPicker {
    val Blue = Color(0xFF1772F6)
    val Douban = Color(0xFF2E963D)
    val Twitter = Color(0xFF1D1D1F)
    val Reddit = Color(0xFFFF4500)
    val Weibo = Color(0xFFE6162D)
    val Bilibili = Color(0xFFFB7299)
    val Nga = Color(0xFF8C6A3F)
    val Tieba = Color(0xFF4E6EF2)
    val Coolapk = Color(0xFF11A84F)
    val Hupu = Color(0xFFC01E2F)
    val Xiaoheihe = Color(0xFF3D4451)
    val Netease = Color(0xFFD43C33)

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
