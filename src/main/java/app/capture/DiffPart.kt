package app.capture

/** What happened to one line between the older and the newer text of a diff. */
enum class ChangeType { UNCHANGED, REMOVED, ADDED }

/** One line of a [RecordDiff]: its text and whether it stayed, went or came. */
data class DiffPart(val kind: ChangeType, val text: String)
