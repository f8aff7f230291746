/*
 * Renders Markdown text as Compose UI. The text is parsed once into a node tree, and renderBlock
 * then walks the block nodes recursively, handing each kind to its own renderer. Inline nodes
 * become AnnotatedStrings: appendSpans builds them for headings and table cells, and
 * buildInlineContent builds them for paragraphs, adding inline math placeholders and footnote
 * markers. Image URLs are collected across the whole document, so tapping any image hands the full
 * list to the callback. Footnote navigation runs through two shared maps of BringIntoViewRequester
 * keyed by footnote id. Paragraphs register themselves in one map and footnote rows in the other,
 * so a tap on either side scrolls to its counterpart.
 */
@file:JvmName("MarkdownRenderer")

package markdown

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import coil.compose.AsyncImage

import io.ratex.DisplayList
import io.ratex.RaTeXEngine
import io.ratex.RaTeXView

import kotlin.jvm.internal.Ref
import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import linkcard.LinkCard

import app.content.ContentFormat
import app.content.BlockQuoteNode as MdBlockQuote
import app.content.CodeBlockNode as MdCodeBlock
import app.content.DocumentNode as MdDocument
import app.content.EmphasisNode as MdEmphasis
import app.content.FootnoteDefinitionNode as MdFootnote
import app.content.FootnoteReferenceNode as MdFootnoteRef
import app.content.HeadingNode as MdHeading
import app.content.ImageNode as MdImage
import app.content.InlineCodeNode as MdInlineCode
import app.content.InlineMathNode as MdInlineMath
import app.content.LineBreakNode as MdLineBreak
import app.content.LinkNode as MdLink
import app.content.CardNode as MdLinkCard
import app.content.ListNode as MdList
import app.content.ListItemNode as MdListItem
import app.content.BlockMathNode as MdMathBlock
import app.content.Node as MdNode
import app.content.ParagraphNode as MdParagraph
import app.content.StrikethroughNode as MdStrikethrough
import app.content.StrongNode as MdStrong
import app.content.TableNode as MdTable
import app.content.TableCell as MdTableCell
import app.content.TableRow as MdTableRow
import app.content.TextNode as MdText
import app.content.ThematicBreakNode as MdThematicBreak

import app.content.ContentParser

import app.images.ContentImages
import dev.snipme.highlights.Highlights
import dev.snipme.highlights.model.BoldHighlight
import dev.snipme.highlights.model.ColorHighlight
import dev.snipme.highlights.model.SyntaxLanguage
import dev.snipme.highlights.model.SyntaxThemes


/**
 * Markdown 渲染器
 *
 * 支持：
 * - 标题
 * - 段落
 * - 粗体、斜体、删除线、行内代码、链接、行内数学公式、脚注引用
 * - 图片（带点击回调）
 * - 代码块（语法高亮）
 * - 数学公式块（RaTeX 渲染）
 * - 引用块
 * - 列表（有序/无序）
 * - 表格
 * - 脚注
 * - 分割线
 */
@Composable
fun Markdown(
    markdown: String,
    modifier: Modifier,
    scrollState: ScrollState = rememberScrollState(),
    enableSelection: Boolean = true,
    scrollable: Boolean = true,
    onImageClick: ((List<String>, String) -> Unit)? = null,
    contentFormat: ContentFormat,
    enableMath: Boolean = false,
) {
    // Parsing runs again only when the text, the format or the math flag changes. Other
    // recompositions reuse the parsed tree.
    val document = remember(markdown, contentFormat, enableMath) {
        ContentParser.parse(markdown, contentFormat, enableMath)
    }
    renderDocument(
        document = document,
        modifier = modifier,
        scrollState = scrollState,
        enableSelection = enableSelection,
        scrollable = scrollable,
        onImageClick = onImageClick,
    )
}

/**
 * Sets up the state shared by the whole render: the document-wide image list, the link and
 * footnote callbacks, and both requester maps. It then lays out the blocks and, after them, the
 * footnote section in one column.
 */
