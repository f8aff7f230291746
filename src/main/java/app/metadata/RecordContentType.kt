package app.metadata

/** Where a record's statistics are shown: a list card shows fewer than the detail screen. */
enum class RecordContentType { LIST, DETAIL }
