/*
 * Base class giving every node an ordered, mutable list of child nodes.
 */
package app.content

abstract class Node {
    val children = ArrayList<Node>()

    fun addChild(child: Node) {
        children.add(child)
    }

    fun addChildren(nodes: List<Node>) {
        children.addAll(nodes)
    }
}
