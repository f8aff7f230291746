package reflect

import A7.TypeImpl
import A7.TypeParameterRef
import B.ListState
import B.ListStateKt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import g6.ContentBuilder
import app.content.BlockMathNode
import app.content.BlockQuoteNode
import app.content.CardNode
import app.content.CodeBlockNode
import app.content.EmphasisNode
import app.content.FootnoteDefinitionNode
import app.content.FootnoteReferenceNode
import app.content.GifNode
import app.content.HeadingNode
import app.content.ImageNode
import app.content.InlineCodeNode
import app.content.InlineMathNode
import app.content.LineBreakNode
import app.content.LinkNode
import app.content.ListItemNode
import app.content.ListNode
import app.content.Node
import app.content.ParagraphNode
import app.content.StrikethroughNode
import app.content.StrongNode
import app.content.TableCellNode
import app.content.TableNode
import app.content.TableRowNode
import app.content.TextNode
import app.content.ThematicBreakNode
import m6.FunctionMember
import m6.ModelClass
import m6.TypeProjection
import m6.Variance
import p.DecaySpecs
import app.gif.ui.LazyListKt
import s.OverscrollHandler
import s.OverscrollKt
import t0.Alignments
import t0.HorizontalAlignment
import t0.Modifier2
import t0.VerticalAlignment
import v.DecayFlingHandler
import v.FlingHandler
import app.stats.TypeFactory
import y7.GraphSearch
import z.ArrangementPresets
import z.ContentPadding
import z.HorizontalArrangement
import z.VerticalArrangement

@Composable
fun VerticalList(
    modifier: Modifier2,
    state: ListState,
    contentPadding: ContentPadding = ContentPadding(0f, 0f, 0f, 0f),
    verticalArrangement: VerticalArrangement = ArrangementPresets.defaultVertical,
    horizontalAlignment: HorizontalAlignment = Alignments.defaultHorizontal,
    flingBehavior: DecayFlingHandler = DecaySpecs.rememberDecaySpec().let { decaySpec ->
        remember(decaySpec) { DecayFlingHandler(decaySpec) }
    },
    userScrollEnabled: Boolean = true,
    overscrollEffect: OverscrollHandler = OverscrollKt.rememberOverscroll(),
    content: ContentBuilder
) {
    LazyListKt.lazyList(
        modifier,
        state,
        contentPadding,
        true,
        flingBehavior,
        userScrollEnabled,
        overscrollEffect,
        horizontalAlignment,
        verticalArrangement,
        content = content
    )
}

@Composable
fun HorizontalList(
    modifier: Modifier2,
    state: ListState = ListStateKt.rememberListState(),
    contentPadding: ContentPadding = ContentPadding(0f, 0f, 0f, 0f),
    horizontalArrangement: HorizontalArrangement = ArrangementPresets.defaultHorizontal,
    verticalAlignment: VerticalAlignment = Alignments.defaultVertical,
    flingBehavior: FlingHandler = DecaySpecs.rememberDecaySpec().let { decaySpec ->
        remember(decaySpec) { DecayFlingHandler(decaySpec) }
    },
    userScrollEnabled: Boolean = true,
    overscrollEffect: OverscrollHandler = OverscrollKt.rememberOverscroll(),
    content: ContentBuilder
) {
    LazyListKt.lazyList(
        modifier,
        state,
        contentPadding,
        false,
        flingBehavior,
        userScrollEnabled,
        overscrollEffect,
        verticalAlignment = verticalAlignment,
        horizontalArrangement = horizontalArrangement,
        content = content
    )
}

fun ModelClass<*>.toInvariantType(): TypeImpl {
    return TypeFactory.createType(
        this,
        TypeParameterRef.wrapperTypeParameters(this).map { typeParameter ->
            TypeProjection(TypeFactory.createType(typeParameter), Variance.INVARIANT)
        }
    )
}

val ModelClass<*>.filterMembers: ArrayList<FunctionMember<*>>
    get() {
        val result = ArrayList<FunctionMember<*>>()
        for (member in this.members) {
            if (member is FunctionMember<*>) {
                result.add(member)
            }
        }
        return result
    }

fun ModelClass<*>.isSubclassOf(base: ModelClass<*>): Boolean =
    this == base || GraphSearch.ifAny(listOf(this), b4.e_2(19), B6.k_2(23, base))

fun Node.appendChildren(builder: StringBuilder) {
    for (child in this.children) {
        appendNode(child, builder)
    }
}

