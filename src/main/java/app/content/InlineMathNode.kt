package app.content

/**
 * Node holding one formula string, which latexContent renders in a RaTeXView.
 */
class InlineMathNode(val formula: String) : Node()
