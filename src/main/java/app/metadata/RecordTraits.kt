package app.metadata

/** What a record shows in a list: a title, a body of its own kind, a link to the record it belongs to. */
data class RecordTraits(val hasTitle: Boolean, val hasBody: Boolean, val hasRelation: Boolean)
