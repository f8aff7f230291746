/*
 * Node carrying a label, content text, URL and integer thumbnail size.
 */
package app.content

class CardNode(
    val label: String,
    val content: String,
    val url: String,
    val thumbnailSize: Int,
) : Node()
