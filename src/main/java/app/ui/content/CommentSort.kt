package app.ui.content

/** The order of a record's local comments: by interaction (likes) or newest first. */
enum class CommentSort { DEFAULT, LATEST }
