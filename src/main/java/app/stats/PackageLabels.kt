/*
 * Maps a package or app key to a display label and a color, with fallbacks for unknown keys, and
 * also carries an integer mixing step.
 */
package app.stats

import androidx.compose.ui.graphics.Color
import app.labels.LabelResolver
import app.palette.ColorPicker

/** 包名 → 显示名 / 颜色。 */
object PackageLabels {

    fun displayName(pkg: String): String {
        // Lookup goes to the labels map first, then to a matching entry's label, then to the key
        // itself; a blank key or "unknown" gets a fixed fallback label.
        val labels = LabelResolver.labels
        return labels[pkg]
            ?: LabelResolver.entries[pkg]?.label
            ?: if (pkg.isNotBlank() && pkg != "unknown") pkg else "其他"
    }

    fun packageColor(pkg: String): Color {
        // 已知包用品牌色，未知包用稳定哈希配色
        return when (pkg.lowercase()) {
            "threads", "twitter", "x", "com.twitter.android", "com.instagram.barcelona" -> ColorPicker.Twitter
            "reddit", "com.reddit.frontpage" -> ColorPicker.Reddit
            "weibo", "com.sina.weibo", "com.weico.international" -> ColorPicker.Weibo
            "bilibili", "com.bilibili.app.in", "tv.danmaku.bili" -> ColorPicker.Bilibili
            "nga", "gov.pianzong.androidnga" -> ColorPicker.Nga
            "tieba", "com.baidu.tieba", "com.example.tieba.post" -> ColorPicker.Tieba
            "zhihu", "com.zhihu.android", "com.example.zhplus", "com.example.zhplus.lite" -> ColorPicker.Blue
            "coolapk", "com.coolapk.market" -> ColorPicker.Coolapk
            "hupu", "com.hupu.games" -> ColorPicker.Hupu
            "xiaoheihe", "com.max.xiaoheihe" -> ColorPicker.Xiaoheihe
            "netease", "com.netease.cloudmusic" -> ColorPicker.Netease
            "douban", "com.douban.frodo" -> ColorPicker.Douban
            "bluesky", "xyz.blueskyweb.app" -> ColorPicker.Blue
            else -> {
                // toLong sign-extends and ushr 1 clears the Long's sign bit, so the hue always
                // lies in 0..359 and the same key always gets the same color; a hash of 720 gives
                // 360, which is hue 0.
                val h = pkg.hashCode().toLong()
                val hue = ((h ushr 1) % 360).toFloat()
                Color.hsv(hue, 0.65f, 0.9f)
            }
        }
    }

    // MurmurHash3 的单个 int 混合步骤
    fun hashMix(value: Int): Int {
        val multiplier1 = 0xcc9e2d51.toInt()
        val multiplier2 = 0x1b873593
        var k = value * multiplier1
        // The shl 15 and ushr 17 pair is a 32-bit left rotation by 15; both multiplications wrap
        // on overflow.
        k = (k shl 15) or (k ushr 17)
        k *= multiplier2
        return k
    }
}