@Composable
fun renderDocument(
    document: MdDocument,
    modifier: Modifier,
    scrollState: ScrollState,
    enableSelection: Boolean,
    scrollable: Boolean,
    onImageClick: ((List<String>, String) -> Unit)?,
) {
    // ContentImages.collect fills this list from the tree, and it is rebuilt only when the
    // document changes. The same list instance goes to every image renderer, so a tap on any image
    // can report all of them.
    val images = remember(document) {
        val result = ArrayList<String>()
        ContentImages.collect(result, document)
        result
    }
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    // 脚注定义所在位置，供点击脚注引用时滚动过去
    val footnoteRequesters = remember { LinkedHashMap<String, BringIntoViewRequester>() }
    // 脚注引用所在段落，供点击脚注编号时滚动回去
    val footnoteRefRequesters = remember { LinkedHashMap<String, BringIntoViewRequester>() }

    // The lambda is remembered per uriHandler so its identity stays stable. renderParagraph uses
    // it as a pointerInput key, and a new instance on each recomposition would restart tap
    // detection.
    val onLinkClick: (String) -> Unit = remember(uriHandler) {
        { url: String ->
            try {
                uriHandler.openUri(url)
            } catch (e: Exception) {
                // 无法打开的链接忽略
            }
        }
    }

    // bringIntoView suspends, so it is launched in the composition's scope. An id with no
    // registered footnote row does nothing.
    val onFootnoteRefClick: (String) -> Unit = remember(scope, footnoteRequesters) {
        { id: String ->
            footnoteRequesters[id]?.let { requester ->
                scope.launch { requester.bringIntoView() }
            }
        }
    }

    // The column is wrapped in a lambda so the same content can be placed either inside or outside
    // a SelectionContainer.
    val content: @Composable () -> Unit = {
        Column(
            modifier = modifier.then(if (scrollable) Modifier.verticalScroll(scrollState) else Modifier)
        ) {
            // Blocks render before the footnote section. Paragraphs therefore register their
            // reference anchors in footnoteRefRequesters within the same composition as the
            // footnote rows that read them on tap.
            document.children.forEach { block ->
                renderBlock(block, images, onImageClick, onLinkClick, onFootnoteRefClick, footnoteRefRequesters)
            }
            // The footnote heading and divider appear only when at least one definition exists.
            if (document.footnotes.isNotEmpty()) {
                renderFootnotes(document.footnotes, footnoteRequesters, footnoteRefRequesters, onLinkClick, scope)
            }
        }
    }

    // With selection on, the whole document, including the footnote section, can be text-selected
    // as one region.
    if (enableSelection) {
        SelectionContainer {
            content()
        }
    } else {
        content()
    }
}

/**
 * Dispatches one block node to its renderer. Containers such as quotes and lists call back into
 * this function for their children, so nesting of any depth renders recursively.
 */
