/*
 * Converts a structured-content JSON tree of typed segments into one Markdown string. The public
 * entry point walks the segments array in order and renders each recognised segment type into a
 * block. Text-bearing segments pass their text and marks through formatZhihuTextMarks, which wraps
 * marked ranges in Markdown syntax. One insertion-ordered footnote map is shared by every call
 * during a conversion, and it is filled both by inline reference marks and by reference_block
 * segments. After all segments are read, the map is printed as a numbered footnote list, and all
 * blocks are joined with blank lines.
 */
package com.dalvalor.indexrecord.parser.zhihu.markdown

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** 将 text + marks JSON 数组转换为带 Markdown 格式的文本 */
private fun formatZhihuTextMarks(
    text: String,
    marks: JsonArray?,
    footnotes: MutableMap<Int, Pair<String, String>>,
): String {
    // With no text or no marks, the text comes back unchanged, so plain segments cost nothing.
    if (text.isEmpty() || marks == null || marks.size() == 0) return text

    // 解析 marks 列表
    val parsedMarks = mutableListOf<ZhihuFormattedMark>()
    for (markElem in marks) {
        if (!markElem.isJsonObject) continue
        val markObj = markElem.asJsonObject
        val type = safeString(markObj, "type")
        val start = markObj.get("start_index")?.asInt ?: continue
        val end = markObj.get("end_index")?.asInt ?: continue
        val clampedStart = start.coerceIn(0, text.length)
        // The end is clamped to at least the clamped start, so a reversed or out-of-range span
        // becomes empty instead of throwing. For text of length 10 with start 12 and end 3, both
        // become 10.
        val clampedEnd = end.coerceIn(clampedStart, text.length)
        // Empty spans are dropped, except for references: a reference marks a point in the text
        // where a footnote marker is inserted, not a range of text.
        if (clampedStart == clampedEnd && type != "reference") continue

        // Unknown mark types are not added to the list, so they never affect the output.
        when (type) {
            "bold" -> parsedMarks.add(ZhihuFormattedMark(type, clampedStart, clampedEnd))
            "italic" -> parsedMarks.add(ZhihuFormattedMark(type, clampedStart, clampedEnd))
            "strikethrough" -> parsedMarks.add(ZhihuFormattedMark(type, clampedStart, clampedEnd))
            "code" -> parsedMarks.add(ZhihuFormattedMark(type, clampedStart, clampedEnd))
            "link" -> {
                val linkObj = markObj.getAsJsonObject("link")
                var href = linkObj?.let { safeString(it, "href") } ?: ""
                // For redirect-style links, a non-null target query value replaces the whole href.
                if (href.contains("link.zhihu.com")) {
                    extractQueryParam(href, "target")?.let { href = it }
                }
                parsedMarks.add(ZhihuFormattedMark(type, clampedStart, clampedEnd, linkHref = href))
            }

            "formula" -> {
                val formulaObj = markObj.getAsJsonObject("formula")
                val content = formulaObj?.let { safeString(it, "content") } ?: ""
                parsedMarks.add(ZhihuFormattedMark(type, clampedStart, clampedEnd, formulaContent = content))
            }

            "reference" -> {
                val refObj = markObj.getAsJsonObject("reference")
                // Without an explicit index, the footnote number is one past the current map size
                // plus the references already read from this text. With two footnotes already
                // collected and none earlier in this text, it becomes 3.
                val refIndex = refObj?.get("index")?.asInt
                    ?: (footnotes.size + 1 + parsedMarks.count { it.type == "reference" })
                val refTitle = refObj?.let { safeString(it, "title") } ?: ""
                var refHref = refObj?.let { safeString(it, "href") } ?: ""
                if (refHref.contains("link.zhihu.com")) {
                    extractQueryParam(refHref, "target")?.let { refHref = it }
                }
                parsedMarks.add(
                    ZhihuFormattedMark(type, clampedStart, clampedEnd,
                        refIndex = refIndex, refTitle = refTitle, refHref = refHref),
                )
            }
        }
    }
    // If every mark was filtered out, the original text is returned as is.
    if (parsedMarks.isEmpty()) return text

    // 按 startIndex 升序排序，同 startIndex 时按 endIndex 升序
    parsedMarks.sortWith(
        compareBy(
            { it.startIndex },
            { it.endIndex },
        ),
    )

    val sb = StringBuilder()
    var pos = 0
    for (mark in parsedMarks) {
        // Marks are sorted by start and then by end, so at equal starts the shorter mark wins. For
        // bold 0–5 and link 0–8, bold is emitted, the link is skipped, and characters 5–8 are
        // later copied as plain text.
        if (mark.startIndex < pos) continue // 跳过重叠 mark

        // 追加 mark 前的普通文本
        if (mark.startIndex > pos) {
            sb.append(text.substring(pos, mark.startIndex))
        }

        // For a reference this substring is empty when its start equals its end.
        val markedText = text.substring(mark.startIndex, mark.endIndex)
        when (mark.type) {
            "bold" -> sb.append("**").append(markedText).append("**")
            "italic" -> sb.append("*").append(markedText).append("*")
            "strikethrough" -> sb.append("~~").append(markedText).append("~~")
            "code" -> sb.append("`").append(markedText).append("`")
            "link" -> sb.append("[").append(markedText).append("](").append(mark.linkHref).append(")")
            "formula" -> {
                // Display math is used when the whole text is only the formula placeholder, or
                // when the LaTeX begins an environment or contains a double backslash line break.
                // Otherwise the formula is written inline between single dollar signs.
                if (text.trim() == "[公式]" ||
                    mark.formulaContent.startsWith("\\begin") ||
                    "\\\\" in mark.formulaContent
                ) {
                    sb.append("\$\$\n").append(mark.formulaContent.trim()).append("\n\$\$")
                } else {
                    sb.append("\$").append(mark.formulaContent).append("\$")
                }
            }

            "reference" -> {
                sb.append(markedText)
                sb.append("[^")
                sb.append(mark.refIndex)
                sb.append("]")
                // When several references share an index, the first title and href recorded are
                // kept.
                if (!footnotes.containsKey(mark.refIndex)) {
                    footnotes[mark.refIndex] = mark.refTitle to mark.refHref
                }
            }

            else -> sb.append(markedText)
        }

        // The position never moves backwards, so text already consumed is never copied twice.
        pos = maxOf(pos, mark.endIndex)
    }

    // 追加剩余文本
    if (pos < text.length) {
        // Text after the last mark is copied verbatim.
        sb.append(text.substring(pos))
    }

    return sb.toString()
}

