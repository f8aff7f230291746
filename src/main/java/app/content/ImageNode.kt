/*
 * Node describing an image by URL, with optional alt text and size limits.
 */
package app.content

class ImageNode(
    val url: String,
    val alt: String?,
    val maxWidth: Int?,
    val maxHeight: Int?,
) : Node()