@Composable
fun renderBlock(
    block: MdNode,
    images: List<String>,
    onImageClick: ((List<String>, String) -> Unit)?,
    onLinkClick: (String) -> Unit,
    onFootnoteRefClick: (String) -> Unit,
    footnoteRefRequesters: MutableMap<String, BringIntoViewRequester>,
) {
    when (block) {
        is MdHeading -> {
            renderHeading(block, onLinkClick)
        }
        is MdParagraph -> {
            // Images inside a paragraph cannot share the paragraph's single Text, so this case
            // splits the paragraph into separate pieces.
            val hasImages = block.children.any { it is MdImage }
            if (hasImages) {
                // 图片单独成段，其余行内节点按原顺序分组为段落
                val segments = ArrayList<List<MdNode>>()
                // Example: the children [Text a, Image x, Text b, Text c] become the segments
                // [[a], [x], [b, c]]. Each image stands alone, and each run of other inline nodes
                // keeps its order.
                var pendingTexts = ArrayList<MdNode>()
                block.children.forEach { node ->
                    if (node is MdImage) {
                        if (pendingTexts.isNotEmpty()) {
                            segments.add(pendingTexts)
                            pendingTexts = ArrayList()
                        }
                        segments.add(listOf(node))
                    } else {
                        pendingTexts.add(node)
                    }
                }
                if (pendingTexts.isNotEmpty()) {
                    segments.add(pendingTexts)
                }
                segments.forEach { segment ->
                    if (segment.size == 1 && segment[0] is MdImage) {
                        val imgNode = segment[0] as MdImage
                        renderImage(imgNode.url, imgNode.alt.orEmpty(), imgNode.maxWidth, imgNode.maxHeight, images, onImageClick)
                    } else {
                        val paraNode = MdParagraph()
                        paraNode.addChildren(segment)
                        renderParagraph(paraNode, onLinkClick, onFootnoteRefClick, footnoteRefRequesters)
                    }
                }
            } else {
                renderParagraph(block, onLinkClick, onFootnoteRefClick, footnoteRefRequesters)
            }
        }
        is MdLinkCard -> {
            LinkCard(block.url, onLinkClick)
        }
        is MdCodeBlock -> {
            renderCodeBlock(block)
        }
        is MdMathBlock -> {
            renderMathBlock(block.formula)
        }
        is MdBlockQuote -> {
            renderBlockContainer(block, images, onImageClick, onLinkClick, onFootnoteRefClick, footnoteRefRequesters)
        }
        is MdList -> {
            renderList(block, images, onImageClick, onLinkClick, onFootnoteRefClick, footnoteRefRequesters)
        }
        is MdTable -> {
            renderTable(block, onLinkClick)
        }
        is MdThematicBreak -> {
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        }
        is MdImage -> {
            renderImage(block.url, block.alt.orEmpty(), block.maxWidth, block.maxHeight, images, onImageClick)
        }
        else -> {
            // Node types not matched above draw nothing themselves, but their children are still
            // rendered as blocks.
            block.children.forEach { child ->
                renderBlock(child, images, onImageClick, onLinkClick, onFootnoteRefClick, footnoteRefRequesters)
            }
        }
    }
}

@Composable
fun renderBlockContainer(
    node: MdBlockQuote,
    images: List<String>,
    onImageClick: ((List<String>, String) -> Unit)?,
    onLinkClick: (String) -> Unit,
    onFootnoteRefClick: (String) -> Unit,
    footnoteRefRequesters: MutableMap<String, BringIntoViewRequester>,
) {
    // IntrinsicSize.Min gives the row a height equal to its content. Without it, fillMaxHeight on
    // the side bar would have no bounded height to fill.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .padding(vertical = 4.dp)
    ) {
        Box(
            modifier = Modifier
                .width(4.dp)
                .fillMaxHeight()
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.55f), RoundedCornerShape(2.dp))
        )
        Spacer(modifier = Modifier.width(12.dp))
        // Children that do not set their own colour inherit this dimmed content colour.
        CompositionLocalProvider(
            LocalContentColor provides MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.78f)
        ) {
            Column {
                node.children.forEach { child ->
                    renderBlock(child, images, onImageClick, onLinkClick, onFootnoteRefClick, footnoteRefRequesters)
                }
            }
        }
    }
}

/**
 * Shows a code block with syntax colours, a language label, a copy button, and horizontal
 * scrolling for long lines.
 */
