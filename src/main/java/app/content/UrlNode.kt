package app.content

/**
 * The url is kept as a raw string and is never parsed here.
 */
class UrlNode(val url: String) : Node()
