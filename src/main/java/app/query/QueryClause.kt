package app.query

import androidx.sqlite.SQLiteStatement

/** A WHERE fragment and the binder that binds its values from a start index, returning the next free one. */
class QueryClause(val sql: String, val binder: (SQLiteStatement, Int) -> Int)