@Composable
fun renderCodeBlock(block: MdCodeBlock, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The theme counts as dark when the surface luminance is below 0.5. Highlighting is recomputed
    // when this flips, and also when the code or language changes.
    val isDarkTheme = MaterialTheme.colorScheme.surface.luminance() < 0.5f
    val highlightedCode = remember(block.code, block.language, isDarkTheme) {
        // The language is matched by enum name, ignoring case. A blank or unknown language falls
        // back to SyntaxLanguage.DEFAULT.
        val language = SyntaxLanguage.entries.firstOrNull { it.name.equals(block.language, ignoreCase = true) }
            ?: SyntaxLanguage.DEFAULT
        // The "atomone" theme is looked up in the variant chosen by isDarkTheme. The !! throws if
        // the library has no theme under that key.
        val currentStyle = SyntaxThemes.themes(isDarkTheme)["atomone"]!!
        val darculaTheme = SyntaxThemes.themes(false)["darcula"]!!
        val code = block.code
        val builder = AnnotatedString.Builder()
        builder.append(code)
        // The library returns colour spans in its fixed order. Where ranges overlap, a later colour
        // span is applied over an earlier one.
        val styledSpans = Highlights.Builder(code, language, currentStyle).build().getHighlights()
        styledSpans.forEach { span ->
            val startPos = span.location.start.coerceIn(0, code.length)
            val endPos = span.location.end.coerceIn(0, code.length)
            if (startPos < endPos) {
                if (span is ColorHighlight) {
                    // OR-ing with 0xFF000000 forces the alpha byte to fully opaque. An RGB value
                    // that has no alpha bits would otherwise produce a transparent Color.
                    builder.addStyle(SpanStyle(color = Color(span.rgb or 0xFF000000.toInt())), startPos, endPos)
                } else if (span is BoldHighlight) {
                    builder.addStyle(SpanStyle(fontWeight = FontWeight.Bold), startPos, endPos)
                } else {
                    throw NoWhenBranchMatchedException()
                }
            }
        }
        builder.toAnnotatedString()
    }

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
    ) {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 12.dp, end = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An empty or whitespace-only language shows the label "code".
                Text(
                    text = block.language.ifBlank { "code" },
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelSmall
                )
                // The raw code string is copied, without styling, as a plain-text clip.
                TextButton(
                    onClick = {
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("code", block.code))
                    }
                ) {
                    Text("复制")
                }
            }
            // Because the Text sits in a horizontal scroll, it is measured with unbounded width.
            // Long lines therefore scroll sideways instead of wrapping.
            Text(
                text = highlightedCode,
                modifier = Modifier
                    .horizontalScroll(rememberScrollState())
                    .padding(12.dp),
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Draws the footnote list below the document. Each row registers itself as the scroll target for
 * its id and links back to the paragraph that cites it.
 */
@Composable
fun renderFootnotes(
    footnotes: List<MdFootnote>,
    footnoteRequesters: MutableMap<String, BringIntoViewRequester>,
    footnoteRefRequesters: MutableMap<String, BringIntoViewRequester>,
    onLinkClick: (String) -> Unit,
    scope: CoroutineScope,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
        Text(
            text = "参考资料",
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
        )
        // getOrPut reuses a requester already stored for this id, and remember keeps it across
        // recompositions. The map entry and the modifier below therefore refer to the same object
        // that onFootnoteRefClick looks up.
        footnotes.forEach { footnote ->
            val anchor = remember(footnote.id) {
                footnoteRequesters.getOrPut(footnote.id) { BringIntoViewRequester() }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .bringIntoViewRequester(anchor)
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // A positive number wins over the id. Example: number 3 gives "[3]", while number
                // 0 with id "note" gives "[note]".
                val label = "[" + (if (footnote.number > 0) footnote.number else footnote.id) + "]"
                Text(
                    text = label,
                    modifier = Modifier.clickable {
                        // Scrolls back to the paragraph that registered this id. If several
                        // paragraphs cite the same id, the map holds the one that wrote last. If
                        // none registered, the tap does nothing.
                        scope.launch { footnoteRefRequesters[footnote.id]?.bringIntoView() }
                    },
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    // The text and the URL are each shown only when they are not blank, so a
                    // footnote can have either one or both.
                    if (!footnote.text.isBlank()) {
                        Text(
                            text = footnote.text,
                            color = MaterialTheme.colorScheme.onBackground,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    if (!footnote.url.isBlank()) {
                        Text(
                            text = footnote.url,
                            modifier = Modifier.clickable { onLinkClick(footnote.url) },
                            style = MaterialTheme.typography.bodySmall.copy(
                                color = MaterialTheme.colorScheme.primary,
                                textDecoration = TextDecoration.Underline
                            )
                        )
                    }
                }
            }
        }
    }
}

/**
 * Maps heading levels 1 to 4 to progressively smaller typography. Any other level, including 0,
 * negatives and 5 or more, uses bodyLarge in semibold.
 */
@Composable
fun renderHeading(node: MdHeading, onLinkClick: (String) -> Unit) {
    val headingStyle = when (node.level) {
        1 -> MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold)
        2 -> MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
        3 -> MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
        4 -> MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold)
        else -> MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold)
    }
    val linkColor = MaterialTheme.colorScheme.primary

    // appendSpans handles only text, emphasis, strong, inline code and links. Other inline node
    // types contribute just the text their children produce.
    val annotated = remember(node, linkColor) {
        val builder = AnnotatedString.Builder()
        appendSpans(node.children, builder, linkColor)
        builder.toAnnotatedString()
    }

    Text(
        text = annotated,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp, bottom = 2.dp),
        color = MaterialTheme.colorScheme.onBackground,
        style = headingStyle
    )
}

