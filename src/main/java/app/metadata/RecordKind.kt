package app.metadata

/** The kinds of record group on the home list: answers to one question, short reviews of one subject. */
enum class RecordKind { ANSWERS, INTERESTS }
