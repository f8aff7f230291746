package app.bootstrap

import android.content.Context
import android.graphics.Typeface
import android.os.SystemClock
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.i3_2
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zboi
import com.google.android.gms.internal.mlkit_vision_text_common.zzr
import com.google.android.gms.internal.mlkit_vision_text_common.zzuz
import j8.x_2
import java.io.Serializable
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.concurrent.Executors
import okhttp3.internal.publicsuffix.PublicSuffixDatabase
import app.stats.F4_2
import app.stats.r4_2
import app.stats.w4_2
import app.core.z7_2

/**
 * kind is read only by b, where 8 selects the zzuz branch and every other value selects the zzr
 * branch.
 */
class TextRuntimeProvider(
    @JvmField val kind: Int
) : F3.e_2,
    N8.b_2,
    R3.b_2,
    H4.c_2,
    z7_2,
    X3.a_2,
    i3_2,
    h3.c_2,
    j1.p_2,
    r4.e_2,
    w2.f_2 {

    companion object {
        @JvmField
        var primaryInstance: TextRuntimeProvider? = null

        @JvmField
        var secondaryInstance: TextRuntimeProvider? = null

        /**
         * A null name and an empty name are handled alike: the result is Typeface.DEFAULT itself
         * when j1.i.a(flags, 0) holds and scheme is j1.k_2.n, and otherwise a typeface built only
         * from the style that v4.s_2.a returns.
         */
        @JvmStatic
        fun createTypeface(
            typeface: String?,
            scheme: j1.k_2,
            flags: Int
        ): Typeface {
            if (j1.i.a(flags, 0) && scheme == j1.k_2.n) {
                if (typeface == null || typeface.length == 0) return Typeface.DEFAULT
            }
            val style = v4.s_2.a(scheme, flags)
            return if (typeface != null && typeface.length != 0) {
                Typeface.create(typeface, style)
            } else {
                Typeface.defaultFromStyle(style)
            }
        }

        // 在按换行分隔的规则数据中二分查找与 rules（从 startIndex 起的各段）相匹配的规则
        @JvmStatic
        fun findMatchingRule(
            content: ByteArray,
            rules: Array<ByteArray>,
            startIndex: Int
        ): String? {
            val dbData = PublicSuffixDatabase.e
            // left and right are byte offsets that bound the lines not yet searched. content must
            // end with a newline byte and hold no empty lines, because the forward scan below
            // stops only at byte 10 and skips the first byte of each line.
            var left = 0
            var right = content.size

            while (left < right) {
                // The midpoint can land inside a line, so step back to the previous newline (or to
                // -1 at the very start) to find the start of that line.
                var ruleEnd = (left + right) / 2
                while (ruleEnd > -1 && content[ruleEnd] != 10.toByte()) {
                    ruleEnd--
                }
                val ruleStart = ruleEnd + 1
                var charCount = 1
                while (content[ruleStart + charCount] != 10.toByte()) {
                    charCount++
                }

                val lineEnd = ruleStart + charCount
                val ruleLen = lineEnd - ruleStart
                var ruleIdx = startIndex
                var charIdx = 0
                var offset2 = 0
                // 进入下一段之前需要先匹配一个点
                var firstChar = false
                var result = 0

                // Bytes are compared unsigned, and the key is the labels of rules from startIndex
                // joined by dots. For rules ["co","uk"] the key reads co.uk. Against the line com,
                // the '.' (46) minus 'm' (109) gives -63, so the search moves to earlier lines.
                while (true) {
                    val charAtRule = if (firstChar) {
                        firstChar = false
                        '.'.code
                    } else {
                        rules[ruleIdx][charIdx].toInt() and 0xFF
                    }
                    val charAtData = content[ruleStart + offset2].toInt() and 0xFF
                    result = charAtRule - charAtData
                    if (result != 0) break

                    offset2++
                    charIdx++
                    if (offset2 == ruleLen) break
                    // At the end of a label, move to the next label and insert a dot first;
                    // charIdx of -1 becomes 0 once the dot has been matched.
                    if (rules[ruleIdx].size != charIdx) continue
                    if (ruleIdx == rules.size - 1) break
                    ruleIdx++
                    firstChar = true
                    charIdx = -1
                }

                // A positive result means the key sorts after this line, so the search continues
                // past it.
                if (result >= 0) {
                    if (result > 0) {
                        left = lineEnd + 1
                        continue
                    }
                    // The whole compared prefix matched. i counts the key bytes still left and
                    // lenDiff counts the line bytes still left. If they are equal, the line is
                    // returned. A longer key searches later lines; a shorter key falls through to
                    // search earlier lines.
                    val lenDiff = ruleLen - offset2
                    var i = rules[ruleIdx].size - charIdx
                    for (j in ruleIdx + 1 until rules.size) {
                        i += rules[j].size
                    }
                    if (i >= lenDiff) {
                        if (i <= lenDiff) {
                            val charset: Charset = StandardCharsets.UTF_8
                            return String(content, ruleStart, ruleLen, charset)
                        }
                        left = lineEnd + 1
                        continue
                    }
                }
                // The key sorts before this line, so keep only the lines that end before this line
                // starts.
                right = ruleEnd
            }

            return null
        }

        @JvmStatic
        fun isNotClassFile(path: x_2): Boolean {
            val dbData = k8.f_2.e
            val fileExt = k8.c_2.a
            val filePath = path.l

            // The index comes from j8.k_2.j with k8.c_2.a, or with k8.c_2.b when the first gives
            // -1. If neither is found, the code uses j8.k_2.o when the path has a root and c() is
            // 2, and the whole path otherwise.
            var idx = j8.k_2.j(filePath, fileExt)
            if (idx == -1) {
                idx = j8.k_2.j(filePath, k8.c_2.b)
            }
            val extPath = if (idx != -1) {
                j8.k_2.n(filePath, idx + 1, 0, 2)
            } else {
                val root = path.g()
                if (root != null && filePath.c() == 2) {
                    j8.k_2.o
                } else {
                    filePath
                }
            }
            return !C7.v_2.j(extPath.p(), ".class", true)
        }
    }

    override fun E() {
    }

    override fun a(
        typeface: j1.k_2,
        fontFamily: Int
    ): Typeface {
        // A null name makes createTypeface fall back to a typeface built from the style alone.
        return createTypeface(null, typeface, fontFamily)
    }

    /**
     * The input is cast to zzuz or zzr depending on kind, and any other type throws
     * ClassCastException.
     */
    override fun b(text: Any): Any {
        val converted = when (kind) {
            8 -> {
                val data = text as zzuz

                val block = W4.c_2(
                    data.l,
                    data.m,
                    data.n,
                    data.o,
                    null
                )

                val helper = T4.a_2(9)
                r4_2.c(data.p, helper)

                block
            }
            else -> {
                val data = text as zzr

                val rawLines = data.m
                val lineList = Z4.d_2.b(rawLines)

                val content = data.o
                // Text and language fall back to "" and to "und", the BCP 47 tag for an
                // undetermined language, whenever w4_2.c returns true for the raw value.
                val blockText = if (w4_2.c(content)) "" else content
                // The block rectangle is derived from the converted lines, not read from data.
                val blockRect = Z4.d_2.a(lineList)

                val lang = if (w4_2.c(data.q)) "und" else data.q
                val confidence = data.m.p

                W4.a_2(
                    blockText,
                    blockRect,
                    lineList,
                    lang,
                    null
                )
            }
        }

        return converted
    }

    override fun c(key: Long): Long {
        return key
    }

    override fun d(
        context: Context,
        clsName: String,
        versions: r4.c_2
    ): r4.d_2 {
        // The remote lookup runs only when the local one returns 0. c ends as -1 after a local
        // hit, as 1 after a remote hit, and keeps its initial value when both return 0.
        val result = r4.d_2()

        // 第一步：检查本地版本
        val localValue = versions.c(context, clsName)
        result.a = localValue
        if (result.a != 0) {
            result.c = -1
        } else {
            // 第二步：检查远程版本
            val found = versions.d(context, clsName, true)
            result.b = found
            if (result.b != 0) {
                result.c = 1
            }
        }

        return result
    }

    override fun e(
        text: CharSequence,
        startIndex: Int,
        endIndex: Int
    ): N8.a_2? {
        // Returns null unless the three characters after startIndex are "ww." and at least one
        // more character follows them.
        if (startIndex + 4 >= text.length ||
            text[startIndex + 1] != 'w' ||
            text[startIndex + 2] != 'w' ||
            text[startIndex + 3] != '.'
        ) {
            return null
        }

        // When startIndex differs from endIndex, a dot or an ASCII letter or digit just before
        // startIndex rejects the match, so "awww.x.com" is not linked from its middle.
        if (startIndex != endIndex) {
            val prevChar = text[startIndex - 1]
            if (prevChar == '.' ||
                prevChar in 'A'..'Z' ||
                prevChar in 'a'..'z' ||
                prevChar in '0'..'9'
            ) {
                return null
            }
        }

        val domainStart = startIndex + 4
        var searchIdx = F4_2.b(text, domainStart)
        if (searchIdx != -1) {
            var scanCount = searchIdx
            while (true) {
                if (--scanCount <= domainStart) break
                if (text[scanCount] == '.') break
            }
            // "www." 之后的部分必须再包含一个点
            if (scanCount <= domainStart) {
                searchIdx = -1
            }
        }

        if (searchIdx == -1) return null

        // The end is exclusive, hence searchIdx + 1; the example above spans 0 until 15.
        return N8.a_2(
            M8.c_2.WWW,
            startIndex,
            searchIdx + 1
        )
    }

    override fun f(
        fontFamily: j1.m_2,
        typeface: j1.k_2,
        fontFamily2: Int
    ): Typeface? {
        val family = fontFamily.d

        // 按字重给字体族名追加后缀
        val weightCategory = typeface.l / 100
        // typeface.l / 100 picks the suffix: 0–199 gives thin, 200–399 light, 500–599 medium and
        // 800–1099 black, while 400–499, 600–799 and any other value keep the bare family. For 350
        // the quotient is 3, giving family-light.
        val candidateName = when {
            weightCategory >= 0 && weightCategory < 2 -> family + "-thin"
            weightCategory >= 2 && weightCategory < 4 -> family + "-light"
            weightCategory == 4 -> family
            weightCategory == 5 -> family + "-medium"
            weightCategory >= 8 && weightCategory < 11 -> family + "-black"
            else -> family
        }

        // The name can be empty only when the family is empty and the bare family was chosen.
        val variant = if (candidateName.length == 0) {
            null
        } else {
            val result = createTypeface(candidateName, typeface, fontFamily2)

            // If the suffixed name resolves to the same typeface as either default, it is treated
            // as missing, and the code falls back to the bare family name.
            val defaultWithWeight = Typeface.create(Typeface.DEFAULT, v4.s_2.a(typeface, fontFamily2))
            if (result == defaultWithWeight || result == createTypeface(null, typeface, fontFamily2)) {
                null
            } else {
                result
            }
        }

        if (variant != null) {
            return variant
        }

        return createTypeface(family, typeface, fontFamily2)
    }

    override fun p(): Boolean {
        return true
    }

    override fun g(): Long {
        // elapsedRealtime counts from boot, including deep sleep, and does not change when the
        // wall clock is reset.
        return SystemClock.elapsedRealtime()
    }

    override fun get(): Any {
        // Each call creates a new single-thread executor instead of reusing one.
        val executor = Executors.newSingleThreadExecutor()
        return A4.l_2(3, executor)
    }

    override fun i(state: Int, payload: Serializable) {
    }

    override fun k(text: Any): String {
        // Throws ClassCastException for any input that is not a zboi.
        val item = text as zboi
        return item.l
    }

    override fun shutdown() {
    }

    override fun m(rule: H4.s_2): Any {
        // Each call builds a new registry, adds one S4.l_2 entry to its list and starts another
        // daemon thread. Because the thread is a daemon, it does not keep the process alive.
        val registry = S4.a_2()

        val releaseAction = F1.a_2(2)
        val queue = registry.a
        val refList = registry.b
        val ref = S4.l_2(registry, queue, refList, releaseAction)
        refList.add(ref)

        val task = A4.h_2(8, queue, refList, false)
        val thread = Thread(task, "MlKitCleaner")
        thread.isDaemon = true
        thread.start()

        return registry
    }
}