/**
 * Shows one image at 95% of the available width with rounded corners. A tap reports the tapped URL
 * together with the gallery list.
 */
@Composable
fun renderImage(
    url: String,
    altText: String,
    width: Int?,
    height: Int?,
    images: List<String>,
    onImageClick: ((List<String>, String) -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // If the document-wide list is empty, the gallery falls back to this single URL.
    val imageUrls = remember(images, url) {
        if (images.isEmpty()) listOf(url) else images
    }
    // The ratio is used only when both dimensions are positive. Example: 800 by 600 gives about
    // 1.333. Otherwise the image sizes itself from the loaded content.
    val targetAspectRatio = if (width != null && height != null && width > 0 && height > 0) {
        width.toFloat() / height
    } else null
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
    ) {
        AsyncImage(
            model = url,
            contentDescription = altText,
            modifier = modifier
                .fillMaxWidth(0.95f)
                .clip(RoundedCornerShape(8.dp))
                .then(if (targetAspectRatio != null) Modifier.aspectRatio(targetAspectRatio, false) else Modifier)
                .clickable {
                    // With a null callback the image is still clickable, but the tap has no
                    // effect.
                    onImageClick?.invoke(imageUrls, url)
                },
        )
    }
}

@Composable
fun renderList(
    node: MdList,
    images: List<String>,
    onImageClick: ((List<String>, String) -> Unit)?,
    onLinkClick: (String) -> Unit,
    onFootnoteRefClick: (String) -> Unit,
    footnoteRefRequesters: MutableMap<String, BringIntoViewRequester>,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Only ListItem children are drawn, and the index counts only those items. For example, an
        // ordered list starting at 3 shows "3. ", "4. ", "5. ".
        node.children.filterIsInstance<MdListItem>().forEachIndexed { index, listItem ->
            Row(
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    text = if (node.ordered) "${node.startNumber + index}. " else "\u2022 ",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge
                )
                Spacer(modifier = Modifier.width(4.dp))
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Item children go back through renderBlock, so nested lists, quotes and
                    // paragraphs all render inside an item.
                    listItem.children.forEach { child ->
                        renderBlock(child, images, onImageClick, onLinkClick, onFootnoteRefClick, footnoteRefRequesters)
                    }
                }
            }
        }
    }
}

@Composable
fun renderMathBlock(latex: String, modifier: Modifier = Modifier) {
    // RaTeXView takes the colour as an ARGB int, so the theme colour is converted here.
    val textColor = MaterialTheme.colorScheme.onBackground.toArgb()
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
    ) {
        // Wide formulas scroll sideways instead of being clipped by the screen width.
        Box(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            contentAlignment = Alignment.Center
        ) {
            // The factory renders once when the view is created. The update block renders again
            // when Compose re-runs it, so a changed formula or colour reaches the existing view.
            AndroidView(
                factory = { context -> RaTeXView(context).apply { render(latex, true, textColor) } },
                update = { view -> view.render(latex, true, textColor) }
            )
        }
    }
}

