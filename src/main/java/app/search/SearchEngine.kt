package app.search

/** The engine SearchRuntime starts is the holder of the indexes that the searches read. */
typealias SearchEngine = SnippetBuilder
