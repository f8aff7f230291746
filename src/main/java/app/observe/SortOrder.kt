package app.observe

/** The order of a question's answers: most upvoted first, or newest first. */
enum class SortOrder { VOTEUP, CREATED }