// ═══════════════════════════════════════════════════════
//  主转换入口
// ═══════════════════════════════════════════════════════

private fun safeString(json: JsonObject, key: String): String =
    if (json.has(key) && !json.get(key).isJsonNull) json.get(key).asString else ""

/**
 * 从 structured_content 生成完整 Markdown
 */
fun zhihuStructuredContentToMarkdown(scElement: JsonElement?): String {
    // Null or non-object input gives an empty document rather than an error.
    if (scElement == null || !scElement.isJsonObject) return ""
    val sc = scElement.asJsonObject

    // Without a segments array the result is also empty.
    val segmentsArr = sc.getAsJsonArray("segments") ?: return ""
    val blocks = mutableListOf<String>()
    // A LinkedHashMap keyed by footnote number collects entries from every segment. It is sorted
    // only when printed at the end.
    val footnotes = linkedMapOf<Int, Pair<String, String>>()

    for (segElem in segmentsArr) {
        if (!segElem.isJsonObject) continue
        val segment = segElem.asJsonObject
        val segType = safeString(segment, "type")

        when (segType) {
            "heading" -> {
                val h = segment.getAsJsonObject("heading")
                // The heading level defaults to 2 and is clamped to the range 1..6. A level of 9
                // gives six hashes, and 0 gives one.
                val level = h?.get("level")?.asInt ?: 2
                val text = h?.let { safeString(it, "text") } ?: ""
                val marksArr = h?.getAsJsonArray("marks")
                val formattedText = formatZhihuTextMarks(text, marksArr, footnotes)
                val hashes = "#".repeat(level.coerceIn(1, 6))
                if (formattedText.isNotBlank()) {
                    blocks.add("$hashes ${formattedText.trim()}")
                }
            }

            "paragraph" -> {
                val p = segment.getAsJsonObject("paragraph")
                val text = p?.let { safeString(it, "text") } ?: ""
                val marksArr = p?.getAsJsonArray("marks")
                val formattedText = formatZhihuTextMarks(text, marksArr, footnotes)
                if (formattedText.isNotBlank()) {
                    blocks.add(formattedText.trim())
                }
            }

            "list_node" -> {
                val listNode = segment.getAsJsonObject("list_node")
                val listType = listNode?.let { safeString(it, "type") }
                // Any list type other than "ordered", including a missing one, is rendered as
                // bullets.
                val isOrdered = listType == "ordered"
                val items = listNode?.getAsJsonArray("items")
                val lines = mutableListOf<String>()
                items?.let { arr ->
                    for (i in 0 until arr.size()) {
                        val item = arr[i]
                        if (!item.isJsonObject) continue
                        val itemObj = item.asJsonObject
                        val itemText = safeString(itemObj, "text")
                        val itemMarks = itemObj.getAsJsonArray("marks")
                        val formattedText = formatZhihuTextMarks(itemText, itemMarks, footnotes)
                        // Numbers come from the array position, so a skipped non-object item
                        // leaves a gap. Items [obj, 5, obj] produce "1." and "3.".
                        lines.add(if (isOrdered) "${i + 1}. ${formattedText.trim()}" else "- ${formattedText.trim()}")
                    }
                }
                if (lines.isNotEmpty()) blocks.add(lines.joinToString("\n"))
            }

            "image" -> {
                val img = segment.getAsJsonObject("image")
                val desc = img?.let { safeString(it, "description") } ?: ""
                val originalUrls = img?.getAsJsonArray("original_urls")
                // Only the first original URL is used. A JSON null there falls through to the
                // token lookup.
                var url = if (originalUrls != null && originalUrls.size() > 0 && !originalUrls[0].isJsonNull) {
                    originalUrls[0].asString
                } else ""
                if (url.isBlank()) {
                    // The original token is tried before the plain token, and the chosen token is
                    // placed into a fixed image-host path with a .jpg suffix.
                    var token = img?.let { safeString(it, "original_token") } ?: ""
                    if (token.isBlank()) token = img?.let { safeString(it, "token") } ?: ""
                    if (token.isNotBlank()) url = "https://pic1.zhimg.com/$token.jpg"
                }
                // An image with no usable URL produces no block.
                if (url.isNotBlank()) {
                    blocks.add("![$desc]($url)")
                }
            }

            "table" -> {
                val table = segment.getAsJsonObject("table")
                val colCount = table?.get("column_count")?.asInt ?: 0
                val rowCount = table?.get("row_count")?.asInt ?: 0
                val cells = table?.getAsJsonArray("cells")
                // Cells form a flat row-major array, and the table is rendered only if it holds at
                // least columns × rows entries. Row 0 becomes the header.
                if (colCount > 0 && rowCount > 0 && cells != null && cells.size() >= colCount * rowCount) {
                    val tableLines = mutableListOf<String>()
                    // 表头
                    val headers = (0 until colCount).map { ci ->
                        cells[ci].asString.replace("|", "\\|")
                    }
                    tableLines.add("| ${headers.joinToString(" | ")} |")
                    tableLines.add("| ${List(colCount) { "---" }.joinToString(" | ")} |")
                    // 数据行
                    for (ri in 1 until rowCount) {
                        // Cell (ri, ci) sits at ri*colCount+ci. With 2 columns, row 2 column 1 is
                        // at index 5.
                        val cols = (0 until colCount).map { ci ->
                            cells[ri * colCount + ci].asString.replace("|", "\\|")
                        }
                        tableLines.add("| ${cols.joinToString(" | ")} |")
                    }
                    blocks.add(tableLines.joinToString("\n"))
                }
            }

            "reference_block" -> {
                val rb = segment.getAsJsonObject("reference_block")
                val items = rb?.getAsJsonArray("items")
                items?.let { arr ->
                    for (i in 0 until arr.size()) {
                        val item = arr[i]
                        if (!item.isJsonObject) continue
                        val itemObj = item.asJsonObject
                        // The footnote number is the item's position in the list, not a field of
                        // the item.
                        val index = i + 1
                        val text = safeString(itemObj, "text")
                        var link = ""
                        val itemMarks = itemObj.getAsJsonArray("marks")
                        itemMarks?.let { ma ->
                            for (m in ma) {
                                if (!m.isJsonObject) continue
                                val mo = m.asJsonObject
                                if (safeString(mo, "type") == "link") {
                                    val linkObj = m.asJsonObject.getAsJsonObject("link")
                                    // If an item has several link marks, the last one overwrites
                                    // the earlier ones.
                                    link = linkObj?.let { safeString(it, "href") } ?: ""
                                    if (link.contains("link.zhihu.com")) {
                                        extractQueryParam(link, "target")?.let { link = it }
                                    }
                                }
                            }
                        }
                        // Unlike inline references, this assignment overwrites any existing entry
                        // with the same number. Because of that, segment order decides which title
                        // and link are kept.
                        footnotes[index] = text to link
                    }
                }
            }

            "blockquote" -> {
                val bq = segment.getAsJsonObject("blockquote")
                val text = bq?.let { safeString(it, "text") } ?: ""
                val marksArr = bq?.getAsJsonArray("marks")
                val formattedText = formatZhihuTextMarks(text, marksArr, footnotes)
                if (formattedText.isNotBlank()) {
                    // Every line is prefixed so that a multi-line quote stays inside a single
                    // blockquote.
                    val quoteLines = formattedText.trim().lines().joinToString("\n") { "> $it" }
                    blocks.add(quoteLines)
                }
            }

            "code_block" -> {
                val cb = segment.getAsJsonObject("code_block")
                val lang = cb?.let { safeString(it, "language") } ?: ""
                val code = cb?.let { safeString(it, "content") } ?: ""
                // A code block is always emitted, even when empty. trimEnd keeps the closing fence
                // on its own line.
                blocks.add("```$lang\n${code.trimEnd()}\n```")
            }

            "hr" -> {
                blocks.add("---")
            }

            "card" -> {
                val card = segment.getAsJsonObject("card")
                if (card != null) {
                    val cardType = safeString(card, "card_type")
                    // Only the matrix-image-card type is rendered. Every other card type is
                    // ignored.
                    if (cardType == "matrix-image-card") {
                        val extraInfo = safeString(card, "extra_info")
                        val infoObj = runCatching {
                            // extra_info holds JSON encoded as a string. Invalid JSON, or a
                            // non-object value, yields null, and the card then adds nothing.
                            JsonParser.parseString(extraInfo).asJsonObject
                        }.getOrNull()
                        val imageList = infoObj?.getAsJsonObject("image_list")
                        val images = imageList?.getAsJsonArray("images")
                        images?.let { arr ->
                            for (idxElem in arr) {
                                if (!idxElem.isJsonObject) continue
                                val imgObj = idxElem.asJsonObject
                                var imgUrl = safeString(imgObj, "url")
                                // original_url is the fallback when url is blank. Each image
                                // becomes its own block with empty alt text.
                                if (imgUrl.isBlank()) imgUrl = safeString(imgObj, "original_url")
                                if (imgUrl.isNotBlank()) blocks.add("![](${imgUrl})")
                            }
                        }
                    }
                }
            }

            else -> {}
        }
    }

    // 追加页尾参考列表（按序号排序）
    if (footnotes.isNotEmpty()) {
        // Footnotes are printed in numeric order, not in insertion order. Every key comes from the
        // same map, so the lookup always finds an entry.
        val footnoteLines = footnotes.keys.sorted().map { index ->
            val entry = footnotes[index]!!
            val title = entry.first
            val url = entry.second
            // The URL is written as a link only when it is non-blank and does not already appear
            // inside the title.
            if (url.isNotBlank() && !title.contains(url)) {
                "[^${index}]: $title [${url}](${url})"
            } else {
                "[^${index}]: $title"
            }
        }
        blocks.add(footnoteLines.joinToString("\n"))
    }

    // Blocks are separated by a blank line, which Markdown needs in order to keep them apart.
    return blocks.joinToString("\n\n").trim()
}
