package render

import app.content.BlockMathNode
import app.content.CardNode
import app.content.CodeBlockNode
import app.content.EmphasisNode
import app.content.FootnoteReferenceNode
import app.content.ImageNode
import app.content.InlineCodeNode
import app.content.InlineMathNode
import app.content.LineBreakNode
import app.content.LinkNode
import app.content.Node
import app.content.StrikethroughNode
import app.content.StrongNode
import app.content.TableCell
import app.content.TextNode

/**
 * Appends the readable text under [node]: words, code and formulas, with a line break after each
 * block and a space after each table cell. Images and footnote marks add nothing.
 */
fun appendPlainText(node: Node, out: StringBuilder) {
    when (node) {
        is TextNode -> out.append(node.text)
        is InlineCodeNode -> out.append(node.code)
        is InlineMathNode -> out.append(node.formula)
        is CodeBlockNode -> out.append(node.code).append('\n')
        is BlockMathNode -> out.append(node.formula).append('\n')
        is CardNode -> out.append(node.label).append('\n')
        is LineBreakNode -> out.append('\n')
        is ImageNode, is FootnoteReferenceNode -> Unit
        else -> {
            node.children.forEach { appendPlainText(it, out) }
            when (node) {
                is EmphasisNode, is StrongNode, is StrikethroughNode, is LinkNode -> Unit
                is TableCell -> out.append(' ')
                else -> out.append('\n')
            }
        }
    }
}
