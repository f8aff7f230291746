package app.images

import app.content.ImageNode
import app.content.Node

object ContentImages {
    /** Adds the address of every image under [node] to [out], in document order. */
    fun collect(out: MutableList<String>, node: Node) {
        if (node is ImageNode) out.add(node.url)
        node.children.forEach { collect(out, it) }
    }
}