/**
 * Draws one paragraph as a single Text with inline math placeholders. It registers the paragraph
 * as the scroll target for every footnote it cites, and maps taps on links or footnote markers to
 * their callbacks.
 */
@Composable
fun renderParagraph(
    node: MdParagraph,
    onLinkClick: (String) -> Unit,
    onFootnoteRefClick: (String) -> Unit,
    footnoteRefRequesters: MutableMap<String, BringIntoViewRequester>,
) {
    val density = LocalDensity.current
    val textColor = MaterialTheme.colorScheme.onBackground
    val linkColor = MaterialTheme.colorScheme.primary
    val mathColor = textColor.toArgb()

    // The map is created empty and filled as a side effect of building annotated below. It must
    // therefore be remembered with at least the same keys, so that both change together.
    val inlineContentMap = remember(node, textColor) { LinkedHashMap<String, InlineTextContent>() }

    val annotated = remember(node, textColor, linkColor) {
        // Clearing first drops placeholders from a previous build. mathCounter restarts at zero
        // for each build, so ids run math_0, math_1 and so on within this paragraph.
        inlineContentMap.clear()
        val builder = AnnotatedString.Builder()
        val mathCounter = Ref.IntRef()
        node.children.forEach { child ->
            buildInlineContent(builder, mathCounter, mathColor, density, inlineContentMap, linkColor, child)
        }
        builder.toAnnotatedString()
    }

    // Footnote ids are collected from the whole paragraph subtree, including references nested
    // inside emphasis or links.
    val footnoteRefs = remember(node) {
        val result = ArrayList<String>()
        collectFootnoteRefs(result, node)
        result
    }
    val anchor = remember(node) {
        if (footnoteRefs.isNotEmpty()) BringIntoViewRequester() else null
    }
    // This writes to the shared map on every composition, not only the first. A later paragraph
    // citing the same id overwrites the entry.
    if (anchor != null) {
        footnoteRefs.forEach { id ->
            footnoteRefRequesters[id] = anchor
        }
    }

    // onTextLayout stores the latest layout here. The tap handler needs it to turn a touch
    // position into a character offset, and a tap before the first layout is ignored.
    val layoutResultState = remember { mutableStateOf<TextLayoutResult?>(null) }
    // Paragraphs with neither URL nor FOOTNOTE_REF annotations get no tap detector at all.
    val hasLinksOrFootnoteRefs = remember(annotated) {
        annotated.getStringAnnotations("URL", 0, annotated.text.length).isNotEmpty() ||
            annotated.getStringAnnotations("FOOTNOTE_REF", 0, annotated.text.length).isNotEmpty()
    }

    val pointerModifier = if (hasLinksOrFootnoteRefs) {
        // The keys restart the gesture coroutine when the text or either callback changes, so a
        // tap never runs against stale annotations.
        Modifier.pointerInput(annotated, onLinkClick, onFootnoteRefClick) {
            detectTapGestures { offset ->
                val layout = layoutResultState.value ?: return@detectTapGestures
                val charIndex = layout.getOffsetForPosition(offset)
                // A zero-length query returns annotations that cover the offset. A link is checked
                // first and ends the handling, so a footnote marker is consulted only when no URL
                // annotation matches.
                annotated.getStringAnnotations("URL", charIndex, charIndex).firstOrNull()?.let {
                    onLinkClick(it.item)
                    return@detectTapGestures
                }
                annotated.getStringAnnotations("FOOTNOTE_REF", charIndex, charIndex).firstOrNull()?.let {
                    onFootnoteRefClick(it.item)
                }
            }
        }
    } else Modifier

    val anchorModifier = if (anchor != null) Modifier.bringIntoViewRequester(anchor) else Modifier

    Text(
        text = annotated,
        modifier = Modifier
            .fillMaxWidth()
            .then(anchorModifier)
            .then(pointerModifier),
        style = MaterialTheme.typography.bodyLarge.copy(color = textColor, lineHeight = 26.sp),
        inlineContent = inlineContentMap,
        onTextLayout = { layoutResult -> layoutResultState.value = layoutResult }
    )
}

