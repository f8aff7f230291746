/*
 * Node subclass carrying a single formula string, plus inherited children.
 */
package app.content

class BlockMathNode(val formula: String) : Node()
