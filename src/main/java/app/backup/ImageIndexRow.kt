package app.backup

/** The last move of the record history: a record pushed on top, or the top one popped. */
enum class ImageIndexRow { PUSH, POP }