/**
 * Collects footnote reference ids depth-first in document order. Repeated references to the same
 * id are all added.
 */
fun collectFootnoteRefs(ids: ArrayList<String>, node: MdNode) {
    if (node is MdFootnoteRef) {
        ids.add(node.id)
    }
    node.children.forEach { child ->
        collectFootnoteRefs(ids, child)
    }
}

@Composable
fun renderTable(table: MdTable, onLinkClick: (String) -> Unit) {
    val tableRows = table.children.filterIsInstance<MdTableRow>()
    // A table with no rows renders nothing.
    if (tableRows.isEmpty()) return

    val maxColumns = tableRows.maxOfOrNull { row ->
        row.children.filterIsInstance<MdTableCell>().size
    } ?: 1
    // When rows exist but none of them has any cells, nothing renders.
    if (maxColumns == 0) return

    val borderColor = MaterialTheme.colorScheme.outlineVariant

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(4.dp))
            .border(1.dp, borderColor, RoundedCornerShape(4.dp))
    ) {
        val linkColor = MaterialTheme.colorScheme.primary
        Column {
            tableRows.forEachIndexed { rowIndex, row ->
                val cells = row.children.filterIsInstance<MdTableCell>()
                Row(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Every row is padded to the widest row. Example: with rows of 3 and 2 cells,
                    // the second row gets an empty bordered third box. The weight of 1 gives all
                    // columns equal width.
                    for (column in 0 until maxColumns) {
                        val cell = cells.getOrNull(column)
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .border(0.5.dp, borderColor)
                                .padding(8.dp)
                        ) {
                            if (cell != null) {
                                Text(
                                    text = buildAnnotatedString {
                                        appendSpans(cell.children, this, linkColor)
                                    },
                                    fontWeight = if (rowIndex == 0) FontWeight.Bold else null,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Appends inline nodes to builder with styles nested through withStyle. Text, emphasis, strong,
 * inline code and links get their own handling. Any other node contributes only what its children
 * append.
 */
fun appendSpans(nodes: ArrayList<MdNode>, builder: AnnotatedString.Builder, linkColor: Color) {
    nodes.forEach { child ->
        when (child) {
            is MdText -> {
                builder.append(child.text)
            }
            is MdEmphasis -> {
                builder.withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                    appendSpans(child.children, builder, linkColor)
                }
            }
            is MdStrong -> {
                builder.withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    appendSpans(child.children, builder, linkColor)
                }
            }
            is MdInlineCode -> {
                builder.withStyle(SpanStyle(fontFamily = FontFamily.Monospace)) {
                    append(child.code)
                }
            }
            is MdLink -> {
                // The URL annotation spans exactly the link's text, because pop closes it right
                // after the children. Each push must be matched by one pop, or the annotation
                // would run into the text that follows.
                builder.pushStringAnnotation("URL", child.destination)
                builder.withStyle(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline)) {
                    appendSpans(child.children, builder, linkColor)
                }
                builder.pop()
            }
            else -> {
                appendSpans(child.children, builder, linkColor)
            }
        }
    }
}

/**
 * Builds paragraph text. Beyond what appendSpans handles, it adds strikethrough, line breaks,
 * superscript footnote markers, and inline math placeholders registered in inlineContentMap.
 */
fun buildInlineContent(
    builder: AnnotatedString.Builder,
    mathCounter: Ref.IntRef,
    mathColor: Int,
    density: Density,
    inlineContentMap: MutableMap<String, InlineTextContent>,
    linkColor: Color,
    node: MdNode,
) {
    when (node) {
        is MdText -> {
            builder.append(node.text)
        }
        is MdInlineMath -> {
            // The post-increment gives each formula a unique id: the first is math_0, the second
            // math_1.
            val id = "math_" + mathCounter.element++
            var width = 40.sp
            var height = 22.sp
            try {
                // The formula is parsed synchronously during the build, only to measure its size.
                // Drawing is left to the RaTeXView below.
                val displayList: DisplayList = RaTeXEngine.parseBlocking(node.formula, false, mathColor)
                // Layout units are multiplied by density × 16 to get pixels, then converted to sp.
                // Example: at density 2 and font scale 1, a width of 3.0 gives 96 px, which is 48
                // sp.
                val scale = (density.density * 16.0f).toDouble()
                val measuredWidth = with(density) { (displayList.width * scale).toFloat().toSp() }
                // The height covers both the part above and the part below the baseline. The
                // result is raised to at least 18 sp, so a total of 0.5 at density 2 gives 16 px,
                // which is 8 sp and becomes 18.
                val measuredHeight = with(density) { ((displayList.height + displayList.depth) * scale).toFloat().toSp() }
                if (measuredWidth.value > 0f) {
                    width = measuredWidth
                }
                if (measuredHeight.value > 0f) {
                    height = max(measuredHeight.value, 18f).sp
                }
            } catch (e: Exception) {
                // 解析失败时沿用默认占位尺寸
            }
            inlineContentMap[id] = InlineTextContent(
                Placeholder(width, height, PlaceholderVerticalAlign.Center)
            ) {
                AndroidView(
                    factory = { context -> RaTeXView(context).apply { render(node.formula, false, mathColor) } },
                    update = { view -> view.render(node.formula, false, mathColor) }
                )
            }
            // This annotation tag is the key Compose Text uses to replace an annotated range with
            // the inlineContent entry of the same id. The appended text is the alternate text that
            // the placeholder covers.
            builder.pushStringAnnotation("androidx.compose.foundation.text.inlineContent", id)
            builder.append("[公式]")
            builder.pop()
        }
        is MdInlineCode -> {
            val codeSpanStyle = SpanStyle(
                fontSize = 14.sp,
                fontFamily = FontFamily.Monospace,
                background = Color.Gray.copy(alpha = 0.15f)
            )
            builder.withStyle(codeSpanStyle) {
                // Padding with spaces lets the grey background extend a little past the code on
                // both sides.
                append(" ${node.code} ")
            }
        }
        is MdEmphasis -> {
            builder.withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                node.children.forEach { child ->
                    buildInlineContent(builder, mathCounter, mathColor, density, inlineContentMap, linkColor, child)
                }
            }
        }
        is MdStrong -> {
            builder.withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                node.children.forEach { child ->
                    buildInlineContent(builder, mathCounter, mathColor, density, inlineContentMap, linkColor, child)
                }
            }
        }
        is MdStrikethrough -> {
            builder.withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) {
                node.children.forEach { child ->
                    buildInlineContent(builder, mathCounter, mathColor, density, inlineContentMap, linkColor, child)
                }
            }
        }
        is MdLink -> {
            builder.pushStringAnnotation("URL", node.destination)
            builder.withStyle(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline)) {
                node.children.forEach { child ->
                    buildInlineContent(builder, mathCounter, mathColor, density, inlineContentMap, linkColor, child)
                }
            }
            builder.pop()
        }
        is MdFootnoteRef -> {
            // A positive number is shown. Otherwise the id itself appears inside the brackets,
            // matching the label in the footnote list.
            val displayNum = if (node.number > 0) node.number.toString() else node.id
            val text = "[$displayNum]"
            // The annotation carries the footnote id, which the paragraph's tap handler passes to
            // onFootnoteRefClick.
            builder.pushStringAnnotation("FOOTNOTE_REF", node.id)
            val spanStyle = SpanStyle(
                color = linkColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                baselineShift = BaselineShift.Superscript
            )
            builder.withStyle(spanStyle) {
                append(text)
            }
            builder.pop()
        }
        is MdLineBreak -> {
            builder.append("\n")
        }
        else -> {
            // Unmatched inline nodes contribute only their children, with no styling of their own.
            node.children.forEach { child ->
                buildInlineContent(builder, mathCounter, mathColor, density, inlineContentMap, linkColor, child)
            }
        }
    }
}
