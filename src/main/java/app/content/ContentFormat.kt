package app.content

/** The syntax a body is read in by [ContentParser]. */
enum class ContentFormat { PLAIN_TEXT, MARKDOWN, HTML }