fun appendNode(node: Node, builder: StringBuilder) {
    when (node) {
        is CardNode -> {
            node.children.forEachIndexed { i, child ->
                if (i > 0) builder.append("\n\n")
                appendNode(child, builder)
            }
            if (node.label.isNotEmpty()) {
                builder.append("\n\n")
                for (definition in node.label.values.sortedWith(h5.w_2(1))) {
                    appendNode(definition, builder)
                    builder.append("\n")
                }
            }
        }
        is HeadingNode -> {
            builder.append("#".repeat(node.level.coerceIn(1, 6)))
            builder.append(" ")
            node.appendChildren(builder)
        }
        is ParagraphNode -> node.appendChildren(builder)
        is TextNode -> builder.append(node.text)
        is EmphasisNode -> {
            builder.append("*")
            node.appendChildren(builder)
            builder.append("*")
        }
        is StrongNode -> {
            builder.append("**")
            node.appendChildren(builder)
            builder.append("**")
        }
        is StrikethroughNode -> {
            builder.append("~~")
            node.appendChildren(builder)
            builder.append("~~")
        }
        is InlineCodeNode -> {
            builder.append("`")
            builder.append(node.code)
            builder.append("`")
        }
        is CodeBlockNode -> {
            builder.append("```")
            builder.append(node.language)
            builder.append("\n")
            builder.append(node.code.trimEnd().toString())
            builder.append("\n")
            builder.append("```")
        }
        is InlineMathNode -> {
            builder.append("$")
            builder.append(node.formula)
            builder.append("$")
        }
        is BlockMathNode -> {
            builder.append("$$\n")
            builder.append(node.formula.trim().toString())
            builder.append("\n$$")
        }
        is ImageNode -> {
            builder.append("![")
            builder.append(node.alt)
            builder.append("](")
            builder.append(node.url)
            builder.append(")")
        }
        is GifNode -> {
            builder.append("[GIF](")
            builder.append(node.url)
            builder.append(")")
        }
        is LinkNode -> {
            builder.append("[")
            node.appendChildren(builder)
            builder.append("](")
            builder.append(node.url)
            builder.append(")")
        }
        is BlockQuoteNode -> {
            val quoted = StringBuilder()
            node.children.forEachIndexed { i, child ->
                if (i > 0) quoted.append("\n\n")
                appendNode(child, quoted)
            }
            builder.append(quoted.lines().joinToString("\n", transform = f1.C_2(19)))
        }
        is ListNode -> {
            node.children.forEachIndexed { i, child ->
                if (i > 0) builder.append("\n")
                builder.append(if (node.ordered) "${node.start + i}. " else "- ")
                appendNode(child, builder)
            }
        }
        is ListItemNode -> node.appendChildren(builder)
        is TableNode -> {
            val rows = node.children.filterIsInstance<TableRowNode>()
            if (rows.isNotEmpty()) {
                val headerCells = rows.first().children.filterIsInstance<TableCellNode>()
                builder.append("| ")
                builder.append(headerCells.joinToString(" | ", transform = f1.C_2(20)))
                builder.append(" |\n")
                builder.append("| ")
                builder.append(headerCells.joinToString(" | ", transform = f1.C_2(21)))
                builder.append(" |\n")
                for (row in rows.drop(1)) {
                    val cells = row.children.filterIsInstance<TableCellNode>()
                    builder.append("| ")
                    builder.append(cells.joinToString(" | ", transform = f1.C_2(22)))
                    builder.append(" |\n")
                }
            }
        }
        is TableCellNode -> node.appendChildren(builder)
        is ThematicBreakNode -> builder.append("---")
        is LineBreakNode -> builder.append("\n")
        is FootnoteReferenceNode -> {
            builder.append("[^")
            builder.append(node.label)
            builder.append("]")
        }
        is FootnoteDefinitionNode -> {
            builder.append("[^")
            builder.append(node.label)
            builder.append("]: ")
            val text = node.text
            builder.append(text)
            val link = node.link
            // The link is only written out when the text does not already contain it
            if (!link.isBlank() && !text.contains(link, false)) {
                builder.append(" [", link, "](", link)
                builder.append(")")
            }
        }
        else -> node.appendChildren(builder)
    }
}

// Groups consecutive non-image nodes into paragraphs; images stay as separate entries
fun ArrayList<Node>.splitAtImages(): ArrayList<Node> {
    val result = ArrayList<Node>()
    var current: Node = ParagraphNode()
    for (item in this) {
        if (item is ImageNode) {
            if (!current.children.isEmpty()) {
                result.add(current)
                current = ParagraphNode()
            }
            result.add(item)
        } else {
            current.addChild(item)
        }
    }
    if (!current.children.isEmpty()) {
        result.add(current)
    }
    return result
}

fun Node.toMarkdown(): String {
    val builder = StringBuilder()
    appendNode(this, builder)
    return builder.toString().trim()
}
